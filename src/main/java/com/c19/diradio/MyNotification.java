/*
 * Builds and posts the playback notification when a broadcast carrying a Station arrives.
 * onReceive stores the station and context in fields, and sendNotification then reads them. It
 * picks a layout from the current play state, points the play/stop button and the notification
 * body at activities, and posts under a fixed id. The same id is cancelled first and is also
 * passed to startForeground on the radio service when one exists, so each post replaces the one
 * before instead of stacking.
 */
package com.c19.diradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.c19.diradio.serialize.Station;
import com.c19.util.CacheEngine;

public class MyNotification extends BroadcastReceiver {
    private NotificationManager notificationManager;
    private Context mContext;
    private Station station;
    @Override
    public void onReceive(Context context, Intent intent) {
        /**This is where you create the intent to show the notification*/
        Log.d("ME", "Notification started");
        // Without a STATION extra the cast gives null and nothing is posted. Both fields must be
        // set before sendNotification runs, because it reads them instead of taking parameters.
        station  = (Station)intent.getExtras().get("STATION");
        if (station!=null){
            String msg = "Listening " + station.getCaption();
            mContext = context;
            sendNotification(msg);
        }
    }



    /**
     * Creates notification and shows it in the Status bar. If id of
     * the notification(id) is already used, older notification with same id
     * is cancelled.
     */
    private void sendNotification(String msg) {
        Log.d("PlayerBgService", "Preparing to send notification...: " + msg);
        String judul = msg;
        notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);

        // The default layout is for the playing state. When not playing it is swapped for the play
        // layout and the activity is told MODE "1", otherwise MODE "0", so the button's target
        // knows which action the tap means.
        Intent dismissIntent = new Intent(mContext, DismissActivity.class);
        dismissIntent.putExtra("STATION",station);
        if (!CacheEngine.isPlaying()){
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.custom_notification_play);
            Log.d("DISMISS", "NOTIFY MODE SET 1");
            dismissIntent.putExtra("MODE","1");
        } else {
            dismissIntent.putExtra("MODE","0");
            Log.d("DISMISS", "NOTIFY MODE SET 0");
        }

        remoteViews.setTextViewText(R.id.title, judul);
        Intent mainIntent = new Intent(mContext, MainActivity.class);
        mainIntent.putExtra("STATION",station);

        // Updated, so they carry the station of this notification, not of the first one posted.
        PendingIntent dismissPendingIntent = PendingIntent.getActivity(mContext, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                mContext)
                .setContentTitle("DIRadio")
                .setSmallIcon(R.drawable.ic_notif)
                .setAutoCancel(true)
                .setContent(remoteViews)
                .setContentText(msg);;

        Notification notification = notificationBuilder.getNotification();
        notification.flags |= 0x8000012;
        notificationBuilder.setContentIntent(contentIntent);
        remoteViews.setOnClickPendingIntent(R.id.playstop, dismissPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.notiflayout, contentIntent);

        try {
            // Cancelling first means a repost under 191919 fully replaces the old notification; a
            // failed cancel is ignored so the notify call still runs.
            notificationManager.cancel(191919);
        } catch (Exception e){

        }
        notificationManager.notify(191919, notificationBuilder.build());
        // Skipped when the radio service is absent; otherwise the service is made foreground with
        // the same id as the notification just posted.
        if (MainActivity.mRadioManager.getRadioService()!=null) {
            MainActivity.mRadioManager.getRadioService().startForeground(191919, notification);
        }
        Log.d("PlayBgService", "Notification sent.");
    }

}
