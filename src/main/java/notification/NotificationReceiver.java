/*
 * Static holder of the app's single notification channel id and of its registration; the class
 * cannot be instantiated.
 */
package notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import mnm.lite.lingoquiz.R;

/**
 * Owner of the app's notification channel.
 */
public final class NotificationReceiver {

    /**
     * Notifications are posted to a channel by this id; changing it would register a new channel
     * and leave the old one listed in the system settings.
     */
    public static final String CHANNEL_ID = "lingoquiz";

    private NotificationReceiver() {
    }

    /**
     * Registers the channel once; registering an existing channel again only updates its name.
     */
    public static void createNotificationChannel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel name comes from the app_name string, so registering again picks up the name
        // in the current locale.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
    }
}
