/*
 * Stores the referrer extra in a private preferences file. The file name and key are public
 * constants, so any reader must use the same two constants.
 */
package org.cocos2dx.bole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

// Keeps the install referrer that the store broadcasts (com.android.vending.INSTALL_REFERRER);
// BoleJavaUtil.getReferrer reads it back.
public class ReferrerReceiver extends BroadcastReceiver {
    public static final String preferences = "referrer_preferences";
    public static final String sharedKey = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("ReferrerReceiver", "referrer = " + referrer);
        // A broadcast without a referrer leaves any stored value in place; a new referrer
        // overwrites it.
        if (referrer != null) {
            context.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit()
                    .putString(sharedKey, referrer).apply();
        }
    }
}
