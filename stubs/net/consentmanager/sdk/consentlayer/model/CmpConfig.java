// Stand-in for consentmanager's CmpConfig (a Kotlin object, reached from Java as CmpConfig.INSTANCE): holds the
// consent layer's settings.
package net.consentmanager.sdk.consentlayer.model;

import android.util.Log;

public final class CmpConfig {
    private static final String TAG = "CmpConfig";

    public static final CmpConfig INSTANCE = new CmpConfig();

    String id;
    String domain;
    String appName;
    String language;
    int timeout;

    private CmpConfig() {
    }

    public void setId(String id) {
        Log.i(TAG, "setId " + id);
        this.id = id;
    }

    public void setDomain(String domain) {
        Log.i(TAG, "setDomain " + domain);
        this.domain = domain;
    }

    public void setAppName(String appName) {
        Log.i(TAG, "setAppName " + appName);
        this.appName = appName;
    }

    public void setLanguage(String language) {
        Log.i(TAG, "setLanguage " + language);
        this.language = language;
    }

    public void setTimeout(int timeout) {
        Log.i(TAG, "setTimeout " + timeout);
        this.timeout = timeout;
    }
}
