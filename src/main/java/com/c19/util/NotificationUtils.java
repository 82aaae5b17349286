package com.c19.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationUtils {

    /**
     * Whether the system lets this app post notifications (the user can block them in the
     * settings).
     */
    public static boolean isNotificationEnabled(Context ctx) {
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }
}
