/*
 * Shows the splash screen, sets up the shared logger and storage on MainActivity, and then opens
 * MainActivity once the cache is loaded. On a plain launch with no intent data it calls initAll
 * straight away. With intent data it first starts a Branch session; a resolved link object without
 * the "$android_deeplink_path" metadata key is saved through CacheEngine and then initAll runs.
 * initAll loads the cache on a worker thread and then posts message 0. The handler turns message 0
 * into a MainActivity launch and message 100 into a plain finish.
 */
package com.c19.diradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.c19.util.CacheEngine;
import com.c19.util.MLog;
import com.c19.util.RMSData;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

public class SplashActivity extends Activity {
	/**
	 * Static, so it holds the time the class was loaded rather than the time this activity was
	 * created.
	 */
	public static long start = System.currentTimeMillis();
	public static String textLoading = "Loading DIRadio ...";
	TextView txtLoading;
	private static final String TAG = "SplashActivity";
	public static SplashActivity mThis;
	public static ImageView imageView;

	Context mContext;
	/**
	 * Serves twice: as the base delay in milliseconds, and as the message code that update treats
	 * as "finish without launching".
	 */
	final int ANIM_DURATION = 100;
	int messageIndex = 0;
	/** Set when this start stored a shared link, which is then handed on to MainActivity. */
	boolean linkStored = false;
	

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity (the
	 * main thread), so update runs on that thread even when worker threads post the messages.
	 */
	private final Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			update(msg.what);
		}
	};

	public void updateHandler(int value) {
		m_handler.sendMessage(m_handler.obtainMessage(value));
	}

	/**
	 * Code 100 only finishes the splash, code 0 opens MainActivity, and any other code is ignored.
	 */
	public void update(int what) {
		switch (what) {
		case ANIM_DURATION:
			finish();
			break;
		case 0:
			proceedToAppTransparent();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_splash);
		mThis = this;
		mContext = this;
		// These MainActivity statics are assigned before any Branch callback or worker thread logs
		// through them or reads them.
		MainActivity.mlog = new MLog(getApplicationContext(), MLog.enableLog,
				"diradiolog.txt");
		MainActivity.mRMS = new RMSData(getApplicationContext());

		txtLoading = (TextView) findViewById(R.id.txtLoading);
		txtLoading.setVisibility(View.GONE);
		imageView = (ImageView) findViewById(R.id.logosn);
		
		
		String[] loadings = getResources()
				.getStringArray(R.array.loading_messages);
		if (getIntent().getData() == null) {
			txtLoading.setVisibility(View.GONE);
			// Navigate user to our app
			initAll();
		} else {
			Branch branch = Branch.getInstance();
			branch.initSession(new Branch.BranchUniversalReferralInitListener() {
				@Override
				public void onInitFinished(BranchUniversalObject branchUniversalObject,
						LinkProperties linkProperties, BranchError error) {
					MainActivity.mlog.i(TAG, "Masuk sini onInit Finished " + branchUniversalObject);
					if (branchUniversalObject != null) {
						// Only an object without this metadata key is saved and starts
						// initialization.
						if (!branchUniversalObject.getMetadata().containsKey("$android_deeplink_path")) {
							MainActivity.mlog
									.i(TAG,
											"DEEP LINK SAVE RMS "
													+ MainActivity.mRMS);
							CacheEngine.saveDeepLink(branchUniversalObject);
							// Set before initAll starts its thread, so the flag is already true
							// when proceedToAppTransparent later reads it on the main thread.
							linkStored = true;
							initAll();
						}

					} else {
						// No resolved object means no MainActivity launch: closeAll ends the
						// splash after a short delay.
						txtLoading.setVisibility(View.GONE);
						closeAll();
					}
				}
						}, getIntent().getData(), this);	
		}
		MainActivity.mlog.i(TAG, "Masuk onCreate ");
	}

	@Override
	protected void onStart() {
		MainActivity.mlog.i(TAG, "Masuk sini   " + getIntent().getData());

		super.onStart();
	}

	public void initAll() {
		// Assigned before the worker starts, so CacheEngine.initAll already has this context when
		// it runs.
		CacheEngine.mContext = mThis;
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				CacheEngine.initAll();
				try {
					// Keeps the splash on screen 8 × 100 = 800 ms after loading finishes, then
					// message 0 opens the app.
					Thread.sleep(ANIM_DURATION * 8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateHandler(0);
			}
		});
		t.start();
	}

	/**
	 * Waits 100 ms, then posts code 100, which update maps to finish() with no launch.
	 */
	public void closeAll() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(ANIM_DURATION);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				updateHandler(ANIM_DURATION);
			}
		});
		t.start();
	}

	public void initDeepLink() {
		Branch branch = Branch.getInstance(getApplicationContext());
		branch.initSession(new Branch.BranchUniversalReferralInitListener() {
			@Override
			public void onInitFinished(
					BranchUniversalObject branchUniversalObject,
					LinkProperties linkProperties, BranchError error) {
				if (error == null && branchUniversalObject != null) {
					if (branchUniversalObject.getMetadata().containsKey(
							"$android_deeplink_path")) {
					}
				}
			}
		}, getIntent().getData(), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.mlog.i(TAG, "Masuk onResume ");
	}

	@Override
	public void onNewIntent(Intent i) {
		// onCreate does not run again for a reused instance, so this swap is what lets later
		// getIntent() calls see the new link data.
		setIntent(i);
	}

	private void proceedToApp() {
		Intent i;
		long LastIdentityId = Long.parseLong(CacheEngine
				.loadPref("LastIdentityId", (System.currentTimeMillis() + ""),
						getApplicationContext()));
		MainActivity.mlog
				.i(TAG,
						"System.currentTimeMillis() - LastIdentityId "
								+ (System.currentTimeMillis() - LastIdentityId));

		if (!linkStored) {
			i = new Intent(SplashActivity.this, MainActivity.class);

		} else {
			i = new Intent(SplashActivity.this, MainActivity.class);
			i.putExtra("my_dl_obj_key", CacheEngine.loadDeepLink());
		}
		startActivity(i);
		finish();
	}
	
	private void proceedToAppTransparent() {
		Intent i;
		// The stored deep link is attached only when this start stored it; a plain start attaches
		// none. The saved value must parse as a long, or parseLong throws.
		long LastIdentityId = Long.parseLong(CacheEngine
				.loadPref("LastIdentityId", (System.currentTimeMillis() + ""),
						getApplicationContext()));
		MainActivity.mlog
				.i(TAG,
						"System.currentTimeMillis() - LastIdentityId "
								+ (System.currentTimeMillis() - LastIdentityId));

		if (!linkStored) {
			i = new Intent(SplashActivity.this, MainActivity.class);

		} else {
			i = new Intent(SplashActivity.this, MainActivity.class);
			i.putExtra("my_dl_obj_key", CacheEngine.loadDeepLink());
		}
		startActivity(i);
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result for request code 1001 ends the splash; results for other codes leave it
		// open.
		if (requestCode == 1001) {
			finish();
		}

	}
}
