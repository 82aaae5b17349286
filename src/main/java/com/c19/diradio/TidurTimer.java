/*
 * Counts seconds on a java.util.Timer and, once the count reaches timeout, cancels itself and
 * calls mAction.onStop(2).
 */
package com.c19.diradio;

import java.util.Timer;
import java.util.TimerTask;

public class TidurTimer {

    public static Timer timer;
    public static TimerTask timerTask;
    public static TidurTimerAction mAction;
    public static int timeout=60000;
    private static final String className = "[DIRadio] "+TidurTimer.class.getName();
    private int detik=0;

    public TidurTimer(TidurTimerAction aAct){
        if(GlobalParameter.SLEEP_TIME>0) {

            // Timeout is a tick count: a SLEEP_TIME of 5 gives 300 ticks, about 300 seconds at one
            // tick per second.
            timeout = GlobalParameter.SLEEP_TIME * 60;
            mAction = aAct;

        }
    }

    public void startTimer() {
        if(GlobalParameter.SLEEP_TIME!=0) {
            timer = new Timer();
            initializeTimerTask();
            // First tick after 100 ms, then one per second on the timer's own thread, so onStop is
            // called off the main thread.
            timer.schedule(timerTask, 100, 1000);
        }
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            if (timerTask != null) {
                timerTask.cancel();
            }

            timerTask = null;

        }
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask()
        {
            public void run()
            {
                detik++;

                MainActivity.mlog.i(className, "TIMERTASK TICKING "+ detik);
                // Stopping before the callback keeps onStop from being reached more than once.
                if (detik >= timeout) {

                    stoptimertask();

                    mAction.onStop(2);
                }
            }
        };

    }

}
