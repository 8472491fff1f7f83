/*
 * Posts and cancels status-bar notifications that open an activity when tapped.
 */
package qsbk.app.werewolf.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import qsbk.app.werewolf.R;

/**
 * Notification helper: one notification per id (a newer one with the same id replaces it), opening
 * the given intent when tapped.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "werewolf";

    public static void notification(Context context, Intent target, String title, String message, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 each notification needs a channel. Calling this again with the same
            // id does not add a second channel. Below 8, NotificationCompat ignores the channel
            // id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // FLAG_UPDATE_CURRENT puts the newest intent's extras into an existing matching
        // PendingIntent. FLAG_IMMUTABLE is added only from API 23, the level that defines it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        // notifyId doubles as the request code, so notifications with different ids keep separate
        // PendingIntents rather than sharing one.
        PendingIntent pending = PendingIntent.getActivity(context, notifyId, target, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pending)
                .setAutoCancel(true);
        // setAutoCancel removes the notification once it is tapped.
        manager.notify(notifyId, builder.build());
    }

    public static void cancel(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }
}
