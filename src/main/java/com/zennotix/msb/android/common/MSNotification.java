/*
 * Wraps a Context to build notifications on one app channel. On API 26 and later the constructor
 * registers that channel with low importance and no badge, named from a string resource.
 * getNotification then returns a builder with title and small icon set. Below API 26 no channel is
 * made and getNotification returns null, so callers must check for null.
 */
package com.zennotix.msb.android.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.zennotix.msb.android.R;

public class MSNotification extends ContextWrapper {
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_GENERAL_ID = "mobile suica channel";

    public MSNotification(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelGeneral = getResources().getString(R.string.notification_channel_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_GENERAL_ID,
                    channelGeneral,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    public Notification.Builder getNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder must use the same channel ID that the constructor registered.
            builder = new Notification.Builder(this, CHANNEL_GENERAL_ID);
            builder.setContentTitle(getResources().getString(R.string.notification_title))
                    .setSmallIcon(R.drawable.notification_icon);
        }
        return builder;
    }
}
