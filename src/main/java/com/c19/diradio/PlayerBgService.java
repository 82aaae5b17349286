package com.c19.diradio;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.c19.diradio.serialize.Station;
import com.c19.util.CacheEngine;
import com.c19.util.NotificationUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that reposts the playback notification on a timer and runs the sleep timer.
 */
public class PlayerBgService extends Service implements TidurTimerAction {
    public static final String className = "[DIRadio] "+ PlayerBgService.class.getName();
    public static  PlayerBgService mThis;
    private Station station;
    public static boolean isFirst = true;
    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the static mThis, which is set only in onStartCommand. Binding before any start
         * gives null or an earlier instance.
         */
        public PlayerBgService getService() {
            // Return this instance of LocalService so clients can call public methods

            return mThis;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("PLAYERBGSERVICE", "PlayerBGService ONBIND");
        return mLocalBinder;
    }

    @Override
    public void onStop(int mode) {
        // Ends the whole process, stopping playback and every activity with it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onTick(int mode) {

    }

    // This is the object that receives interactions from clients.
    public final IBinder mLocalBinder = new LocalBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mThis = this;

        // Each start replaces the screen on/off receiver held in the static screenReceiver, unregistering
        // the one before; onDestroy unregisters the one held there.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e){
        }
        screenReceiver = new SCBroadcaster();
        isFirst = true;
        registerReceiver(screenReceiver, filter);
        startTimer();
        // The sleep timer runs only when the screen was on and SLEEP_TIME is positive. An existing
        // timer is stopped and replaced, so only one counts down.
        if (SCBroadcaster.wasScreenOn&&(GlobalParameter.SLEEP_TIME>0)){
            if (mTidurTimer!=null) {
                mTidurTimer.stoptimertask();
                mTidurTimer = new TidurTimer(this);
                mTidurTimer.startTimer();
            }
            else {
                mTidurTimer = new TidurTimer(this);
                mTidurTimer.startTimer();
            }
        }
        // The sleep timer that SCBroadcaster and SettingsActivity stop through MainActivity.
        MainActivity.mTidurTimer = mTidurTimer;

        // After the system kills the service it recreates it and may call this with a null intent;
        // the intent is not read here.
        return START_STICKY;
    }

    private NotificationManager alarmNotificationManager;

    @Override
    public void onDestroy() {
        if (mTidurTimer!=null){
            mTidurTimer.stoptimertask();
            mTidurTimer = null;
        }
        stoptimertask();
        try {
            // Failures are ignored, for example when no receiver was registered.
            unregisterReceiver(screenReceiver);
        } catch (Exception e){

        }
        CacheEngine.saveNotifService(false);
        super.onDestroy();
    }

    private void cancelNotification(){
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(191919);
    }

    public static BroadcastReceiver screenReceiver ;

    public static Timer timer;
    public static TimerTask timerTask;

    /**
     * it starts the timer, stopping one already running: first run after 1 second, then every
     * 3 seconds
     */
    public void startTimer(){
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // First run after 1000 ms, then every 3000 ms, on the Timer's own thread.
        timer.schedule(timerTask, 1000, 3000);
    }

    /**
     * it stops the timer
     */
    public  void stoptimertask() {
        //stop the timer, if it's not already null
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public static int counterNotif = 0;

    public void sendNotif(){
        // Needs MainActivity.mThis to be non-null. The broadcast goes to MyNotification, and any
        // failure is dropped.
        if (NotificationUtils.isNotificationEnabled(MainActivity.mThis)) {
            try {
                Intent myIntent = new Intent(MainActivity.mThis, MyNotification.class);
                myIntent.putExtra("STATION", GlobalParameter.currentStation);
                this.sendBroadcast(myIntent);
            } catch (Exception e) {

            }

        }
    }
    public static TidurTimer mTidurTimer;
    /**
     * it initializes the timer and it sets what to do every 3 seconds
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {
                // While playing, the notification is reposted at most three times (counter values
                // 0, 1 and 2) after each play start, which resets counterNotif. After that, or
                // when not playing, each tick stores the current time.
                if (CacheEngine.isPlaying()&&counterNotif <=2) {
                    isFirst = false;
                    cancelNotification();
                    sendNotif();
                    counterNotif++;
                } else CacheEngine.saveTimerTask(System.currentTimeMillis());

                Log.d("NOTIF", "DETIK");
            }


        };
    }


}
