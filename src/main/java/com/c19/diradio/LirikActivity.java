/*
 * Shows the lyrics of the song held in FragmentLive.currentSong on a portrait screen: a title line
 * in a TextView and an HTML page built from the title, artist and lyrics loaded into a WebView,
 * with a share button that sends a plain-text copy through a chooser. Ad setup at create time
 * either shows the AdView and hides the fallback banner image or does the reverse. When ads are
 * enabled, it also posts message 0 to its own handler, whose update step reapplies that visibility
 * on the UI thread. Views are kept in static fields that each onCreate overwrites. onCreate must
 * therefore run before initIklan, setLirik or updateHandler use them.
 */
package com.c19.diradio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.c19.diradio.serialize.Song;
import com.c19.ui.parallax.BaseActivity;
import com.c19.util.CacheEngine;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LirikActivity extends BaseActivity {
	private static final String className = "[DIRadio] "+LirikActivity.class.getName();
	/**
	 * These statics are shared by every instance and are reassigned on each onCreate, so they
	 * refer to the most recently created screen.
	 */
	public static TextView tv;
	public static Typeface face;
	public static AdView mAdView;
	public static ImageView mShareBtn;
	public static ProgressDialog progressDialog;

	// The WebView
	public static WebView wv;
	public static AdRequest adRequest;

	public static ImageView mBanner;
	public static LirikActivity mLirik;
	protected Runnable t;
	
	protected Handler taskHandler = new Handler();

	@Override
	public void onBackPressed() {
		// Raises the global rating flag before closing, so other code can see that the user came
		// back from the lyrics screen.
		GlobalParameter.trySubmitRating = true;
		finish();
	    // Passing 0 for both animations closes the screen without a transition.
	    overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() { 
		super.onResume();
		MainActivity.mlog.i(className,"onResume");
		MainActivity.mlog.i(className,"Active Activity = "+MainActivity.mThis.getLocalClassName());
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Loads the font from MainActivity.mThis's assets, so a MainActivity instance must already
		// exist when this screen is created.
		face  = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");
		setContentView(R.layout.lirik);
		mBanner = (ImageView)findViewById(R.id.banner);
		mShareBtn = (ImageView)findViewById(R.id.shareBtn);
		mAdView = (AdView)findViewById(R.id.admobView2);
		// mLirik has to be set before initIklan, because initIklan can call updateHandler, which
		// reads mLirik.m_handler.
		mLirik = this;
		initIklan();
		
		wv = (WebView) findViewById(R.id.webview);
		tv = (TextView) findViewById(R.id.judul);
		tv.setTypeface(face);
		// wv and tv must be found first, since setLirik writes into both. A null song leaves the
		// title and the page empty.
		setLirik(FragmentLive.currentSong);
		MainActivity.mlog.i(className,"Active Activity ="+MainActivity.mThis.getLocalClassName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		View.OnClickListener shareClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (CacheEngine.mUser != null && GlobalParameter.loginSocial.equals("1")){ // login sudah = 1
					share(FragmentLive.currentSong);
				}else{
					share(FragmentLive.currentSong);
				}

	        }
		};
		mShareBtn.setOnClickListener(shareClickListener);
	}

	public void initIklan() {
		//Iklan
		if (MainActivity.enaAds()){
			// mAdView is null-checked at each use, while mBanner is used directly and so must
			// exist in the layout.
			if (mAdView != null) mAdView.loadAd(MainActivity.adRequest);
			if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
			mBanner.setVisibility(View.GONE);
			// Message 0 is handled on a later turn of the main loop by update, which applies the
			// same ad-versus-banner visibility again.
			updateHandler(0);
		}else{
			mBanner.setVisibility(View.VISIBLE);
			if (mAdView != null) mAdView.setVisibility(View.GONE);
		}
	}

	private void setLirik(Song lagu){
		if (lagu != null){
			tv.setText(lagu.getJudul()+" - "+lagu.getArtist());
			// The style declares a font family named 'verdana' whose source is the bundled asset
			// font, so the body text renders in the asset font under that name.
			String head = "<head><style>@font-face {font-family: 'verdana';src: url('file:///android_asset/fonts/patua.ttf');}body {font-family: 'verdana';}</style></head>";
			// The title and artist are escaped through htmlText, but the lyrics at the next line
			// are appended unescaped, so any markup they contain is rendered.
			String body = "<p align='center'>"+htmlText(lagu.getJudul())+"</p>";
			body += "<p align='center'>"+htmlText(lagu.getArtist())+"</p>";
			body += lagu.getLirik();
			String htmlData= "<html>"+head+"<body>"+ body+"</body></html>";
			wv.loadData(htmlData, "text/html", "UTF-8");
			wv.setWebViewClient(new MyWebViewClient());
		}
	}

	/**
	 * Null becomes the literal text "null". Anything else is escaped, e.g. "A & B" becomes "A
	 * &amp; B".
	 */
	private static String htmlText(String text){
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home arrow is handled. Every item returns true, so the menu event is always
		// reported as consumed.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
	 	}
	    return true;
    }

	private class MyWebViewClient extends WebViewClient {
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load a tapped link itself rather than passing
				// it to another app.
				return false;
		 }
	}

	private void updateHandler(int flag){
		// The message is taken from mLirik's handler and sent through this instance's m_handler,
		// which are the same handler when this is the latest instance. Flag 0 arrives as msg.what
		// 0 and becomes update(0).
		Message m     = mLirik.m_handler.obtainMessage(flag);
		MainActivity.mlog.i(className,"sending message="+m);
	    m_handler.sendMessage(m);
	}

	private void update(int code){
		MainActivity.mlog.i(className,"handler triggered");
   		mLirik.runOnUiThread(new Runnable(){
   			@Override
			public void run() {
   				// Closes the static progress dialog only if one exists and is showing.
   				if (pd != null && pd.isShowing()){
   					pd.dismiss();
   				}
   				taskHandler.removeCallbacks(t);
   				// Only code 0 changes views. Any other code just dismisses the dialog and removes
   				// the pending runnable.
   				switch(code){
   					case 0 :
   						if (MainActivity.enaAds()){
   							if (mAdView != null) mAdView.setVisibility(View.VISIBLE);
   							mBanner.setVisibility(View.GONE);
   						}else{
   							mBanner.setVisibility(View.VISIBLE);
   						}
   						break;
   				}
			}
		});
	 }

	/**
	 * Created during construction on the main thread, so handleMessage runs on the main looper.
	 */
	private final Handler m_handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
			update(msg.what);
	    }
	};


	private static ProgressDialog pd;

	/**
	 * Does nothing without a song, as on a screen restored after the process ended. The text is
	 * the title, the artist with the app note, then the plain lyrics, separated by CRLF line
	 * breaks, and it is sent as text/plain through a chooser.
	 */
	public void share(Song lagu){
		if (lagu == null) return;
		String outbox = lagu.getJudul()+"\r\n";
		outbox += lagu.getArtist()+", shared via DIRadio Apps http://links.example/play \r\n";
		outbox += lagu.getPlain();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, outbox);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "DIRadio Share Lirik"));
	}
}
