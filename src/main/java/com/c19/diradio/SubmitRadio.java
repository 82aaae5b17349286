/*
 * Lets the user propose a radio station, filling a city suggestion list from CacheEngine.kotaList
 * and a stream-type spinner. confirmData checks the form and posts code 0 to the handler. update
 * then checks the connection, shows a progress dialog, starts postSubmit on a new thread and arms
 * a 60-second timeout. The server's reply becomes code 3 (success) or 4 (failure), and the timeout
 * becomes code 100. Each of these first dismisses the progress dialog and cancels the pending
 * timeout. The shared success flag decides whether closing the result dialog also leaves the
 * screen.
 */
package com.c19.diradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.c19.diradio.serialize.Kota;
import com.c19.ui.parallax.BaseActivity;
import com.c19.util.CacheEngine;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SubmitRadio extends BaseActivity {
	/**
	 * Only code 3 sets this to true; the result dialog's OK and cancel listeners read it to decide
	 * whether to close the screen.
	 */
	private boolean success = false;
	/**
	 * Armed by waitTimer and cleared by codes 3 and 4 or by dismissing pd, so a timeout that still
	 * fires afterwards posts nothing.
	 */
	private boolean isTimerOn = false;
	private static final String className = "[DIRadio] "
			+ SubmitRadio.class.getName();
	private AlertDialog dialog;
	AlertDialog.Builder builder;

	public static ProgressDialog progressDialog;
	public static Typeface face;
	/**
	 * Static reference to the latest instance; updateHandler obtains its messages from this
	 * instance's handler, and update runs its work on this instance's UI thread.
	 */
	private static SubmitRadio mSubmitUrlRadio;
	private AutoCompleteTextView pilihKota;
	private Spinner typeRadio;
	private EditText edicon, edurl, ediradioname, edwebsite;
	public static String filePath = null;
	protected Runnable timeoutTask;
	private static ProgressDialog pd;
	public static String params1, params2;

	private EditText edNickname;
	private Uri mImageCaptureUri;
	public static RelativeLayout mainbg;
	/**
	 * Stays "-1" until confirmData matches a typed city to a list entry; it is sent as the kota_id
	 * query parameter.
	 */
	public static String kota_id = "-1";

	/**
	 * Created on the main thread, so codes posted from the submit thread or the HTTP callbacks
	 * reach update there.
	 */
	private final Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			update(msg.what);
		}
	};

	/**
	 * Holds only the pending timeout runnable, which update removes on every code.
	 */
	protected Handler taskHandler = new Handler();

	@Override
	public void onBackPressed() {
		// Raises GlobalParameter.trySubmitRating before leaving; the zero transitions close the
		// screen without animation.
		GlobalParameter.trySubmitRating = true;
		finish();
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainActivity.mlog.i(className, "onResume");
		MainActivity.mlog.i(className,
				"Active Activity = " + MainActivity.mThis.getLocalClassName());
	}

	public void showProgress(String progressMessage) {
		// Reset first, so the null check always passes and each call creates and shows a new
		// dialog.
		progressDialog = null;
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this,
					R.style.TransparentProgressDialog);
		}
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(progressMessage);
		progressDialog.show();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		face = Typeface.createFromAsset(MainActivity.mThis.getAssets(),
				"fonts/patua.ttf");
		setContentView(R.layout.submitradio);
		mSubmitUrlRadio = this;
		MainActivity.mlog.i(className, "Kota ="+CacheEngine.kotaList.size());
		// The first entry is a placeholder; confirmData treats the text "Pilih Kota" as no city
		// chosen.
		List<String> kotas = new ArrayList<>();
		kotas.add("Pilih Kota");
		for(int i=0;i<CacheEngine.kotaList.size();i++){
			kotas.add(CacheEngine.kotaList.get(i).getName());
		}
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_spinner_dropdown_item, kotas);
		pilihKota = (AutoCompleteTextView) findViewById(R.id.pilihkota);
		pilihKota.setAdapter(dataAdapter);
		
		// The spinner's selected item is appended to the URL unencoded as the type parameter, so
		// only these plain values are sent.
		List<String> list = new ArrayList<String>();
		list.add("mp3");
		list.add("aac");
		ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeRadio = (Spinner) findViewById(R.id.typeradio);
		typeRadio.setAdapter(typeAdapter);
		
		edicon = (EditText) findViewById(R.id.edicon);
		ediradioname = (EditText) findViewById(R.id.ediradioname);
		edwebsite = (EditText) findViewById(R.id.edwebsite);
		edurl = (EditText) findViewById(R.id.edurl);
		
		Button btSend = (Button) findViewById(R.id.btsend);
		btSend.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				confirmData();

			}
		});
		

		mainbg = (RelativeLayout) findViewById(R.id.mainbg);
		initTheme();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	public void initTheme() {
		try {
			getSupportActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor(CacheEngine.mTheme
							.getMainColor())));
			getSupportActionBar()
					.setTitle(
							Html.fromHtml("<font color='"
									+ CacheEngine.mTheme.getTextColor()
									+ "'>Submit Radio</font>"));
			int sizeInDP = 214;
			int markerImageSize = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources()
							.getDisplayMetrics());
			Drawable upArrow = getResources().getDrawable(
					R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			upArrow.setColorFilter(
					Color.parseColor(CacheEngine.mTheme.getTextColor()),
					PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);

			if (mainbg != null) {
				// Loads the theme's second background at full screen size; it is applied only on
				// API 16 and above, where View.setBackground exists.
				Glide.with(this).load(CacheEngine.mTheme.getBg2()).asBitmap()
						.into(new SimpleTarget<Bitmap>(MainActivity.screenW, MainActivity.screenH) {
							@Override
							public void onResourceReady(Bitmap resource,
									GlideAnimation<? super Bitmap> glideAnimation) {
								Drawable d = new BitmapDrawable(resource);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									mainbg.setBackground(d);
								}
							}
						});
			}

		} catch (Exception e) {

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		

		}
		// Returns true for every item, so no menu selection is passed on to the superclass.
		return true;
	}

	/**
	 * Submit Radio to the server
	 */
	private void postSubmit() {
		GlobalParameter.sid = Core.getInstance().generateSessionId() + "sid"
				+ GlobalParameter.deviceId;
		try {

			String urlSubmit = GlobalParameter.SUBMIT_RADIO;
			// Free-text fields are URL-encoded as UTF-8, and getText()+"" turns each Editable into
			// a String; kota_id is numeric and appended as is.
			urlSubmit = urlSubmit + "?sid=" + CacheEngine.mUser.getId();
			urlSubmit = urlSubmit + "&nick="
					+ URLEncoder.encode(CacheEngine.mUser.getNickname(), "UTF-8");
			urlSubmit = urlSubmit + "&url_radio="
					+ URLEncoder.encode(edurl.getText()+"", "UTF-8");
			urlSubmit = urlSubmit + "&kota_id=" + kota_id;
			urlSubmit = urlSubmit + "&nama="
					+ URLEncoder.encode(ediradioname.getText()+"", "UTF-8");
			urlSubmit = urlSubmit + "&website="
					+ URLEncoder.encode(edwebsite.getText()+"", "UTF-8");
			urlSubmit = urlSubmit + "&image_url="
					+ URLEncoder.encode(edicon.getText()+"", "UTF-8");
			urlSubmit = urlSubmit + "&type="
					+ typeRadio.getSelectedItem();
			MainActivity.mlog.i(className,
					"Post submit radio to server " + urlSubmit);
			AsyncHttpClient client = new AsyncHttpClient();
			// The trimmed body "1" maps to code 3 and "2" maps to code 4. Any other body posts
			// nothing, so only the 60-second timeout reports it.
			client.get(urlSubmit, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					response = response.trim();
					MainActivity.mlog.i(className, "response submit radio =" + response);
					try {
						if (response.equals("2")) {
							MainActivity.mlog.i(className, "Submit Failed");
							updateHandler(4);
						} else if (response.equals("1")) {
							MainActivity.mlog.i(className, "Submit SUCCESS");
							updateHandler(3);
						}
					} catch (Exception e) {
						updateHandler(4);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					updateHandler(4);
				}
			});

		} catch (Exception e) {
			// Any exception while building the URL, such as a failed nickname lookup or a failed
			// encode, is reported as a failed submit.
			updateHandler(4);
		}
	}

	/**
	 * Thread submit radio
	 */
	private void startSubmit() {
		// postSubmit runs off the main thread, and the result always comes back to the screen as a
		// handler code.
		Thread t = new Thread() {
			public void run() {
				postSubmit();
			}
		};
		t.start();
	}

	/**
	 * fungsi untuk handler dari hasil submit radio
	 * 
	 * @param code
	 *            : response code
	 */
	private void updateHandler(int code) {
		// Funnels every code, whether it comes from the form, the HTTP callbacks or the timeout,
		// into update on the main thread.
		Message msg = mSubmitUrlRadio.m_handler.obtainMessage(code);
		MainActivity.mlog.i(className, "sending message=" + msg);
		m_handler.sendMessage(msg);
	}

	/**
	 * Method update results of submit radio and routine code
	 * 
	 * @param code
	 *            : response code
	 */
	private void update(final int code) {
		MainActivity.mlog.i(className, "handler triggered");
		mSubmitUrlRadio.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing both dialogs and the timeout before the switch means each code ends the
				// previous attempt; code 0 then shows a new progress dialog and arms a new timer.
				if (pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				taskHandler.removeCallbacks(timeoutTask);
				switch (code) {
				case 0:
					// When the device is offline, the submit thread never starts and the dialog
					// explains why; success is false, so OK keeps the form open.
					if (MainActivity.mThis.checkInternetConnection() == true) {
						MainActivity.mlog.i(className, "submit...");
						showProgress("Please Wait ...");
						startSubmit();
						waitTimer();
					} else {
						success = false;
						setDialogInfo("Offline",
								"No internet connection.");
					}
					break;
				case 3:
					isTimerOn = false;
					success = true;
					setDialogInfo(
							"Info",
							"Submit Radio successful. Kami akan mereview nya terlebih dahulu. Terima kasih");
					break;
				case 4:
					isTimerOn = false;
					success = false;
					setDialogInfo("Info", "Submit Radio Failed.");
					break;
				// A timeout only shows a toast; the progress dialog is already gone and the form
				// stays open for another try.
				case 100:
					Toast.makeText(SubmitRadio.this,
							"Connection time out", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * handled on error time out, if no response from server
	 */
	protected void waitTimer() {
		isTimerOn = true;
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				// Example: submit at 0 s and reply "1" at 5 s. Code 3 removes this runnable and
				// clears the flag, so no toast appears at 60 s.
				if (isTimerOn) {
					isTimerOn = false;
					MainActivity.mlog.i(className, "time out");
					updateHandler(100);
				}
			}
		};
		taskHandler.postDelayed(timeoutTask, 60000);
	}

	/**
	 * Shows a non-cancelable progress dialog; dismissing it stops the timeout
	 */
	private void setProgressDialog(String msg) {
		if (!isFinishing()) {
			pd = ProgressDialog.show(this, "", msg, true, false);
			// Dismissing this dialog disarms the timeout flag, so a timeout that still fires posts
			// nothing.
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isTimerOn = false;
					MainActivity.mlog.i(className, "cancel progress dialog");
				}
			});
		}
	}

	/**
	 * Dialog information after the submit
	 */
	private void setDialogInfo(String title, String msg) {
		// Skips the dialog while the activity is finishing, so a late reply does not open a dialog
		// on a closing screen.
		if (!isFinishing()) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder.setIcon(R.drawable.ic_launcher);
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On failure, OK only closes the dialog and keeps the form's input for
							// another attempt.
							if (success) {
								onBackPressed();
							}
						}
					});
			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (success) {
						onBackPressed();
					}
				}
			});
			alertDialogBuilder.show();
		}
	}

	
	/**
	 * Confirm data to be sent
	 */
	private void confirmData() {
		boolean kotaValid = false;
		boolean isValidData = true;

		// ========== check kota
		String kota = pilihKota.getText()+"";
		kota_id="-1";
		if(!kota.equals("Pilih Kota")){
			// Compares names ignoring case and stops at the first match; for example, a lowercase
			// spelling of a listed name still takes that entry's id.
			for(int i=0;!kotaValid && i<CacheEngine.kotaList.size();i++){
				Kota itemKota = CacheEngine.kotaList.get(i);
				if(kota.toLowerCase().equals(itemKota.getName().toLowerCase())){
					kotaValid=true;
					kota_id=itemKota.getId()+"";
				}
			}
		}
		// ===================================================

		// ========== check nama radio
		
		if (ediradioname.getText() == null || ediradioname.getText().toString().equals("")) {
			isValidData = false;
			setDialogInfo("Error", "Silakan di isi nama radio, terima kasih");
		}

		// ========== check website & url streaming
		else if (edwebsite.getText() == null
				|| edwebsite.getText().toString().equals("")) {
			isValidData = false;
			setDialogInfo("Error",
					"Silakan di isi Website Radio, terima kasih");
		} else if (edurl.getText() == null || edurl.getText().toString().equals("")) {
			isValidData = false;
			setDialogInfo("Error", "Silakan di isi URL Streaming radio, terima kasih");
		} else if (!kotaValid || pilihKota.getText().equals("Pilih Kota") || pilihKota.getText().equals("")) {
			isValidData = false;
			setDialogInfo("Error",
					"Kota tidak ditemukan, pilih yang ada, terima kasih");
		}
		// ===================================================

		if (isValidData) {
			if (!isFinishing()) {
				updateHandler(0);
			}
		}
	}

}
