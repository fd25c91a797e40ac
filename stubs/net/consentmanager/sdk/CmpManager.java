// Stand-in for consentmanager's CmpManager (no consent server or UI here): the consent layer opens and the user
// grants the purposes of the setting consent.purposes ("c51,s2", none when absent) and closes it at once, on the
// main looper; consent is answered from the purposes held (those granted, and any a test grants).
package net.consentmanager.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

import net.consentmanager.sdk.common.callbacks.OnCloseCallback;
import net.consentmanager.sdk.common.callbacks.OnOpenCallback;
import net.consentmanager.sdk.consentlayer.model.CmpConfig;

public class CmpManager {
    private static final String TAG = "CmpManager";

    static final Set<String> sPurposeConsents = new HashSet<>();
    private static final Set<String> sUserGrants = new HashSet<>();

    static {
        for (String purpose : System.getProperty("consent.purposes", "").split(",")) {
            if (!purpose.isBlank()) {
                sUserGrants.add(purpose.trim());
            }
        }
    }

    private final OnOpenCallback mOpenCallback;
    private final OnCloseCallback mCloseCallback;

    private CmpManager(OnOpenCallback openCallback, OnCloseCallback closeCallback) {
        mOpenCallback = openCallback;
        mCloseCallback = closeCallback;
    }

    public static CmpManager createInstance(Context context, CmpConfig config, OnOpenCallback openCallback,
            OnCloseCallback closeCallback) {
        Log.i(TAG, "createInstance");
        return new CmpManager(openCallback, closeCallback);
    }

    public void openConsentLayer(Context context) {
        Log.i(TAG, "openConsentLayer");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(mOpenCallback::onConsentLayerOpened);
        handler.post(() -> {
            sPurposeConsents.addAll(sUserGrants);
            mCloseCallback.onConsentLayerClosed();
        });
    }

    public boolean hasPurposeConsent(String purposeId) {
        boolean consent = sPurposeConsents.contains(purposeId);
        Log.i(TAG, "hasPurposeConsent " + purposeId + " " + consent);
        return consent;
    }
}
