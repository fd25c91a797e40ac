/*
 * onCreate starts FCM, Firebase and SDKManager. The activity then forwards each lifecycle,
 * new-intent, activity-result and permission event to SDKManager, and turns every EventListener
 * callback into a Lua call through callLua. The ANR monitor and the UMP ConsentInformation are
 * created in onCreate, and the hooks further down use them, so those hooks need onCreate to have
 * run. Deep-link data is passed on both at launch and with each new intent.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.jalrotor.sdkbase.EventListener;
import com.jalrotor.sdkbase.R;
import com.jalrotor.sdkbase.SDKManager;

import java.util.ArrayList;

import org.cocos2dx.fcm.FCMRegistrar;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.plugin.FirebaseWrapper;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity. It starts the SDKs and hands each SDKManager answer to the game: on the
 * GL thread, the Lua callback gets one JSON object of the answer's arguments keyed by name.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    private ANRMonitor anrMonitor;
    private ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FCMRegistrar.getInstance().init(this);
        FirebaseWrapper.onCreate(this);
        // listener is an instance field, so it is already set by the constructor before onCreate
        // uses it.
        SDKManager.init(this, R.array.account_pay_sdks, R.array.pay_sdks, R.array.account_sdks,
                R.array.ad_sdks, listener);
        // getData is null when the launching intent carries no URI; processDeeplinkData receives
        // it as it is.
        SDKManager.processDeeplinkData(getIntent().getData());
        anrMonitor = new ANRMonitor();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // false marks a fresh start; onRestart reports true when the activity returns from the
        // background.
        SDKManager.onGameLaunchStatus(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in getLaunchPath, see this intent
        // instead of the launch one.
        setIntent(intent);
        SDKManager.onNewIntent(intent);
        SDKManager.processDeeplinkData(intent.getData());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKManager.onGameLaunchStatus(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.onActivityResult(requestCode, resultCode, data);
        // Every result reaches both SDKManager and PluginWrapper; nothing here filters by
        // requestCode.
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Calls the Lua function with the named values as one JSON object; null values are left out.
     * The function is released after the call when release is true.
     */
    private static void callLua(final int luaCallback, final boolean release, Object... namesAndValues) {
        final JSONObject json = new JSONObject();
        try {
            // Arguments alternate name then value, so names sit at even indexes. For example
            // ("errCode", 0, "id", null) gives {"errCode":0}, because JSONObject.put with a null
            // value removes the key.
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A failed put is only printed, and the fields already put are still sent.
            e.printStackTrace();
        }
        // Lua runs on the GL thread, so the call is queued there. The JSON is fully built on the
        // caller's thread before that and is only read inside.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, json.toString());
                // Release comes after the call, so the function is freed only once this answer has
                // been delivered.
                if (release) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
                }
            }
        });
    }

    private final EventListener listener = new EventListener() {
        @Override
        public void onLogin(int sdkType, int errCode, String id, String name, String token,
                            String icon, String email, JSONObject data, int param) {
            // param is the Lua function id, as it is in every callback below.
            callLua(param, true, "sdkType", sdkType, "errCode", errCode, "id", id, "name", name,
                    "token", token, "icon", icon, "email", email, "data", data);
        }

        @Override
        public void onLogout(int sdkType, int errCode, JSONObject data, int param) {
            callLua(param, true, "sdkType", sdkType, "errCode", errCode, "data", data);
        }

        @Override
        public void onPurchase(int sdkType, int errCode, String productId, String orderId,
                               String payload, String token, JSONObject data, int param) {
            callLua(param, true, "sdkType", sdkType, "errCode", errCode, "productId", productId,
                    "orderId", orderId, "payload", payload, "token", token, "data", data);
        }

        @Override
        public void onUndeliveredOrder(int sdkType, int errCode, String productId, String orderId,
                                       String payload, String token, JSONObject data, int param) {
            // Each undelivered order comes with errCode 0; the end marker releases the callback.
            callLua(param, errCode != 0, "sdkType", sdkType, "errCode", errCode, "productId", productId,
                    "orderId", orderId, "payload", payload, "token", token, "data", data);
        }

        @Override
        public void onQuerySkuDetails(int sdkType, int errCode, JSONArray data, int param) {
            callLua(param, true, "sdkType", sdkType, "errCode", errCode, "data", data);
        }

        @Override
        public void onGetNotificationSound(String path, int luaCallback) {
            callLua(luaCallback, true, "path", path);
        }

        @Override
        public void onGameLaunchStatus(final boolean launchFromBackground) {
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // There is no callback id here, so the global Lua function named
                    // onGameLaunchStatus gets "true" or "false" as its string.
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onGameLaunchStatus",
                            String.valueOf(launchFromBackground));
                }
            });
        }

        @Override
        public void onGetStorageStats(long cacheBytes, long dataBytes, long appBytes, int param) {
            callLua(param, true, "cacheBytes", cacheBytes, "dataBytes", dataBytes, "appBytes", appBytes);
        }

        @Override
        public void onCheckNotificationPermission(boolean isEnabled, int param) {
            callLua(param, true, "isEnabled", isEnabled);
        }

        @Override
        public void onRequestNotificationPermission(boolean isEnabled, int param) {
            callLua(param, true, "isEnabled", isEnabled);
        }

        @Override
        public void onAdEvent(int sdkType, int eventCode, JSONObject data, int param) {
            // MemoryMonitor gets each event code before the Lua call is queued.
            MemoryMonitor.updateADState(eventCode);
            // The ad-event callback hears every ad event, so it is never released.
            callLua(param, false, "sdkType", sdkType, "eventCode", eventCode, "data", data);
        }

        @Override
        public void onCreateShortCut(boolean isSuccessfull, int param) {
            callLua(param, true, "isSuccessfull", isSuccessfull);
        }
    };

    // -------------------------------------------------------------------------
    // Hooks that BoleJavaUtil and CustomCrashHandler reach through Cocos2dxActivity
    // -------------------------------------------------------------------------

    @Override
    public void startDetectCPUThread() {
        anrMonitor.start();
    }

    @Override
    public void stopANRMonitor() {
        anrMonitor.stop();
    }

    @Override
    public void printRasterMessage() {
        anrMonitor.printPolyMessageData();
    }

    /**
     * confirmRealAnr runs before the current content is read, so the returned string reflects that
     * check.
     */
    @Override
    public String getANRCurString() {
        anrMonitor.confirmRealAnr();
        return anrMonitor.mCurANRContent;
    }

    @Override
    public ArrayList<String> getANRPastString() {
        // This returns the monitor's own list, not a copy, so a caller's changes reach the
        // monitor; the same holds for getANRPendString.
        return anrMonitor.mPastANRContent;
    }

    @Override
    public ArrayList<String> getANRPendString() {
        return anrMonitor.mPendANRContent;
    }

    @Override
    public int getLaunchPath() {
        // Returns 0 when the current intent has no jwLaunch extra. After onNewIntent, it reads the
        // newest intent.
        return getIntent().getIntExtra("jwLaunch", 0);
    }

    /**
     * The form-dismiss, privacy-options and update-failure paths all share this listener. A null
     * error means no error and is not logged.
     */
    private final ConsentForm.OnConsentFormDismissedListener logFormError = new ConsentForm.OnConsentFormDismissedListener() {
        @Override
        public void onConsentFormDismissed(FormError formError) {
            if (formError != null) {
                Log.w(TAG, "consent form error " + formError.getErrorCode() + ": " + formError.getMessage());
            }
        }
    };

    @Override
    public void googleCMPStart() {
        // The request uses default parameters. After a successful update, UMP loads and shows the
        // form only if it requires one; a failed update is logged the same way a form error is.
        consentInformation.requestConsentInfoUpdate(this, new ConsentRequestParameters.Builder().build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(AppActivity.this, logFormError);
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        logFormError.onConsentFormDismissed(formError);
                    }
                });
    }

    @Override
    public void googleCMPOptions() {
        // Errors from the privacy options form are only logged.
        UserMessagingPlatform.showPrivacyOptionsForm(this, logFormError);
    }

    @Override
    public boolean isGoogleCMPPrivacyOptionsRequired() {
        // Returns true only for REQUIRED; every other status gives false.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    @Override
    public boolean googleCMPCanRequestAds() {
        // Reads the consent state kept by ConsentInformation, which googleCMPStart refreshes.
        return consentInformation.canRequestAds();
    }
}
