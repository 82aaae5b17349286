/*
 * Runs a Twitter sign-in screen built on the Fabric Twitter kit and fills the shared static
 * myTwitter and twSession from the session it gets. onCreate first configures Fabric and, if an
 * active session already exists, builds myTwitter from it and asks the account service for bio and
 * image URLs. It then sets up the themed layout and the login button, and clicks that button at
 * once. A successful login repeats the profile fetch, builds a new session id, saves parameters
 * and calls twlogin. twlogin sends myTwitter to the backend on a new thread and closes the
 * activity when the reply is "1". onActivityResult hands results back to the login button so the
 * kit can finish its flow.
 */
package com.c19.diradio;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.c19.diradio.serialize.TWku;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

public class TwitterActivity extends ActionBarActivity {
	private TwitterLoginButton loginButton;
	private static SharedPreferences mSharedPreferences;
	private static final String PREF_NAME = "sample_twitter_pref";
	private static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	private static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	private static final String PREF_KEY_TWITTER_LOGIN = "is_twitter_loggedin";
	private static final String PREF_USER_NAME = "twitter_user_name";

	
	public RelativeLayout mainbg;
	
	/**
	 * Read in onCreate to build the TwitterAuthConfig, so they must hold the app's credentials
	 * before the activity is created.
	 */
	public static String TWITTER_KEY = "YOUR_TWITTER_KEY";
	public static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
	
	private View loginLayout;

	public static final int WEBVIEW_REQUEST_CODE = 100;
	private ProgressDialog pDialog;

	private String consumerKey = null;
	private String consumerSecret = null;
	private String callbackUrl = null;
	private String oAuthVerifier = null;

	/**
	 * Static so the async callbacks, twlogin and other classes see the same object; it is replaced
	 * on each session found or login, then given bio and image URLs by verifyCredentials.
	 */
	public static TWku myTwitter;
	public static TwitterSession twSession;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
		// Fabric.with has to run before Twitter.getSessionManager is used on the next lines.
		Fabric.with(this, new Twitter(authConfig));
		
		// Null when no session is stored, so a first-time user skips this block and goes straight
		// to the login button.
		twSession = Twitter.getSessionManager().getActiveSession();		
        if (twSession!=null) {
        	TwitterAuthToken authToken = twSession.getAuthToken();
            String twAuthToken = authToken.token;
            String twAuthSecret = authToken.secret;
            String twId = "" + twSession.getUserId();
            String name = twSession.getUserName();
            // The last three fields start empty and are filled by the setters in the
            // verifyCredentials callback.
            myTwitter = new TWku(twId, name, twAuthToken, twAuthSecret, "", "", "");
            CacheEngine.saveTwku();
            
            if (authToken!=null) {
                TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
                // The callback runs later, so onCreate carries on while myTwitter still has empty
                // banner, profile and description fields.
                twitterApiClient.getAccountService().verifyCredentials(false, false, new Callback<User>() {
                    @Override
                    public void success(Result<User> userResult) {
                        User user = userResult.data;
                        String twBio = user.description;
                        String twBannerUrl = user.profileBackgroundImageUrl;
                        String twProfileUrl = user.profileImageUrl;
                        myTwitter.setTwBannerUrl(twBannerUrl);
                        myTwitter.setTwProfileUrl(twProfileUrl);
                        myTwitter.setTwDesc(twBio);
                        CacheEngine.saveTwku();
                    }

                    // A failed profile fetch leaves myTwitter with the empty fields from its
                    // constructor.
                    public void failure(TwitterException e) {

                    }
                });
            }
        }
			
        // permitAll turns off StrictMode checks for the current thread, so disk or network work on
        // it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_twmain);
        // mainbg must be found before initTheme, which only loads the background image when it is
        // not null.
        mainbg = (RelativeLayout) this.findViewById(R.id.mainbg);
        initTheme();

    	loginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
		loginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
			public void success(final com.twitter.sdk.android.core.Result<TwitterSession> result) {
				// The session is read back from the session manager rather than from result.data,
				// then handled the same way as in onCreate.
				twSession = Twitter.getSessionManager().getActiveSession();
				TwitterAuthToken authToken = twSession.getAuthToken();
		        String twAuthToken = authToken.token;
		        String twAuthSecret = authToken.secret;	        
		        String twId = "" + twSession.getUserId();
		        String name = twSession.getUserName();
		        myTwitter = new TWku(twId, name, twAuthToken, twAuthSecret,"","","");
		        MainActivity.mlog.i("TwitterActivity ", "TWID " + twId + " " + name);
		        CacheEngine.saveTwku();
		        
		        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
                twitterApiClient.getAccountService().verifyCredentials(false, false, new Callback<com.twitter.sdk.android.core.models.User>() {
                    @Override
                    public void success(Result<com.twitter.sdk.android.core.models.User> userResult) {
                        User user = userResult.data;
                        String twBio = user.description;
                        String twBannerUrl = user.profileBackgroundImageUrl;
                        String twProfileUrl = user.profileImageUrl;
                        myTwitter.setTwBannerUrl(twBannerUrl);
                        myTwitter.setTwProfileUrl(twProfileUrl);
                        myTwitter.setTwDesc(twBio);
                        CacheEngine.saveTwku();
                        
                        
                        // The order matters: sid is built and saved before twlogin, because
                        // twlogin sends GlobalParameter.sid. For example, with a generated id
                        // "abc" and device id "42", sid becomes "abcsid42".
                        GlobalParameter.tryTwLogin = true;					
        				GlobalParameter.sid = Core.getInstance().generateSessionId() + "sid"
        						+ GlobalParameter.deviceId;
        				CacheEngine.saveParameters();
        				twlogin();					
        				// Set right after the thread starts, so it may be true before the backend
        				// has replied.
        				MainActivity.justLogin = true;
                        
                    }

                    public void failure(TwitterException e) {
                    	MainActivity.mlog.e("TwitterActivity", "Error");
                    }
                });
		        	        
			}

			public void failure(TwitterException exception) {
			}
		});

		// Auto login Twitter
		loginButton.callOnClick();
    }

	/**
	 * Every step is inside one try, so any exception, such as a null mTheme or a colour string
	 * Color.parseColor rejects, silently stops the rest of the theming.
	 */
	public void initTheme() {
		try {

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(CacheEngine.mTheme.getMainColor())));
			// The title text is wrapped in a font tag so it takes the theme's text colour.
			getSupportActionBar().setTitle(Html.fromHtml("<font color='" + CacheEngine.mTheme.getTextColor() + "'>Twitter Login</font>"));
			int sizeInDP = 214;
			int i = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDP, getResources().getDisplayMetrics());
			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			// SRC_ATOP tints the back arrow with the theme text colour while keeping its shape.
			upArrow.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);

			getSupportActionBar().setHomeAsUpIndicator(upArrow);

			
			if (mainbg != null) {
				
				Glide.with(this)
					    .load(CacheEngine.mTheme.getBg3())
					    .asBitmap()
					    .into(new SimpleTarget<Bitmap>(MainActivity.screenW, MainActivity.screenH) {
					        @Override
					        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								Drawable drawable = new BitmapDrawable(resource);
								// View.setBackground exists only from API 16 (Jelly Bean), so
								// older devices keep the layout's own background.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
									mainbg.setBackground(drawable);
								}
					        }
					    });								
			}

		} catch (Exception e) {

		}
	}
	

	
	/**
	 * Runs Core.twloginnew on a new thread with the current sid and myTwitter; the callback
	 * decides whether the screen closes.
	 */
	public void twlogin() {
		Thread t = new Thread(new Runnable() {

			public void run() {

				Core.getInstance().twloginnew(GlobalParameter.sid, myTwitter, new BasicAsyncCallback() {

					public void onComplete(String[] resp, Object state) {
						// Only the first response element counts; trimming lets a reply such as
						// "1\n" still match "1".
						String res = resp[0].trim();
						try {
							if (res.equals("1")) {
								finish();
							} else
							
							{
								// Shown with MainActivity.mThis as the context, so it uses that
								// activity rather than this one.
								Toast.makeText(MainActivity.mThis, "Twitter Login failed", Toast.LENGTH_SHORT).show();
							}

						} catch (final Exception e) {
							e.printStackTrace();

						}

					}

					public void onException(Exception e, Object state) {
						e.printStackTrace();

					}

				});

			}
		});
		t.start();

	}

	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The login button needs this forwarded result to finish authorization and call the
		// callback set in onCreate.
		loginButton.onActivityResult(requestCode, resultCode, data);
		// A resultCode of -1 is Activity.RESULT_OK.
		MainActivity.mlog.i("resultcode", "RES " + resultCode + ", -1");
	}
}
