/*
 * Cancels a pending MainActivity sleep timer when the screen turns back on; screen-off broadcasts
 * are received but do nothing.
 */
package com.c19.diradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class SCBroadcaster extends BroadcastReceiver {

    public static boolean wasScreenOn = true;
    PowerManager pm;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

            // The reference is cleared after stopping, so a second screen-on finds null and skips
            // the stop.
            if (MainActivity.mTidurTimer!=null) {
                MainActivity.mTidurTimer.stoptimertask();
                MainActivity.mTidurTimer = null;
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

        }
    }
}
