/*
 * Shows a Facebook Like button for a page, locked to portrait, with an up arrow that closes the
 * screen. onCreate starts the Facebook SDK, creates the callback manager that onActivityResult
 * feeds, sets the info text's font and sets up the Like view.
 */
package com.c19.diradio;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.c19.diradio.serialize.FBku;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;

public class FbLikeActivity extends ActionBarActivity
{
	private static final String className="[FBLikeActivity]";
	private CallbackManager callbackManager;
	public static FBku myFB;
	private LikeView likeView;
	/**
	 * Loaded once, when the class is first initialised, from MainActivity.mThis's assets, so
	 * MainActivity must already exist at that point; every instance reuses this Typeface.
	 */
	public static Typeface face = Typeface.createFromAsset(MainActivity.mThis.getAssets(), "fonts/patua.ttf");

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
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.layout_dialog_fblike);
		TextView tvinfo=(TextView)findViewById(R.id.fblikeinfo);
		tvinfo.setTypeface(face);

		// Standard style with the auxiliary text inline; the liked object is a page identified by
		// its URL.
		likeView = (LikeView) findViewById(R.id.likeView);
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		likeView.setObjectIdAndType(
				"https://www.facebook.com/examplepage",
				LikeView.ObjectType.PAGE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * Closes on the home arrow and returns true for every item, so no selection is passed on to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	private final Handler m_handler = new Handler()
	{
		public void handleMessage(Message message)
		{
			MainActivity.mlog.i(className, "retrieve message=" + message);
			update(message.what);
		}
	};

	private void updateHandler(int flag)
	{
		Message message = m_handler.obtainMessage(flag);
		MainActivity.mlog.i(className, "sending message=" + message);
		m_handler.sendMessage(message);
	}

	/**
	 * Forwards every activity result to the callback manager created in onCreate.
	 */
	protected void onActivityResult(int requestCode, int responseCode, Intent i)
	{
		callbackManager.onActivityResult(requestCode, responseCode, i);
	}

}
