/*
 * Shows a saved notification after the device boots. setBootNotification stores a title, message
 * and chance percentage in the default SharedPreferences. On BOOT_COMPLETED, onReceive reads them
 * back and, with that probability, shows them through BoleNotification, using the custom-layout
 * variant when the title is exactly "1".
 */
package org.cocos2dx.bole.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class BootReceiver extends BroadcastReceiver {
	public static final String TAG = "bole";

    final int NOTIFICATION_ID = 19870311;
    /**
     * Preference keys shared by setBootNotification and onReceive; both sides must use the same
     * strings.
     */
    static final String TITLE = "tile";
    static final String MESSAGE = "message";
	static final String CHANCE_PERCENT = "chancePercent";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
                String title = sf.getString(TITLE, "");
                String message = sf.getString(MESSAGE, "");
                int chancePercent =sf.getInt(CHANCE_PERCENT, 0);
                // The defaults are empty, so when nothing has been saved, or empty strings were
                // saved, no notification is shown.
                if (title.isEmpty() || message.isEmpty()) {
                    Log.i(TAG, "no notification.");
                    return;
                }
				// rand lies in [0,100) and the notification shows when rand ≤ chancePercent. For
				// example, 30 shows it about 30% of the time, 0 almost never, and 100 or more
				// always.
				double rand = Math.random()*100;
				if (rand > chancePercent){
					Log.i(TAG, "chancePercent is" + chancePercent);
					return;
				}
				// The push bundle is null here, and both methods return "failed" without posting
				// if the activity is visible.
				if (title != null && title.equals("1")){
					BoleNotification.showNotificationCustom(context, title, message, "", null);
				}
				else {
					BoleNotification.showNotification(context, title, message, "", null);
				}
            }
        } catch (Exception e) {
            Log.w(TAG, "failed in show Boot Notification");
        }      
    }

    /**
     * commit writes synchronously, so the values are stored before "success" is returned;
     * chancePercent is stored exactly as given.
     */
    static public String setBootNotification(final String title, final String message, int chancePercent) {
        try {
            Context context = Cocos2dxHelper.getActivity();
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sf.edit();
            editor.putString(TITLE, title);
            editor.putString(MESSAGE, message);
			editor.putInt(CHANCE_PERCENT, chancePercent);
            editor.commit();
            return "success";
        } catch (Exception e) {
            Log.w(TAG, "failed in setBootNofitcation");
            return "fail";
        }
    }

}
