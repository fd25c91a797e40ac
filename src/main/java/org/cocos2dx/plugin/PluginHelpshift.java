/*
 * Bridges game-side calls to the Helpshift support SDK. JSON arguments, or JSON strings parsed
 * into them, become option maps for Helpshift conversation and FAQ screens, alongside login,
 * breadcrumb, push and language calls. The static initHelpshift is the only method here that
 * installs the SDK. Every screen opens on the Activity that the most recent constructor call saved
 * in the static mContext. parseApiConfig turns "meta_data" and "tags" into the option map that
 * most screens take, while showFAQSection uses parseConfigDictionary on a nested object instead.
 * The ads and lifecycle interface methods do nothing.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.Helpshift;
import com.helpshift.UnsupportedOSVersionException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PluginHelpshift
 */
public class PluginHelpshift implements InterfaceAds, PluginListener {

    /**
     * TAG
     */
    protected static String TAG = "PluginHelpshift";

    /**
     * mContext
     */
    private static Activity mContext = null;

    /**
     * PluginHelpshift
     *
     * @param context Context
     */
    public PluginHelpshift(Context context) {
        Log.i(TAG, "creator helpshift");

        // The cast requires the context to be an Activity; because the field is static, a later
        // instance replaces the Activity that every instance uses.
        mContext = (Activity) context;
    }

    /**
     * InitHelpshift
     *
     * @param application Application
     * @param apikey      String
     * @param domain      String
     * @param appid      String
     */
    public static void initHelpshift(Application application, String apikey, String domain, String appid) {

        // The SDK is installed with a portrait screen orientation and in-app notifications
        // enabled; on an unsupported OS version, the exception is printed and the install is
        // skipped without any other signal.
        Map<String, Object> option = new HashMap<String, Object>();
        option.put("screenOrientation", Configuration.ORIENTATION_PORTRAIT);
        option.put("enableInAppNotification", true);
        try {
            Helpshift.install(application, appid, domain, option);
        } catch (UnsupportedOSVersionException e) {
            e.printStackTrace();
        }
    }

    /**
     * initHelpshift
     *
     * @param info JSONObject
     */
    public void initHelpshift(final JSONObject info) {
    }

    public void showConversation(String params) {
        try {
            // Invalid JSON falls back to a null config, which parseApiConfig turns into an empty
            // option map, so the conversation still opens.
            showConversation(new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
            showConversation((JSONObject) null);
        }

    }
    /**
     * showConversation
     *
     * @param config JSONObject
     */
    private void showConversation(JSONObject config) {
        Log.i(TAG, " showConversation " + config);
        Helpshift.showConversation(mContext, parseApiConfig (config));
    }

    public HashMap parseConfigDictionary (JSONObject jsonConfig) {
        // Copies each top-level key and value as-is, so nested objects and arrays stay JSON types;
        // a JSONException partway through keeps the entries copied so far.
        HashMap configDictionary = new HashMap();

        Iterator<String> iter = jsonConfig.keys();
        try {
            while (iter.hasNext()) {
                String key = iter.next();
                configDictionary.put(key, jsonConfig.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, " parseconfig is: " + configDictionary);
        return configDictionary;
    }

    public void showFAQSection(final JSONObject info) {
        Log.d(TAG, "showFAQSection - sectionPublishId : " + info);
        try {
            // Param1 holds the section publish id and Param2 a nested option object; if either is
            // missing, the exception is printed and no section is shown.
            String sectionId = info.getString("Param1");

            Log.i(TAG, " showConversation " + info);
            JSONObject jsonConfi = info.getJSONObject("Param2");
            HashMap config = parseConfigDictionary(jsonConfi) ;

            Helpshift.showFAQSection(mContext, sectionId, config);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showSingleFAQ(String params) {
        try {
            showSingleFAQ(new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void showSingleFAQ(JSONObject info) {
        String publishId = null;
        // A missing or empty publish_id opens nothing; the same object also supplies meta_data and
        // tags for the options.
        if (info.has("publish_id")) {
            publishId = info.optString("publish_id", "");
        }
        if (!TextUtils.isEmpty(publishId)) {
            Helpshift.showSingleFAQ(mContext, publishId, parseApiConfig (info));
        }
    }

    public void showFAQs(String params) {
        try {
            // As in showConversation, unparsable JSON still opens the FAQs, with an empty option
            // map.
            showFAQs(new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
            showFAQs((JSONObject) null);
        }

    }

    /**
     * Builds Helpshift options from two optional keys and leaves out all others. A "meta_data"
     * object becomes a string map under "customMetadata", and a "tags" array becomes a String
     * array under "tags". For example, {"tags":["vip","android"]} yields {tags=[vip, android]},
     * and a null config yields an empty map.
     */
    private Map<String, Object> parseApiConfig( JSONObject config) {
        Map<String, Object> configMap = new HashMap<>();
        if (config != null) {
            if (config != null) {
                if (config.has("meta_data")) {
                    Map<String, String> customMetaData = new HashMap<String, String>();
                    try {
                        Object value = config.get("meta_data");
                        // A meta_data value that is not a JSON object still stores an empty map
                        // under customMetadata, and an entry that fails to read keeps the entries
                        // read before it.
                        if (value instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) value;
                            Iterator<String> keys = jsonObject.keys();
                            while(keys.hasNext()) {
                                String key1 = keys.next();
                                String value1 = jsonObject.getString(key1);
                                customMetaData.put(key1, value1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    configMap.put("customMetadata", customMetaData);
                }

                if (config.has("tags")) {
                    String[] tagsValue = null;
                    try {
                        // If "tags" is not an array, null is stored under "tags"; if one element
                        // fails to read, that slot and every later slot stay null.
                        JSONArray values = config.getJSONArray("tags");
                        tagsValue = new String[values.length()];
                        for (int i = 0; i < values.length(); i++) {
                            tagsValue[i] = values.getString(i); // add string to array
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    configMap.put("tags", tagsValue);
                }
            }
        }
        return  configMap;
    }

    public void showFAQs(final JSONObject info) {
        Log.d(TAG, "showFAQs - config : " + info);
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other Helpshift screens here, this one opens from the main thread,
                // and info is parsed there.
                Helpshift.showFAQs(mContext, parseApiConfig( info));
            }
        });
    }

    public void login(JSONObject info) {
        try {
            String user_id = info.getString("Param1");
            String name_my = info.getString("Param2");
            String email_my = info.getString("Param3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logout() {
        Helpshift.logout();
    }

    public void setUserIdentifier(String identifier) {
        Map<String, String> option = new HashMap<>();
        // Logs in with an identity map that holds only a userId entry.
        option.put("userId", identifier);
        Helpshift.login(option);
    }

    public void setNameAndEmail(JSONObject info) {
    }

    public void registerDeviceToken(final String deviceToken) {

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    public void leaveBreadCrumb(String itemName) {
        Helpshift.leaveBreadCrumb(itemName);
    }

    public void clearBreadCrumbs() {
        Helpshift.clearBreadCrumbs();
    }


    public void handlePush(JSONObject info) {
        Map data = new HashMap<String, String>();
        Log.d(TAG, "handlePush - notification : " + info);
        Iterator<String> iter = info.keys();
        try {
            while (iter.hasNext()) {
                String key = iter.next();
                // Each value is read as a string; if one fails, the push is still handed over with
                // the entries read before it.
                data.put(key, info.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Helpshift.handlePush(data);
    }

    public void setSDKLanguage(String language) {
        Helpshift.setLanguage(language);
    }

    public int getNotificationCount(boolean isAsync) {
        // Always returns -1, whatever isAsync is.
        return -1;
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    }

    @Override
    public void showAds(Hashtable<String, String> info, int pos) {
    }

    @Override
    public void queryPoints() {
    }

    @Override
    public void spendPoints(int points) {
    }

    @Override
    public void hideAds(Hashtable<String, String> info) {
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public String getPluginVersion() {
        return null;
    }
}
