/*
 * Turns an alarm broadcast into a posted notification: the "notification_id" extra picks both the
 * notification slot and the channel name, the "message" extra becomes the text, and the app name
 * is the title. Tapping the notification reopens AppActivity and dismisses it.
 */
package jp.co.fenvetix.sumikkogurashi.sumisumi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Receives the alarm that AppActivity.showLocalNotification set, and posts its "message" under its
 * "notification_id" on the channel that the id names ("channel_1", "channel_3"). Tapping the
 * notification opens AppActivity.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // A missing id falls back to 0, which gives channel "channel_0" and notification slot 0.
        int id = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        Log.d("LocalNotification", "onReceive: id=" + id);

        Intent launchIntent = new Intent(context, AppActivity.class);
        // The id serves as request code, so each notification id gets its own PendingIntent;
        // FLAG_IMMUTABLE is required for apps targeting Android 12 or later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context, "channel_" + id)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same id replaces the earlier notification rather than adding a
        // second one.
        notificationManager.notify(id, notification);
    }
}
