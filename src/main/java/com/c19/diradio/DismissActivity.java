/*
 * Handles a tap on the playback notification. It removes notification 191919 and toggles the
 * stream through MainActivity, stopping it if playing or else playing the current station. It then
 * reopens MainActivity with the station and closes itself. onCreate prepares the shared logger,
 * cache and storage before passing its launch intent to onNewIntent, so the first launch and later
 * deliveries take the same path.
 */
package com.c19.diradio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.c19.diradio.serialize.Station;
import com.c19.ui.parallax.BaseActivity;
import com.c19.util.CacheEngine;
import com.c19.util.MLog;
import com.c19.util.RMSData;

public class DismissActivity extends BaseActivity
{
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MainActivity.mlog = new MLog(getApplicationContext(), MLog.enableLog, "infojalan.txt");
		CacheEngine.getInstance();
		MainActivity.mRMS = new RMSData(getApplicationContext());
		onNewIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		setIntent(intent);
		Bundle extras = intent.getExtras();
		Station st;
		// Intents without a STATION extra are ignored.
		if (extras != null && extras.containsKey("STATION"))
		{
			st = (Station)extras.get("STATION");

			String mode = extras.getString("MODE");
			Log.d("DISMISS", "MODE "+mode);

			NotificationManager cancelManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			cancelManager.cancel(191919);

			try
			{
				boolean isplaying = CacheEngine.isPlaying();
				Log.d("DISMISS", "isPlaying "+isplaying);
				if(isplaying)
				{
					MainActivity.playFromNotification=true;
					MainActivity.mThis.stopAAC();
					Intent nintent = new Intent(this, MainActivity.class);
					nintent.putExtra("STATION", st);
					startActivity(nintent);
				}
				else
				{
					MainActivity.playFromNotification=true;
					// Plays GlobalParameter.currentStation, not the station from the extra; that
					// one is only passed on to MainActivity.
					MainActivity.mThis.playAAC(GlobalParameter.currentStation.getUrl());
					Intent nintent = new Intent(this, MainActivity.class);
					nintent.putExtra("STATION", st);
					startActivity(nintent);
				}

			}
			catch (Exception e)
			{
			}

			finish();
		}
	}
}
