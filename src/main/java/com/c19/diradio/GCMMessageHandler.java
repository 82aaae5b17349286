/*
 * Turns incoming GCM push messages into system notifications while the user's notification setting
 * is on. onMessageReceived reloads settings through loadSetting, parses the JSON under the
 * "message" key into a PushMessage and passes it to createNotification. createNotification builds
 * an intent to MainActivity that carries the message, picks the text to show by action id, and
 * posts the notification under a new id each time.
 */
package com.c19.diradio;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.c19.diradio.serialize.PushMessage;
import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class GCMMessageHandler extends GcmListenerService {
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    /**
     * Incremented after each notify, so within one service instance each notification gets its own
     * id and does not replace the previous one.
     */
    int countNotification = MESSAGE_NOTIFICATION_ID+32;
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Settings are read from SharedPreferences on every message, so a change in the settings
        // screen applies to the next push.
        loadSetting(this);
        Log.d("NOTIF ","Global notifon "+GlobalParameter.NOTIFON);
        if (!GlobalParameter.NOTIFON)
            return;

        // Both branches need the JSON keys AID, Msg, RCode, Title and Body. A missing key, bad
        // JSON or any exception thrown in createNotification drops the message, with a log line.
        if (from.startsWith("/topics/diradionews")) {
            String message = data.getString("message");
            try {
                JSONObject object = new JSONObject(message);
                String actionId = object.getString("AID");
                String pesan = object.getString("Msg");
                int reqcode = object.getInt("RCode");
                String title = object.getString("Title");
                String body = object.getString("Body");

                PushMessage pm = new PushMessage(actionId, reqcode, title, pesan, body);
                createNotification(getApplicationContext(), pm);

            } catch (Exception e) {
                Log.e("NOTIF ", "push message dropped", e);
            }
        } else {
            String message = data.getString("message");
            try {

                JSONObject object = new JSONObject(message);
                String actionId = object.getString("AID");
                String pesan = object.getString("Msg");
                int reqcode = object.getInt("RCode");
                String title = object.getString("Title");
                String body = object.getString("Body");

                PushMessage pm = new PushMessage(actionId, reqcode, title, pesan, body);

                createNotification(getApplicationContext(), pm);

            } catch (Exception e) {
                Log.e("NOTIF ", "push message dropped", e);
            }
        }
    }

    /**
     * Copies two values from the default SharedPreferences into static fields. The sleep time is
     * stored as a string; a missing value becomes 0, and a value that is not an integer makes
     * parseInt throw NumberFormatException. Notifications default to on.
     */
    public static void loadSetting(Context appContext) {
        SettingsActivity.sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext);
        GlobalParameter.SLEEP_TIME = Integer.parseInt(SettingsActivity.sharedPref.getString(SettingsActivity.KEY_PREF_SLEEP_TIME, "0"));

        GlobalParameter.NOTIFON = SettingsActivity.sharedPref.getBoolean(SettingsActivity.KEY_NOTIF,true);
    }

    private void createNotification(Context context, PushMessage pm) {


        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("NotificationMessage", pm);
        intent.putExtra("requestCode", pm.getRequestCode());
        intent.putExtra("resultCode", Activity.RESULT_OK);

        // SINGLE_TOP hands the intent through onNewIntent to a MainActivity already on top of the
        // stack, instead of starting another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MainActivity.lastPush = pm;

        // A request code taken from the clock and cut to int keeps each PendingIntent distinct, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's intent.
        int requestID = (int) System.currentTimeMillis();

        PendingIntent pIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Actions 92, 93 and 94 show the text after the first '|' in Msg; for example "x|Hello"
        // shows "Hello", and a Msg without a '|' shows whole. Action 95 shows Body, and others
        // show the whole Msg.
        String body = pm.getMessage();
        if (pm.getActionId().equals("92")) {
            int posseparator = pm.getMessage().indexOf("|");
            if (posseparator >= 0) pm.getMessage().substring(0, posseparator);
            body = pm.getMessage().substring(posseparator + 1);
        } else if (pm.getActionId().equals("93") ||
            pm.getActionId().equals("94") ) {

            int posseparator = pm.getMessage().indexOf("|");
            if (posseparator >= 0) pm.getMessage().substring(0, posseparator);
            body = pm.getMessage().substring(posseparator + 1);
        } else if (pm.getActionId().equals("95")) {

            int posseparator = pm.getMessage().indexOf("|");
            if (posseparator >= 0) pm.getMessage().substring(0, posseparator);
            int posseparator2 = pm.getMessage().lastIndexOf("|");
            body = pm.getmBody();
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notif)
                        .setContentTitle(pm.getTitle())
                        .setContentText(body).setContentIntent(pIntent);

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The pattern waits 500 ms and then vibrates for 500 ms; auto-cancel removes the
        // notification when it is tapped.
        mBuilder.setVibrate(new long[]{500, 500});
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(countNotification++, mBuilder.build());

    }
}
