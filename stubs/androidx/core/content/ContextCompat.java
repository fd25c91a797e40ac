// Stand-in for androidx.core's ContextCompat (an AAR, on no Maven class path): hands the permission check on
// to the framework Context.
package androidx.core.content;

import android.content.Context;
import android.util.Log;

public class ContextCompat {
    private static final String TAG = "ContextCompat";

    public static int checkSelfPermission(Context context, String permission) {
        int result = context.checkSelfPermission(permission);
        Log.i(TAG, "checkSelfPermission " + permission + " " + result);
        return result;
    }
}
