/*
 * Passes the alarm's title and message extras to BoleNotification.showNotification, with an empty
 * string and null as its last two arguments.
 */
package org.cocos2dx.bole.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// The alarm BoleNotification.addNotification schedules: shows its title and message.
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BoleNotification.showNotification(context, intent.getStringExtra("title"),
                intent.getStringExtra("message"), "", null);
    }
}
