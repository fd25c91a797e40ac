// Stand-in for androidx.core's ActivityCompat (an AAR, on no Maven class path): hands the permission request
// on to the framework Activity.
package androidx.core.app;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class ActivityCompat {
    private static final String TAG = "ActivityCompat";

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        Log.i(TAG, "requestPermissions " + Arrays.toString(permissions) + " " + requestCode);
        activity.requestPermissions(permissions, requestCode);
    }
}
