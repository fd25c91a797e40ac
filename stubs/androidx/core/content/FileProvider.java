// Stand-in for androidx.core's FileProvider (an AAR, on no Maven class path): makes the
// content://<authority>/<file path> Uri for a file.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class FileProvider {
    private static final String TAG = "FileProvider";

    public static Uri getUriForFile(Context context, String authority, File file) {
        Uri uri = new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
        Log.i(TAG, "getUriForFile " + file + " -> " + uri);
        return uri;
    }
}
