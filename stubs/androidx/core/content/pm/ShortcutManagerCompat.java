// Stand-in for androidx.core's ShortcutManagerCompat (an AAR, on no Maven class path): hands each call on to
// the framework ShortcutManager.
package androidx.core.content.pm;

import android.content.Context;
import android.content.IntentSender;
import android.content.pm.ShortcutManager;
import android.util.Log;

public class ShortcutManagerCompat {
    private static final String TAG = "ShortcutManagerCompat";

    /**
     * Asks the framework ShortcutManager on any API level; androidx checks launchers itself below
     * Android 8.0.
     */
    public static boolean isRequestPinShortcutSupported(Context context) {
        boolean supported = context.getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();
        Log.i(TAG, "isRequestPinShortcutSupported " + supported);
        return supported;
    }

    public static boolean requestPinShortcut(Context context, ShortcutInfoCompat shortcut, IntentSender callback) {
        boolean requested = context.getSystemService(ShortcutManager.class)
                .requestPinShortcut(shortcut.mShortcutInfo, callback);
        Log.i(TAG, "requestPinShortcut " + shortcut.mShortcutInfo.getId() + " " + requested);
        return requested;
    }
}
