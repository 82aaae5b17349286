/*
 * Logs the user in with Facebook and registers that login with the app's server. onCreate clears
 * any prior session, builds a new session id, wires the login button's callback and, when no
 * access token exists, clicks the button itself. On success a Graph "me" request fetches the
 * profile, which becomes the static myFB, is cached and is sent to the server by fblogin on a
 * background thread. The server's reply then closes the screen. GlobalParameter.tryFbLogin is
 * raised when a login starts and lowered on cancel, error or server refusal.
 */
package com.c19.diradio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.c19.diradio.serialize.FBku;
import com.c19.util.BasicAsyncCallback;
import com.c19.util.CacheEngine;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FbActivity extends ActionBarActivity
{
	private static final String className="[FBActivity]";
	private LoginButton fbLoginButton;
	/**
	 * Set by the profile callbacks below and persisted through CacheEngine.saveFbku, which takes
	 * no argument and so relies on this static.
	 */
	public static FBku myFB;
	/**
	 * Shared by the button callback and tryLogin's LoginManager callback; onActivityResult feeds
	 * it the login results.
	 */
	private CallbackManager callbackManager;
	public RelativeLayout mainbg;
	public static FbActivity mThis;
	public static LoginManager manager;


	/**
	 * Runs a UI step on MainActivity's thread, chosen by code: 0 clicks the login button and
	 * queues code 1, which raises tryFbLogin and clicks again; 2 shows a "Password not match"
	 * dialog; other codes do nothing.
	 */
	private void update(final int code)
	{
		MainActivity.mlog.i(className, "update");
		MainActivity.mThis.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch(code)
				{
					case 0:
						fbLoginButton.callOnClick();
						updateHandler(1);
						break;

					case 1:
						GlobalParameter.tryFbLogin=true;
						fbLoginButton.callOnClick();
						break;

					case 2:
						MainActivity.mThis.setDialogInfo(MainActivity.mThis, "Error", "Password not match");
						break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		FacebookSdk.sdkInitialize(getApplicationContext());
		mThis=this;
		callbackManager = CallbackManager.Factory.create();

		// Logging out first makes each visit start a fresh login instead of reusing a stored
		// session.
		LoginManager.getInstance().logOut();
		GlobalParameter.tryFbLogin=true;
		// The session id joins a Core-generated id, the literal "sid" and the device id;
		// saveParameters persists it before fblogin sends it to the server.
		GlobalParameter.sid=Core.getInstance().generateSessionId()+"sid"+GlobalParameter.deviceId;
		CacheEngine.saveParameters();

		getFbKeyHash("com.c19.diradio");
		setContentView(R.layout.activity_fbmain);


		mainbg=(RelativeLayout)findViewById(R.id.mainbg);
		fbLoginButton =(LoginButton)findViewById(R.id.fb_login_button);

		fbLoginButton.setReadPermissions(Arrays.asList(
				"public_profile", "email", "user_birthday", "user_friends", "user_about_me"));
		fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(final LoginResult loginResult)
			{
				// Id and token are read from the login result before the profile request and
				// captured for its callback.
				final String fbId = loginResult.getAccessToken().getUserId();
				final String fbToken = loginResult.getAccessToken().getToken();

				GraphRequest request = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback()
						{
							@Override
							public void onCompleted(JSONObject object, GraphResponse response)
							{
								Log.v("FbActivity", response.toString());

								try
								{
									// Name is required: without it, or without the profile (a failed
									// request gives none), a JSONException skips the rest and no FBku
									// is made.
									if (object == null) throw new JSONException(String.valueOf(response));
									String fbName = object.getString("name");

									String fbBio="";
									String fbCoverUrl="";
									// A missing bio throws here and leaves fbBio empty instead of
									// aborting the login.
									try
									{
										fbBio=object.getString("bio");
									}
									catch(Exception e)
									{
									}

									try
									{
										// Cover is optional in the same way; a missing key leaves
										// fbCoverUrl empty.
										JSONObject jcover=object.getJSONObject("cover");
										if(jcover!=null)
										{
											fbCoverUrl=jcover.getString("source");
										}
									}
									catch(Exception e)
									{
									}

									if(fbBio==null || fbBio.equals(""))
									{
										fbBio="";
									}

									myFB = new FBku(loginResult.getAccessToken(), fbId, fbName, fbToken, fbBio, "", fbCoverUrl);
									CacheEngine.saveFbku();
									// fblogin returns as soon as its thread starts, so justLogin
									// is set before the server replies.
									fblogin();
									MainActivity.justLogin=true;
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									Toast.makeText(FbActivity.this, "Login cancelled by user!", Toast.LENGTH_LONG).show();
								}
							}
						});

				Bundle parameters = new Bundle();
				// The fields string lists the profile keys the request asks for; the callback
				// reads only name, bio and cover.
				parameters.putString("fields", "id,name,bio,cover,about,email,gender, birthday, hometown, location");
				request.setParameters(parameters);
				request.executeAsync();
				// Shown as soon as the profile request is sent, before the profile or the server
				// reply arrives, so a later failure toast can still follow it.
				Toast.makeText(FbActivity.this, "Login Successful!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel()
			{
				Toast.makeText(FbActivity.this, "Login cancelled by user!", Toast.LENGTH_LONG).show();
				// Cancel and error both lower tryFbLogin and close the screen, unlike tryLogin's
				// callbacks, which only show a toast.
				GlobalParameter.tryFbLogin=false;
				finish();
			}

			@Override
			public void onError(FacebookException exception)
			{
				Toast.makeText(FbActivity.this, "Login unsuccessful!", Toast.LENGTH_LONG).show();
				GlobalParameter.tryFbLogin=false;
				finish();
			}
		});


		// The callback is registered above before this automatic click, so a login started here
		// already has its result handler.
		if(AccessToken.getCurrentAccessToken()==null)
		{
			GlobalParameter.tryFbLogin=true;
			fbLoginButton.callOnClick();
		}

		initTheme();
	}

	/**
	 * Colors the action bar, title and up arrow from CacheEngine.mTheme and loads its third
	 * background image behind the layout. Color.parseColor throws on a malformed color string; the
	 * catch then skips the remaining theming steps without an error.
	 */
	public void initTheme()
	{
		try
		{
			int sizeInDP = 214;
			int marginInDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,sizeInDP,getResources().getDisplayMetrics());



			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(CacheEngine.mTheme.getMainColor())));
			getSupportActionBar().setTitle(Html.fromHtml("<font color='" + CacheEngine.mTheme.getTextColor() + "'>Facebook Login</font>"));

			Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
			upArrow.setColorFilter(Color.parseColor(CacheEngine.mTheme.getTextColor()), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);

			//background
			if (mainbg != null)
			{
				// Glide decodes the image at screen size and sets it asynchronously; it is applied
				// only on API 16 and above, where View.setBackground exists.
				Glide.with(this).load(CacheEngine.mTheme.getBg3()).asBitmap().into(new SimpleTarget<Bitmap>(MainActivity.screenW, MainActivity.screenH)
				{
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
					{
						Drawable drawable = new BitmapDrawable(resource);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							mainbg.setBackground(drawable);
						}
					}
				});
			}
		}
		catch(Exception e){
		}
	}
	/**
	 * Asks for publishing permissions through the shared LoginManager and handles the result like
	 * the button's callback. Unlike that callback, it does not set justLogin, and its cancel and
	 * error paths leave tryFbLogin and the screen as they are. The callback is registered after
	 * the login call; the result still reaches it because it arrives later through
	 * onActivityResult.
	 */
	public void tryLogin()
	{
		final LoginManager manager=LoginManager.getInstance();
		final List<String> permissionNeeds = Arrays.asList("publish_actions", "manage_pages", "publish_stream");
		manager.logInWithPublishPermissions(this, permissionNeeds);

		manager.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
		{
			@Override
			public void onSuccess(final LoginResult loginResult)
			{
				final String fbId = loginResult.getAccessToken().getUserId();
				final String fbToken = loginResult.getAccessToken().getToken();

				MainActivity.mlog.i(className, "FBTOKEN received");
				MainActivity.mlog.i(className, "Granted Permission "+loginResult.getAccessToken().getPermissions() );
				MainActivity.mlog.i(className, "Decline Permission "+loginResult.getAccessToken().getDeclinedPermissions());


				GraphRequest request = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback()
						{
							@Override
							public void onCompleted(JSONObject object, GraphResponse response)
							{
								Log.v("FbActivity", response.toString());

								try
								{
									if (object == null) throw new JSONException(String.valueOf(response));
									String fbName = object.getString("name");
									String fbBio="";
									String fbCoverUrl="";
									try
									{
										 fbBio=object.getString("bio");
									}
									catch(Exception e){}

									try
									{
										JSONObject jcover=object.getJSONObject("cover");
										fbCoverUrl=jcover.getString("source");
									}
									catch(Exception e){}

									if(fbBio==null || fbBio.equals(""))
									{
										fbBio="";
									}
									myFB = new FBku(loginResult.getAccessToken(), fbId, fbName, fbToken, fbBio, "", fbCoverUrl);
									CacheEngine.saveFbku();
									fblogin();
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									Toast.makeText(FbActivity.this, "Login cancelled by user!", Toast.LENGTH_LONG).show();
								}
							}
						});

				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,bio,cover,about,email,gender, birthday, hometown, location");
				request.setParameters(parameters);
				request.executeAsync();

				Toast.makeText(FbActivity.this, "Login Successful!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel()
			{
				Toast.makeText(FbActivity.this, "Login cancelled by user!", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(FacebookException exception)
			{
				Toast.makeText(FbActivity.this, "Login error by user!", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Created on the thread that builds the activity, so messages are handled there and passed to
	 * update by their what value.
	 */
	private final Handler m_handler = new Handler()
	{
		public void handleMessage(Message message)
		{
			MainActivity.mlog.i(className, "retrieve message=" + message);
			update(message.what);
		}
	};

	/**
	 * Queues a code for update instead of running it at once; in case 0 this makes the second
	 * click happen on a later pass of the message loop.
	 */
	private void updateHandler(int flag)
	{
		Message message = m_handler.obtainMessage(flag);
		MainActivity.mlog.i(className, "sending message=" + message);
		m_handler.sendMessage(message);
	}

	public void getFbKeyHash(String packageName){
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e1) {
		}
		catch (NoSuchAlgorithmException e) {
		}
	}

	/**
	 * Sends the session id and myFB to the server through Core on a new thread, which keeps the
	 * network call off the UI thread; myFB must be set before this is called. onException lowers
	 * tryFbLogin and closes the screen, the same as a refused reply.
	 */
	public void fblogin()
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Core.getInstance().fbloginnew(GlobalParameter.sid, myFB, new BasicAsyncCallback()
				{
					@Override
					public void onComplete(String[] resp, Object state)
					{
						// Trimming lets a reply with trailing whitespace or a newline still match
						// "1".
						String s = resp[0].trim();
						try
						{
							// Only a trimmed reply of "1" counts as success. Any other reply,
							// like a failed request below, clears tryFbLogin. Both paths close
							// the screen, but an exception here leaves it open.
							if (s.equals("1"))
							{
								finish();
							}
							else
							{
								GlobalParameter.tryFbLogin=false;
								finish();
								Toast.makeText(MainActivity.mThis, "Facebook Login failed", Toast.LENGTH_SHORT).show();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onException(Exception e, Object state)
					{
						e.printStackTrace();
						GlobalParameter.tryFbLogin=false;
						finish();
						Toast.makeText(MainActivity.mThis, "Facebook Login failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Without this forwarding, the login callbacks registered on callbackManager never run.
	 */
	protected void onActivityResult(int requestCode, int responseCode, Intent i)
	{
		callbackManager.onActivityResult(requestCode, responseCode, i);
	}

}
