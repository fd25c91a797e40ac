// Stand-in for androidx.core's NotificationManagerCompat (an AAR, on no Maven class path): hands each call on
// to the framework NotificationManager.
package androidx.core.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

public class NotificationManagerCompat {
    private static final String TAG = "NotificationManagerCompat";

    private final NotificationManager mManager;

    private NotificationManagerCompat(NotificationManager manager) {
        mManager = manager;
    }

    public static NotificationManagerCompat from(Context context) {
        return new NotificationManagerCompat((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public boolean areNotificationsEnabled() {
        boolean enabled = mManager.areNotificationsEnabled();
        Log.i(TAG, "areNotificationsEnabled " + enabled);
        return enabled;
    }

    /**
     * Calls the framework on any API level, where androidx skips the call below Android 8.0.
     */
    public void createNotificationChannel(NotificationChannel channel) {
        Log.i(TAG, "createNotificationChannel " + channel.getId());
        mManager.createNotificationChannel(channel);
    }

    public void deleteNotificationChannel(String channelId) {
        Log.i(TAG, "deleteNotificationChannel " + channelId);
        mManager.deleteNotificationChannel(channelId);
    }
}
