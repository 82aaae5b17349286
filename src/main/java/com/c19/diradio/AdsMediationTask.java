/*
 * Drives periodic ad refreshes: startTimer schedules a task that fires first after 5 seconds and
 * then every MainActivity.periodeAdsRefresh milliseconds, passing the next MainActivity.mAds entry
 * to the callback given at construction.
 */
package com.c19.diradio;

import java.util.Timer;
import java.util.TimerTask;

public class AdsMediationTask
{
	public static Timer timer;
	public static TimerTask timerTask;

	public static boolean fbOk;
	public static boolean admobOk;

	public static boolean ifbOk;
	public static boolean iadmobOk;

	/**
	 * Static, so the rotation position survives stopping and restarting the timer; with three
	 * entries the calls receive mAds[0], mAds[1], mAds[2], then mAds[0] again.
	 */
	public static int mode=0;

	public static boolean mmediaEna=false;

	public AdsMediationAction mMediation;

	public AdsMediationTask(AdsMediationAction mediation)
	{
		mMediation=mediation;
	}

	public void startTimer()
	{
		timer = new Timer();

		initializeTimerTask();

		timer.schedule(timerTask, 5000, MainActivity.periodeAdsRefresh);
	}

	public void stoptimertask()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public void initializeTimerTask()
	{
		// cycles through the configured ad providers on each tick
		timerTask = new TimerTask()
		{
			public void run()
			{
				mMediation.adsRefresh(MainActivity.mAds[mode]);
				mode++;
				if(mode >= MainActivity.mAds.length)
				{
					mode=0;
				}
			}
		};
	}

}
