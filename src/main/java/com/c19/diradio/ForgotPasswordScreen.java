/*
 * Runs a screen that takes an email address twice, checks it, and sends a password-reset request
 * on a background thread. A button click sends code 0 through m_handler to update, which checks
 * the input, starts the request and arms a 60-second timeout. The Core callback sends codes 1 to 3
 * back the same way, and the timeout sends 100. Every pass through update dismisses the progress
 * dialog and cancels the pending timeout. The success flag decides whether closing the result
 * dialog also finishes the activity, and isTimerOn stops the timeout from reporting after a reply
 * or a dismissal.
 */
package com.c19.diradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.c19.ui.parallax.BaseActivity;
import com.c19.ui.widget.TextView;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;
import com.c19.util.Tools;

public class ForgotPasswordScreen extends BaseActivity {

    /**
     * Set in onCreate; updateHandler and update go through it, so neither may run before onCreate.
     */
    private ForgotPasswordScreen mForgotPasswordScreen;
    /**
     * Static and assigned in onCreate; initTheme loads the themed background into it only when it
     * is non-null.
     */
    public static LinearLayout mainbg;
    /**
     * Built by waitTimer and removed at the start of every update pass.
     */
    protected Runnable timeoutRunnable;
    /**
     * Read by both dialog listeners in setDialogInfo when the dialog closes, so it must be set
     * before setDialogInfo is called.
     */
    private boolean success=false;
    /**
     * Set true by waitTimer and cleared by codes 1 to 4 and by progress-dialog dismissal; the
     * timeout reports only while it is still true.
     */
    private boolean isTimerOn = false;
	private final String className = "[DIRadio] "+ForgotPasswordScreen.class.getName();
    /**
     * Initialised when the class loads, from MainActivity.mThis assets, so MainActivity.mThis must
     * already be set before this screen is first used.
     */
    public static Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(),
            "fonts/patua.ttf");
    
    /**
     * Created with the activity on the main thread, so messages sent from the request thread are
     * handled back on the main thread.
     */
    private final Handler m_handler = new Handler() {

		@Override
	    public void handleMessage(Message message) {
	        MainActivity.mlog.i(className, "retrieve message="+message);
	    	update(message.what);
	    }
	};
	
	
	/**
	 * Can be called from any thread; the flag travels as the message's what and selects the case
	 * in update.
	 */
	private void updateHandler(int flag) {
		Message message =
			mForgotPasswordScreen.m_handler.obtainMessage(flag);
		MainActivity.mlog.i(className, "sending message="+message);
		m_handler.sendMessage(message);
	}

	/**
	 * Any exception, such as a null theme or a colour string parseColor rejects, is swallowed and
	 * leaves the remaining theme steps unapplied.
	 */
	public void initTheme() {
		try {
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor(CacheEngine.mTheme
							.getMainColor())));
			getSupportActionBar().setTitle(
					Html.fromHtml("<font color='"
							+ CacheEngine.mTheme.getTextColor()
							+ "'>Forgot Password</font>"));
			// Apply dp to px
			int sizeInDP = 214;

			@SuppressWarnings("unused")
			int marginInDp = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
							.getDisplayMetrics());

			Drawable upArrow = getResources().getDrawable(
					R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			upArrow.setColorFilter(Color.parseColor(CacheEngine.mTheme
					.getTextColor()), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);

			if (mainbg != null) {
				// The target is sized to the screen dimensions; the decoded bitmap becomes the
				// background only on API 16+, where View.setBackground exists.
				Glide.with(this).load(CacheEngine.mTheme.getBg1()).asBitmap().into(new SimpleTarget<Bitmap>(MainActivity.screenW,MainActivity.screenH) {
					@SuppressWarnings("deprecation")
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						Drawable wallpaper = new BitmapDrawable(resource);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							mainbg.setBackground(wallpaper);
						}
					}
				});
			}
		} catch (Exception e) {
		}

	}
    
    /**
     * Codes: 0 submit, 1 server answered "1", 2 any other answer, 3 request exception, 4 silent
     * reset, 100 timeout; other values only dismiss and cancel.
     */
    private void update(final int code) {
        MainActivity.mlog.i(className, "update");
	        
        mForgotPasswordScreen.runOnUiThread(new Runnable() {
        	
    	    public void run() {
                // Dismissing fires the listener from setProgressDialog, which also clears
                // isTimerOn.
                if (pd != null && pd.isShowing()) {
                	pd.dismiss();
                }
                taskHandler.removeCallbacks(timeoutRunnable);
                
                switch (code) {

                case 0:
                    EditText confirmEmail = (EditText) findViewById(R.id.edConfirmEmail);
                    EditText edEmail = (EditText) findViewById(R.id.edEmail);
                    String email= edEmail.getText().toString().trim();
                    String confirmation= confirmEmail.getText().toString().trim();
                    
                    // An invalid address only shows a toast; no request is sent and no timer is
                    // started.
                    if (!Tools.isEmailValid(email)) {
                        Toast.makeText(ForgotPasswordScreen.this, "Email address is not valid", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if(!email.equals(confirmation) ) {
                        setDialogInfo("Error", "Confirm Email address is not match");
                        break;
                    }
                    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(edEmail.getWindowToken(), 0);
                    // Offline sets success false, so closing the dialog keeps the screen open.
                    if(MainActivity.mThis.checkInternetConnection()){
                        MainActivity.mlog.i(className, "login...");
                        setProgressDialog("Sending email. Please wait...");
                        postForgot(email);
                        // Code 0 and the reply are both handled on the main thread, and the reply
                        // arrives as a later message, so this timer is always armed before a reply
                        // can cancel it.
                        waitTimer();
                    } else {
                        success=false;
                        setDialogInfo("Offline", "No internet connection.");
                    }
                break;

                case 1: //post success
                	isTimerOn = false;
                	success=true;
                    setDialogInfo("Info", "Password request successful. Please see your email inbox.");
                    break;

                case 2:
                	isTimerOn = false;
                	success=false;
                    setDialogInfo("Error", "User does not exist.");
                    break;

                case 3:
                	isTimerOn = false;
                	success=false;
                    setDialogInfo("Error", "Please try again.");
                    break;
                    
                case 4:
                	isTimerOn = false;
                	success=false;
                    break;

                case 100:
                	// The progress dialog was already dismissed above; only a toast is shown and
                	// success is left as it was.
                	Toast.makeText(ForgotPasswordScreen.this, "Connection time out", Toast.LENGTH_SHORT).show();
                	break;

                default:
                break;

                }
            }
        });
        
    }
    
    /**
     * Finishes without a transition animation; the result dialog also calls this to leave after a
     * successful request.
     */
    @Override
    public void onBackPressed(){
        finish();
        overridePendingTransition(0,0);
    }
    

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.mlog.i(className, "onResume");
        MainActivity.mlog.i(className, "Active Activity = "+MainActivity.mThis.getLocalClassName());
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.forgotpassscreen);
        
        mForgotPasswordScreen = this;
        
        MainActivity.mlog.i(className, "Active Activity ="+MainActivity.mThis.getLocalClassName());
        
        mainbg = (LinearLayout) findViewById(R.id.mainbg);
        final EditText edEmail = (EditText) findViewById(R.id.edEmail);
        final EditText confirmEmail = (EditText) findViewById(R.id.edConfirmEmail);
        edEmail.setHintTextColor(Color.WHITE);
        confirmEmail.setHintTextColor(Color.WHITE);
        TextView tvinfo = (TextView) findViewById(R.id.passInfo);
        tvinfo.setTypeface(face);
        
        AppCompatButton btn = (AppCompatButton) findViewById(R.id.btSend);
        btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	updateHandler(0);
            }
        });

        if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0) {
			if (CacheEngine.mTheme.getNegative() == 1) {
				edEmail.setTextColor(MainActivity.colorText);
				confirmEmail.setTextColor(MainActivity.colorText);
				edEmail.setHintTextColor(MainActivity.colorText);
				confirmEmail.setHintTextColor(MainActivity.colorText);
				edEmail.setHintTextColor(MainActivity.colorText);
			}
		}
        
        
        initTheme();


		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The up arrow finishes the screen; every item reports handled by returning true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

    protected Handler taskHandler = new Handler();
    protected void waitTimer() {
    	isTimerOn = true;
        timeoutRunnable= new Runnable() {
            public void run() {
            	if (isTimerOn) {
            		isTimerOn = false;
            		MainActivity.mlog.i(className, "time out");
            		updateHandler(100);
            	}
            }
        };
        // 60000 ms gives the server 60 seconds before code 100 is posted.
        taskHandler.postDelayed(timeoutRunnable, 60000);
    }

    private ProgressDialog pd;
    /**
     * The dialog is indeterminate and cannot be cancelled by the user. When the activity is
     * finishing nothing is shown and pd keeps its previous value.
     */
    private void setProgressDialog(String msg) {
    	if (!ForgotPasswordScreen.this.isFinishing()) {
    		pd = ProgressDialog.show(this, "", msg, true, false);
    		pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					isTimerOn = false;
					MainActivity.mlog.i(className, "cancel progress dialog");
				}
			});
    	}
    	
    }
    
    /**
     * Both OK and cancel by back or outside touch close the screen, but only if success was true
     * when the dialog closed.
     */
    private void setDialogInfo(String title, String message) {
    	if (!ForgotPasswordScreen.this.isFinishing()) {
    		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    		dialog.setTitle(title);
    		dialog.setMessage(message);
    		dialog.setIcon(R.drawable.ic_launcher);
    		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if (success) onBackPressed();
    			}
    		});
    		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (success) onBackPressed();
				}
			});
    		dialog.show();
    	}
    }
    
	/**
	 * Runs Core.forgotpass on a new thread. A reply whose first element trims to "1" posts 1, any
	 * other reply posts 2, and an exception posts 3.
	 */
	private void postForgot(final String email) {
		MainActivity.mlog.i(className, "post postForgot to server");
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				Core.getInstance().forgotpass(email, new BasicAsyncCallback() {
			    	@Override
			        public void onComplete(String[] resp, Object state){
			    		if(resp[0].trim().equals("1")) {
			    			updateHandler(1); //post success
			    		}
			    		else {
			    			updateHandler(2);
			    		}		    		
			        }
			    	
			    	@Override
			        public void onException(Exception e, Object state) {
			    		e.printStackTrace();
			    		
			            updateHandler(3); //post error
			            
			    	}
			    });
			}
		});
		t.start();
	}
}
