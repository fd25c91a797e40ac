/*
 * Lets the game share an invite text through a system activity picker and reports the outcome back
 * through AdsWrapper.onAdsResult. invite stores the message fields on the instance and opens a
 * picker for apps that accept an ACTION_SEND with text/plain. onActivityResult receives the result
 * because the constructor registers the instance with PluginWrapper; it then fills the chosen
 * intent from those fields and launches it. A second invite before the picker returns overwrites
 * the fields that the pending result will use.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PluginInvite
 */
public class PluginInvite implements InterfaceAds, PluginListener {

    /**
     * TAG
     */
    protected static String TAG = "Invite";

    /**
     * invite_activity_pick_code
     */
    private static int invite_activity_pick_code = 187512;

    /**
     * invite_activity_final_code
     */
    private static int invite_activity_final_code = 187513;

    /**
     * mContext
     */
    private static Context mContext = null;

    /**
     * title
     */
    String title;

    /**
     * text
     */
    String text;

    /**
     * sub
     */
    String sub;

    /**
     * pic
     */
    String pic = null;

    /**
     * data
     */
    String data = "";

    /**
     * PluginInvite
     *
     * @param context Context
     */
    public PluginInvite(Context context) {
        Log.i(TAG, "creator");

        // mContext is static and is later cast to Activity to start the picker and the share, so
        // the context must be an Activity, and the newest instance's context is used by all
        // instances.
        mContext = context;
        // This registration routes activity results to onActivityResult below; without it, neither
        // the share nor any result report would follow the picker.
        PluginWrapper.addListener(this);
    }

    /**
     * invite
     *
     * @param params JSONObject
     */
    public void invite(JSONObject params) {
        // Fields are chosen by key count: with 3 keys, Param3 becomes the subject, pic becomes
        // null and data becomes "". A missing Param1 or Param2 skips the rest, and no picker
        // opens.
        try {
            title = params.getString("Param1");
            text = params.getString("Param2");
            // Keys are counted, not checked, so three keys without Param3 throw here and abort the
            // invite.
            if (params.length() > 2) {
                sub = params.getString("Param3");
            } else {
                sub = "";
            }
            if (params.length() > 3) {
                pic = params.getString("Param4");
            } else {
                pic = null;
            }
            if (params.length() > 4) {
                data = params.getString("Param5");
            } else {
                data = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String plain_type = "text/plain";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType(plain_type);
                PackageManager pm = mContext.getPackageManager();
                // If no installed app handles a text/plain share, the list is empty and nothing
                // opens, so no result is reported at all.
                List<ResolveInfo> intents = pm.queryIntentActivities(intent, 0);
                if (!intents.isEmpty()) {
                    List<Intent> targetShareIntentList = new ArrayList<>();
                    for (ResolveInfo app : intents) {
                        // Each initial intent names only the target package, with no type or
                        // extras; the text and other extras are added after the user picks an app.
                        Intent targeted = new Intent(Intent.ACTION_SEND);

                        targeted.setPackage(app.activityInfo.packageName);
                        targetShareIntentList.add(targeted);

                    }

                    // Then show the ACTION_PICK_ACTIVITY to let the user select it
                    Intent intentPick = new Intent();
                    intentPick.setAction(Intent.ACTION_PICK_ACTIVITY);
                    // Set the title
                    intentPick.putExtra(Intent.EXTRA_TITLE, title);
                    // Set the intent that trigger the provider
                    intentPick.putExtra(Intent.EXTRA_INTENT, intent);
                    // Set the determined saved intents
                    intentPick.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntentList.toArray(new Intent[0]));
                    ((Activity) mContext).startActivityForResult(intentPick, invite_activity_pick_code);
                }
            }
        });
    }

    /**
     * onActivityResult
     *
     * @param requestCode int
     * @param resultCode  int
     * @param data1        Intent
     * @return boolean
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data1) {
        Log.i(TAG, "invite activity result:" + requestCode + " result:" + resultCode);
        if (requestCode == invite_activity_pick_code) {
            // The picker returns the chosen ACTION_SEND intent with its component set.
            if (resultCode == Activity.RESULT_OK && null != data1) {
                // The flattened component name is matched by substring to choose which extras to
                // add.
                final String platformName = data1.getComponent().flattenToShortString();

                data1.putExtra(Intent.EXTRA_TEXT, text);
                if (!platformName.contains("facebook")) {
                    if (null != pic && !pic.isEmpty()) {
                        Uri uri = Uri.parse(pic);

                        data1.putExtra(Intent.EXTRA_STREAM, uri);
                        data1.setType("image/*");
                    }
                    if (platformName.contains("com.android.mms")) {
                        data1.putExtra("sms_body", text);
                    }
                    data1.putExtra(Intent.EXTRA_SUBJECT, sub);
                }

                ((Activity) mContext).startActivityForResult(data1, invite_activity_final_code);
                // Success (1) is reported with data as soon as the share is launched, before the
                // target app returns.
                AdsWrapper.onAdsResult(this, 1, "", data);  // succeeded
            } else {
                AdsWrapper.onAdsResult(this, 0, "", data);  // cancelled
            }
            return true;
        } else if (requestCode == invite_activity_final_code) {
            // The final share reports code 2 with pic, whatever its resultCode.
            AdsWrapper.onAdsResult(this, 2, "", pic);
            return true;
        }
        // Request codes other than the two invite codes are not handled here and return false.
        return false;
    }

    @Override
    public void onResume() {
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
