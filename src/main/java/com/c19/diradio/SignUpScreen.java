/*
 * Runs a sign-up form that collects a nickname, email, password and avatar image, checks them, and
 * posts them as a multipart request to the registration URL. The avatar comes from the camera or
 * the gallery through onActivityResult and is kept in the avatar field as a 480x480 bitmap. The
 * sign-up button calls confirmData, which on success sends message 0 to m_handler. update then
 * shows a progress dialog, starts startSignUp on a worker thread and arms a 60-second timeout.
 * postSignUp reports the server's answer back through updateHandler, and update turns each code
 * into a dialog, closing the screen after a successful sign-up.
 */
package com.c19.diradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.c19.ui.parallax.BaseActivity;
import com.c19.ui.widget.TextView;
import com.c19.util.CacheEngine;
import com.c19.util.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class SignUpScreen extends BaseActivity{
	/**
	 * Set in onCreate. updateHandler and update reach the handler and the UI thread through it
	 * rather than through this.
	 */
	private static SignUpScreen mSignUpScreen;
	
	private final static String className = "[DIRadio] "+ SignUpScreen.class.getName();
	
	/**
	 * Filled from the trimmed email and password fields on the worker thread just before the
	 * request is posted, so other screens can read what was submitted.
	 */
	public static String mEmail;
	public static String mPass;
	
	private ImageView imgAvatar;
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private Uri mImageCaptureUri;
	
	public LinearLayout mainbg;
	public static String params1;
	public static String params2;
	private static ProgressDialog pd;

	AlertDialog.Builder builder;
	private AlertDialog dialog;
	
	/**
	 * Typeface loaded from the app assets in onCreate and applied to the sign-up info text.
	 */
	public static Typeface face;
	/**
	 * Static, so it outlives a single screen. showProgress replaces it whenever its owner is not
	 * the current instance.
	 */
	public static ProgressDialog progressDialog;
	

	private EditText edEmail;
	private EditText edEmailConfirm;
	private EditText edNickname;
	private EditText edPass;
	private EditText edPassConfirm;

	/**
	 * Set only by update: true for code 3, false for the failure codes. The info dialog's OK and
	 * cancel handlers read it to decide whether to close the screen.
	 */
	private boolean success = false;
	
	/**
	 * Guards the timeout. waitTimer sets it, and the result codes and the dismissal of pd clear
	 * it, so a timeout that fires after an answer has arrived does nothing.
	 */
	private boolean isTimerOn = false;

	protected Handler taskHandler = new Handler();
	protected Runnable timeoutRunnable;
	
	/**
	 * Request codes passed to startActivityForResult in selectImage and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;  
    private static final int SELECT_PICTURE = 0;  	
    /**
     * Absolute path of the camera image, set in onActivityResult once the temporary file is found
     * in the external storage listing.
     */
    public static String filePath = null;
	
	private Bitmap avatar = null;
	private String country = null;

    /**
     * Only builds the picker dialog into builder without showing it. The avatar click listener
     * shows it later, so this must run in onCreate before that listener can fire.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery","Cancel" };

        builder = new AlertDialog.Builder(SignUpScreen.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so a label changed in items must also
                // be changed in these comparisons.
                if (items[item].equals("Take Photo")) {
                    Intent intent = new    Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its picture to a fixed file in the external storage root.
                    // onActivityResult finds it again by the same name.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "diradiotemp.jpg")));
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (items[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Select File"),SELECT_PICTURE);
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Applies the cached theme to the action bar and background. Color.parseColor throws on a
     * malformed color string, and any exception here (including a null theme) leaves the rest of
     * the theming unapplied.
     */
    public void initTheme(){
    	try{
	    	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(CacheEngine.mTheme.getMainColor())));
	    	getSupportActionBar().setTitle(Html.fromHtml("<font color='"+CacheEngine.mTheme.getTextColor()+"'>Sign Up</font>"));
	    	int sizeInDP    = 214;
	        // Converts 214 dp to pixels for the current density. For example, a density of 2.0
	        // gives 428 px.
	        int sizeInPixel = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources().getDisplayMetrics());	    	
	        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
	        // SRC_ATOP tints only the arrow's opaque pixels with the theme text color and keeps
	        // its shape.
	        upArrow.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
	        getSupportActionBar().setHomeAsUpIndicator(upArrow);
	        if(mainbg != null){
	        	// Loads the theme background asynchronously, sized to the screen dimensions held
	        	// by MainActivity. The bitmap is set as the layout background only on API 16 and
	        	// later, where View.setBackground exists.
	        	Glide.with(this).load(CacheEngine.mTheme.getBg1()).asBitmap().into(new SimpleTarget<Bitmap>(MainActivity.screenW, MainActivity.screenH){
		        	 @Override
		        	    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
		        		 Drawable drawable = new BitmapDrawable(resource);
		        		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		                     mainbg.setBackground(drawable);
		                 }
		        	 }
		        });        	
	        }	    	
    	}catch(Exception ex){
    		
    	}	    	
    }
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // A cancelled picker returns a result other than RESULT_OK and leaves the current avatar
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {  
            if (requestCode == REQUEST_CAMERA) {  
                File f = new File(Environment.getExternalStorageDirectory().toString());  
                // Searches the storage root for the file named in the camera intent. If no entry
                // matches, f still points at the directory, decoding it yields null, and the
                // scaling call throws into the catch below.
                for (File temp : f.listFiles()) {  
                    if (temp.getName().equals("diradiotemp.jpg")) {  
                        f = temp;  
                        filePath = f.getAbsolutePath();
                        break;  
                    }  
                }  
                try {  
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();  
                    // A sample size of 2 halves each dimension while decoding, so a 3264x2448
                    // photo decodes at 1632x1224 before it is stretched to 480x480 without keeping
                    // the aspect ratio.
                    btmapOptions.inSampleSize = 2;
                    Bitmap bm = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions),480, 480, true);
                    imgAvatar.setImageBitmap(bm);                
                    File file = new File(filePath);

                    OutputStream fOut = new FileOutputStream(file);
                    // Overwrites the camera file with the 480x480 version at JPEG quality 85, so
                    // the file on disk matches the avatar shown.
                    bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    
                    avatar = bm;
                    
                } catch (Exception e) {  
                    e.printStackTrace();  
                }  
            } else if (requestCode == SELECT_PICTURE) {  
                // Gallery picks arrive as a content URI. getScaledBitmap reads them through the
                // content resolver, so no file path is needed.
                Uri selectedImageUri = data.getData();                  
                if (null != selectedImageUri) {
                	Bitmap datifoto = getScaledBitmap(selectedImageUri);
                	imgAvatar.setImageBitmap(datifoto);    
                	avatar = datifoto;                    
                }  
            }  
        }  
    }  	
	
	 /**
	  * Decodes the image at a quarter of each dimension, then stretches it to 480x480. For
	  * example, a 4000x3000 image decodes at 1000x750 before scaling. A missing file shows a toast
	  * and returns null.
	  */
	 private Bitmap getScaledBitmap(Uri selectedImageUri) {
		 
   	  Bitmap thumb = null;
   	  try{
   		
   	   ContentResolver cr = getContentResolver();
   	   InputStream in = cr.openInputStream(selectedImageUri);
   	   BitmapFactory.Options options = new BitmapFactory.Options();

        options.inSampleSize = 4;
   	   
   	   thumb = BitmapFactory.decodeStream(in, null, options);
   	   
   	   
   	   // An item that does not decode (null) leaves no avatar.
   	   thumb = thumb == null ? null : Bitmap.createScaledBitmap(thumb,480, 480, true);
   	   in.close();
   	   
   	  }catch(FileNotFoundException e){
   		  Toast.makeText(SignUpScreen.this, "File not found", Toast.LENGTH_SHORT).show();
   	  }catch(IOException e){
   		  e.printStackTrace();
   	  }
   	  return thumb;
     }
	  	

	
	/**
	 * Reads the DATA column from the first row the content resolver returns for uri, which for
	 * media items is a filesystem path.
	 */
	public String getPath(Uri uri, Activity activity) {  
        String[] projection = { MediaStore.MediaColumns.DATA };  
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);   
        cursor.moveToFirst();  
        int column_index = cursor.getColumnIndex(projection[0]);  
        String filePath = cursor.getString(column_index);  
        cursor.close();  
        return filePath;  
    }  	
	
	@Override
	public void onBackPressed (){
		finish();
	    overridePendingTransition(0, 0);	
	}
	
	 @Override
	  protected void onResume() {    
	    super.onResume();  
	    MainActivity.mlog.i(className,"onResume");
	    MainActivity.mlog.i(className,"Active Activity = "+MainActivity.mThis.getLocalClassName());
	 } 
	 
	/**
	 * One static dialog is created on first use and reused while this screen is the one it was
	 * made for. Later calls only change its message and show it again.
	 */
	public void showProgress(String text) {    
		// The dialog is also rebuilt when its owner is another instance, because a static field
		// still holds a dialog that belongs to an earlier screen.
		if (progressDialog == null || progressDialog.getOwnerActivity() != this)    {   
			progressDialog = new ProgressDialog(this,R.style.TransparentProgressDialog);        
			progressDialog.setOwnerActivity(this);
		}    
		
		progressDialog.setIndeterminate(true);    
		progressDialog.setMessage(text);    
		progressDialog.show();
	}	
	
	@Override  
	public void onCreate(Bundle icicle) {    
			super.onCreate(icicle);    
			// Portrait is locked, so the screen is not recreated by rotation while a sign-up
			// request is running.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			face = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
			setContentView(R.layout.signupscreen);    
			mainbg          = (LinearLayout) findViewById(R.id.mainbg);
			mSignUpScreen = this;
										
			MainActivity.mlog.i(className,"Active Activity ="+MainActivity.mThis.getLocalClassName());
			selectImage(); 

			 
			edPassConfirm = (EditText) findViewById(R.id.edpassconfirm);
			edPass = (EditText) findViewById(R.id.edpass);
			edEmailConfirm = (EditText) findViewById(R.id.edemailconfirm);
			edEmail = (EditText) findViewById(R.id.edemail);
			edNickname = (EditText) findViewById(R.id.ednickname);
			 TextView tvinfo = (TextView) findViewById(R.id.signInfo);
			 tvinfo.setTypeface(face);	
			 
			 imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
			 imgAvatar.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
							builder.show();
					}
				});	
			 
				// Recoloring happens only for a loaded theme with a positive id whose negative
				// flag is 1. Otherwise the field colors come from the layout.
				if (CacheEngine.mTheme != null && CacheEngine.mTheme.getId() > 0){
					if(CacheEngine.mTheme.getNegative() == 1){
						edNickname.setTextColor(MainActivity.colorText);
						edNickname.setHintTextColor(MainActivity.colorText);
						
						edEmail.setTextColor(MainActivity.colorText);
						edEmail.setHintTextColor(MainActivity.colorText);
						
						edEmailConfirm.setTextColor(MainActivity.colorText);
						edEmailConfirm.setHintTextColor(MainActivity.colorText);
						
						edPass.setTextColor(MainActivity.colorText);
						edPass.setHintTextColor(MainActivity.colorText);
						
						edPassConfirm.setTextColor(MainActivity.colorText);
						edPassConfirm.setHintTextColor(MainActivity.colorText);
					}
				}
			 
				
			 Button btSignUp = (Button) findViewById(R.id.btsignup);
			 btSignUp.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	confirmData();
	            }
	         });
			 
			 // Runs after setContentView and the mainbg lookup, so the themed background has a
			 // view to attach to.
			 initTheme();
			 getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
        }

        return true;
    }
	
	/**
	 * Runs on the worker thread started by startSignUp. The session id is the generated id, the
	 * literal "sid" and the device id joined together. The avatar is compressed to JPEG at quality
	 * 100 and sent as the upload_field part named photo.jpg.
	 */
	private void postSignUp(String _nickname,String  _email, String _pass, Bitmap _avatarbmp){
		
		GlobalParameter.sid = Core.getInstance().generateSessionId()+"sid"+GlobalParameter.deviceId;
		MainActivity.mlog.i(className,"Post postSignUp to server");		
		try {		          
	        	 HttpClient httpClient = new DefaultHttpClient();
	             HttpPost postRequest = new HttpPost(GlobalParameter.REGISTER_BY_EMAIL_URL);
	           
	             ByteArrayOutputStream bos = new ByteArrayOutputStream();    
	             // this is storing the user compressed bmp image into my byte array    
	             byte[] data = null ;
	             _avatarbmp.compress (Bitmap.CompressFormat.JPEG, 100, bos);
	             // Get the byte array here
	             data = bos.toByteArray();
	             ByteArrayBody bab = new ByteArrayBody(data, "photo.jpg");	             
	              MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			          reqEntity.addPart("sid", new StringBody(GlobalParameter.sid));
			          reqEntity.addPart("nickname", new StringBody(_nickname));
			          reqEntity.addPart("email", new StringBody(_email));
			          reqEntity.addPart("pass", new StringBody(_pass));
			          // The device type is always sent as "1" with the form fields.
			          reqEntity.addPart("deviceType", new StringBody("1"));
			          reqEntity.addPart("upload_field", bab);      
			    MainActivity.mlog.i(className, "MultipartEntity="+reqEntity); 
			    postRequest.setEntity(reqEntity);		    			    
		        HttpResponse response = httpClient.execute(postRequest);		        
		        int statusCode = response.getStatusLine().getStatusCode();
		        
		        if(progressDialog != null){
	        		progressDialog.dismiss(); 
	        	}
		        
		           // The body is read line by line and joined without separators, then compared
		           // exactly: "2" sends code 2 (user exists) and "1" sends code 3 (success). Any
		           // other status or body sends no message, so the screen waits until the
		           // 60-second timeout fires.
		           if(statusCode ==  200) {		        	   
		        		   BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
      	        		   StringBuilder s = new StringBuilder();      	        		   
      	        		   while(true){
      	        			   String sResponse = reader.readLine();
      	        			   if(sResponse != null){
      	        				   s = s.append(sResponse);      	        				   			        		   					
      	        			   }else{
      	        				   break;
      	        			   }
      	        		   }  
      	        		   
      	        		   MainActivity.mlog.i(className, "response postSignUp = "+s);
      	        		   	
      	        		   if(s.toString().equals("2")){      	        			   
      	        			   MainActivity.mlog.i(className, "signup user already exist");
      	        			   updateHandler(2);
      	        			   return ;
      	        		   }
      	        		   
      	        		   if(s.toString().equals("1")){    
      	        			   MainActivity.mlog.i(className, "signup SUCCESS");
      	        			   updateHandler(3);
      	        			   return ;	// 1 = OK
      	        		   }    	        		       
		           }
		        
			 } catch (Exception e) {
				
			 }	
	}
	
	/**
	 * Field values are read on the new thread. The request is blocking network I/O, which Android
	 * does not allow on the main thread.
	 */
	private void startSignUp(){		
		Thread thread = new Thread()
	    {	        	
	        @Override
	        public void run() {	        	        	
	        	// Marks a sign-up attempt in the shared global parameters before the request
	        	// starts.
	        	GlobalParameter.trySignUp = true;
	        	mEmail = edEmail.getText().toString().trim();
	        	mPass = edPass.getText().toString().trim();
	        	postSignUp(edNickname.getText().toString().trim(),edEmail.getText().toString().trim(),edPass.getText().toString().trim(),avatar);
	        }
		};
	    thread.start();  				
	}
	
	/**
	 * Message codes: 0 starts a sign-up, 2 means the user already exists, 3 means success, and 100
	 * means timeout. update also handles codes 1 and 4. The handler is created on the main thread
	 * with this screen, so messages from the worker thread are handled there.
	 */
	private void updateHandler(int msgType){
		Message message = mSignUpScreen.m_handler.obtainMessage(msgType);
    	MainActivity.mlog.i(className,"sending message="+message);
    	m_handler.sendMessage(message);
	}

	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	private final Handler m_handler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	    	update(msg.what); 	      
	    }
	};

	private void update(final int code) {
		MainActivity.mlog.i(className,"handler triggered");
		mSignUpScreen.runOnUiThread(new Runnable() {
		  @Override
		  public void run() {
			    // Every code first dismisses both progress dialogs and cancels the pending
			    // timeout, so a late answer and the timeout cannot both show their results.
			    if (pd != null && pd.isShowing()) {
			        pd.dismiss();
			    }
			    if (progressDialog != null) {
			        progressDialog.dismiss();
			    }
			    
	    		taskHandler.removeCallbacks(timeoutRunnable);
	            switch (code) {
	                case 0: {
	                	// Sends nothing when offline. Otherwise it shows the progress dialog,
	                	// starts the request and then arms a new timeout, which the
	                	// removeCallbacks above does not touch because it is created afterwards.
	                	if(MainActivity.mThis.checkInternetConnection()){
	                		MainActivity.mlog.i(className,"signup...");	
	                		showProgress("Please Wait ...");
	                		startSignUp();
	                		waitTimer();
	                	}else{
	                		success = false;						
	                		setDialogInfo("Offline", "No internet connection.") ;
	                	}
	                	break;
	                }
	                case 1: {
	                	isTimerOn = false;
	            		success = false;
						setDialogInfo("Error", "Sign-up failed. Please try again.");						
	                	break;
	                }
	                case 2: {	  
	                	isTimerOn = false;
           			  	success = false;
			  		    setDialogInfo("Error", "User already exist.");	
			  		    break;
			  		    
	            }	                	                     
	            case 3: {
	            	isTimerOn = false;
	            	success = true;
			  		setDialogInfo("Info", "Sign-up successful.");	
			  		break;
				}	            
	            case 4: {
	            	isTimerOn = false;
           			  success = false;	           			  
			  		break;
				}	            	            
	            // Code 100 shows only a toast and leaves success and the form unchanged, so the
	            // user can press sign up again.
	            case 100: {
	            	Toast.makeText(SignUpScreen.this, "Connection time out", Toast.LENGTH_SHORT).show();	  
	            	break;	
				}	          	        		
	        }
		  }
		});
	}
	
	/**
	 * Posts the timeout 60000 ms (one minute) later on taskHandler. It reports code 100 only if no
	 * result has cleared isTimerOn by then.
	 */
	protected void waitTimer() {
		isTimerOn = true;
    	timeoutRunnable = new Runnable(){
    		public void run() { 
    			if(isTimerOn){
    				isTimerOn = false;
    				MainActivity.mlog.i(className,"time out");
    				updateHandler(100);	
    			}
    		}
    	}; 
    	taskHandler.postDelayed(timeoutRunnable, 60000);
		
	}
	/**
	 * Shows a non-cancelable, indeterminate dialog held in pd. Dismissing it clears isTimerOn, so
	 * a timeout still queued no longer reports.
	 */
	private void setProgressDialog(String msg){   
		if(!this.isFinishing())
		{
			pd = ProgressDialog.show(this, "", msg, true, false);
			
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			    @Override
			    public void onDismiss(DialogInterface dialog) {
			    	isTimerOn = false;
			    	MainActivity.mlog.i(className,"cancel progress dialog");
			    }
			  });
		}
		
	}
	
	/**
	 * Skipped while the activity is finishing, since a dialog cannot be shown for a window that is
	 * going away.
	 */
	private void setDialogInfo(String title, String msg){
		if(!this.isFinishing()){
			AlertDialog.Builder dialog = new AlertDialog.Builder(SignUpScreen.this);
	        dialog.setTitle(title);
	        dialog.setMessage(msg);
	        dialog.setIcon(R.drawable.ic_launcher);
	        
	        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {	
	            	// Both OK and back-cancel close the screen only after a successful sign-up.
	            	// After an error the form stays open for another try.
	            	if(success){
	                	onBackPressed();    		
	                }	            	
	            }
	        });
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(success){
                    	onBackPressed();    		
                    }					
				}
			});
	        dialog.show();
		}
	}
	
	/**
	 * Checks run in order and only the first failure is shown. For example, with an avatar chosen
	 * and an empty nickname, the user sees "Please fill nickname field". All text is trimmed
	 * first, so a password of spaces counts as empty, and one of 21 characters fails the 1-20
	 * rule.
	 */
	private void confirmData(){
		if(avatar == null){
			setDialogInfo("Error", "Please select image for your avatar, thanks");
		}else if(edNickname.getText().toString().trim().length() == 0){
			setDialogInfo("Error", "Please fill nickname field");
		}else if(edEmail.getText().toString().trim().length() == 0){
			setDialogInfo("Error", "Please fill email field");
		}else if(!Tools.isEmailValid(edEmail.getText().toString().trim())){
			setDialogInfo("Error", "Email is not valid");	
		}else if(!edEmail.getText().toString().trim().equals(edEmailConfirm.getText().toString().trim())){
			setDialogInfo("Error", "Confirmation email doesn't match");	
		}else if(edPass.getText().toString().trim().length() == 0){
			setDialogInfo("Error", "Please fill password field");
		}else if(edPass.getText().toString().trim().length() < 1 || edPass.getText().toString().trim().length() > 20){
			setDialogInfo("Error", "Your password must be 1-20 characters long");
		}else if(!edPass.getText().toString().trim().equals(edPassConfirm.getText().toString().trim())){
			setDialogInfo("Error", "Confirmation password doesn't match");			
		}else if(avatar == null){
			setDialogInfo("Error", "Please select image for your avatar");			
		}else{			
			// Hands off to update through the handler as code 0, which checks the connection
			// before any request is made.
			if(!this.isFinishing()) {
				updateHandler(0);	
			}			
		}
	}
}
