/*
 * Wraps the IronSource mediation SDK behind the AbstractAdImpl base so the host can load, check
 * and show rewarded videos and interstitials. SDK callbacks are turned into numeric event codes,
 * each passed to the shared EventListener together with this provider's type and an optional
 * JSONObject payload. initSDK registers three listener fields and then calls IronSource.init with
 * an app key read from manifest meta-data. It also applies any segment task that
 * addCustomProperties or addCustomSegments queued before init. Closing a rewarded video stamps a
 * time that isInterstitialVideoReady uses to hold interstitials back for five seconds. Impression
 * data goes to the listener and, by reflection, to two static methods of a host class.
 */
package com.jalrotor.ironsourcesdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalrotor.sdkbase.AbstractAdImpl;
import com.jalrotor.sdkbase.EventListener;
import com.jalrotor.sdkbase.SDKManager;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IronsourceHelper extends AbstractAdImpl {

    private static final String TAG = "IronsourceHelper";
    /**
     * Set to true at the end of initSDK even when the app key lookup failed. It decides whether a
     * segment task runs at once or waits for initSDK.
     */
    private boolean inited = false;

    /**
     * Milliseconds, so 5000 means five seconds. It is static, so all instances share it.
     */
    private static long showInterstitialTimeSpan = 5000L;
    /**
     * Starts at 0, so before any rewarded video closes, the elapsed time in
     * isInterstitialVideoReady is huge and nothing is held back.
     */
    private long showRewardVideoTS = 0L;

    /**
     * Holds only the latest segment task. A second call made before init replaces the first,
     * whether it came from addCustomProperties or addCustomSegments.
     */
    private Runnable addCustomPropertiesTask = null;


    public IronsourceHelper(Activity activity, EventListener listener) {
        super(activity, listener);
    }

    @Override
    public void initSDK() {
        // The listener fields are set by their initializers when the object is built, so they are
        // non-null here even though they are declared further down.
        IronSource.addImpressionDataListener(this.impressionDataListener);
        IronSource.setLevelPlayRewardedVideoManualListener(this.mLevelPlayRewardedVideoManualListener);
        IronSource.setLevelPlayInterstitialListener(this.mLevelPlayInterstitialListener);

        try {
            // Reads the string stored under "ironsource_appkey" in the application's manifest
            // meta-data bundle.
            String ironsource_appkey = this.activity.getPackageManager().getApplicationInfo(this.activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("ironsource_appkey");
            // Completion is reported as event 4001 with no payload. Every event in this class
            // passes -1 as the last argument.
            IronSource.init(this.activity.getApplicationContext(), ironsource_appkey, new InitializationListener() {
                @Override
                public void onInitializationComplete() {
                    // here we get message that Iron Source SDK initialization is finished.
                    listener.onAdEvent(sdkType(), 4001, null, -1);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, IronSource.init is skipped, but execution still falls
            // through to mark the helper as initialized.
            e.printStackTrace();
        }
        this.inited = true;
        // Applies a segment queued by an earlier addCustomProperties or addCustomSegments call.
        // Unlike those methods, this path leaves the task stored after running it.
        if(this.addCustomPropertiesTask != null)
            this.addCustomPropertiesTask.run();
    }

    @Override
    public void addCustomProperties(JSONObject customProperties) {
        // Every key and value becomes a custom segment entry, with the value converted by
        // String.valueOf. For example, {"level":12} gives setCustom("level","12").
        IronSourceSegment segment = new IronSourceSegment();
        for (Iterator<String> it = customProperties.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                segment.setCustom(key, String.valueOf(customProperties.get(key)));
            } catch (JSONException e) {
                // A JSONException from get on a key that keys() just returned is rethrown
                // unchecked rather than skipped.
                throw new RuntimeException(e);
            }
        }
        // Wrapping the call in a Runnable lets the same segment be applied now or later from
        // initSDK.
        this.addCustomPropertiesTask = new Runnable() {
            @Override
            public void run() {
                IronSource.setSegment(segment);
            }
        };

        // Once the SDK is initialized, the segment is applied at once and the task is cleared, so
        // a later initSDK does not apply it again.
        if(this.inited) {
            this.addCustomPropertiesTask.run();
            this.addCustomPropertiesTask = null;
        }
    }


    @Override
    public void addCustomSegments(JSONObject customSegments){
        // Only the JSON keys are used and their values are ignored. setSegmentName is called once
        // per key, in iteration order.
        IronSourceSegment segment = new IronSourceSegment();
        for (Iterator<String> it = customSegments.keys(); it.hasNext(); ) {
            String key = it.next();
            Log.d(TAG, "key=" + key);
            segment.setSegmentName(key);
        }
        // This shares the task field with addCustomProperties, so before init, only whichever of
        // the two methods ran last takes effect.
        this.addCustomPropertiesTask = new Runnable() {
            @Override
            public void run() {
                IronSource.setSegment(segment);
            }
        };

        if(this.inited) {
            this.addCustomPropertiesTask.run();
            this.addCustomPropertiesTask = null;
        }
    }

    @Override
    public boolean isSupportSDKType(int sdkType) {
        // True only for 2000, the value returned by sdkType.
        return sdkType == this.sdkType();
    }

    @Override
    public void loadRewardedVideo() {
        // The load request is reported at once as 1010. The outcome comes later through the
        // rewarded listener, as 1008 when ready or 1009 on failure.
        IronSource.loadRewardedVideo();
        this.listener.onAdEvent(this.sdkType(), 1010, null, -1);
    }

    @Override
    public void loadInterstitialVideo() {
        // Reported at once as 2007. The interstitial listener later reports 2000 when ready or
        // 2001 on failure.
        IronSource.loadInterstitial();
        this.listener.onAdEvent(this.sdkType(), 2007, null, -1);
    }

    @Override
    public boolean showRewardedVideo(String placementName) {
        // Returns false without calling show when nothing is available. A null or empty placement
        // name uses the overload without a placement.
        if (IronSource.isRewardedVideoAvailable()) {
            if (TextUtils.isEmpty(placementName)) {
                IronSource.showRewardedVideo();
            } else {
                IronSource.showRewardedVideo(placementName);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isRewardedVideoReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public boolean isInterstitialVideoReady() {
        // Interstitials are held back for a short span after a rewarded video was closed
        long lastOpenRewardVideoSpan = System.currentTimeMillis() - this.showRewardVideoTS;
        // Example: if a rewarded video closed at time t, a check at t+3000 gives 3000 < 5000 and
        // returns false. A check at t+6000 defers to the SDK.
        if(lastOpenRewardVideoSpan < showInterstitialTimeSpan){
            return false;
        } else {
            return IronSource.isInterstitialReady();
        }
    }

    @Override
    public boolean showInterstitial(String placementName) {
        // Only the SDK's readiness is checked here. The post-rewarded delay applies only through
        // isInterstitialVideoReady.
        if (IronSource.isInterstitialReady()) {
            if (TextUtils.isEmpty(placementName))
                IronSource.showInterstitial();
            else
                IronSource.showInterstitial(placementName);
            return true;
        }
        return false;
    }

    @Override
    public void uploadPlayerData(JSONObject userInfo) {
        // Posted to the UI thread. The user ID is set only when the payload has a "uid" key, and
        // optString falls back to "" otherwise.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userInfo.has("uid")) {
                    IronSource.setDynamicUserId(userInfo.optString("uid", ""));
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Forwards activity lifecycle pauses and resumes to the SDK using the activity given at
        // construction.
        IronSource.onPause(activity);
    }

    @Override
    public void onResume() {
        IronSource.onResume(activity);
    }

    @Override
    public int sdkType() {
        // Identifies this provider in every event. The interstitial-ready callback also uses 2000,
        // but as the event code, a separate argument.
        return 2000;
    }

    /**
     * Interstitial listener object
     */
    private LevelPlayInterstitialListener mLevelPlayInterstitialListener = new LevelPlayInterstitialListener() {
        /**
         * Invoked when the interstitial ad was loaded succesfully.
         * @param adInfo - the info of the interstitial ad
         */
        @Override
        public void onAdReady(AdInfo adInfo) {
            listener.onAdEvent(sdkType(), 2000, null, -1);
        }

        /**
         * This method is invoked when the load fails.
         * @param ironSourceError - an object which represents the reason of load failure
         */
        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            // The error code and message are copied into the payload. Both keys are non-null, so
            // the catch only logs.
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("error_code", ironSourceError.getErrorCode());
                extraData.put("msg", ironSourceError.getErrorMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAdEvent(sdkType(), 2001, extraData, -1);
        }
        /**
         * Invoked when the Interstitial Ad Unit has opened.
         * @param adInfo - the info of the interstitial ad
         */
        @Override
        public void onAdOpened(AdInfo adInfo) {
            // While an interstitial is open, its ad network is recorded under "ads". onAdClosed
            // resets it to an empty string.
            SDKManager.setBuglyUserData("ads", adInfo.getAdNetwork());
            listener.onAdEvent(sdkType(), 2002, null, -1);
        }

        /**
         * Invoked when the ad is closed and the user is about to return to the application.
         * @param adInfo - the info of the interstitial ad
         */
        @Override
        public void onAdClosed(AdInfo adInfo) {
            SDKManager.setBuglyUserData("ads", "");
            listener.onAdEvent(sdkType(), 2003, null, -1);
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("error_code", ironSourceError.getErrorCode());
                extraData.put("msg", ironSourceError.getErrorMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failed show is reported as 2005, while a successful one is reported as 2004 by
            // onAdShowSucceeded, apart from 2002 for opened.
            listener.onAdEvent(sdkType(), 2005, extraData, -1);
        }

        /**
         * Invoked when end user clicked on the interstitial ad
         * @param adInfo - the info of the interstitial ad
         */
        @Override
        public void onAdClicked(AdInfo adInfo) {
            listener.onAdEvent(sdkType(), 2006, null, -1);
        }

        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
            listener.onAdEvent(sdkType(), 2004, null, -1);
        }
    };

    private ImpressionDataListener impressionDataListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // A null impression produces no tracking calls and no listener event.
            if(impressionData != null) {
                Double revenue = impressionData.getRevenue();
                String adNetwork = impressionData.getAdNetwork();
                String adUnit = impressionData.getAdUnit();
                String placement = impressionData.getPlacement();

                JSONObject data = new JSONObject();
                try {
                    // If getRevenue returns null, org.json's put removes the key, so "revenue" is
                    // absent from the payload rather than null.
                    data.put("revenue", revenue);
                    data.put("adnetwork", adNetwork);
                    data.put("adunit", adUnit);
                    data.put("placement", placement);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // SDK : Adjust
                Log.d(TAG, "onImpressionSuccess data=" + data.toString());
                try {
                    // The class is found by name at each impression, so there is no compile-time
                    // dependency on it. Any lookup or invocation failure is printed and the method
                    // carries on.
                    Class<?> androidUtil = Class.forName("org.cocos2dx.bole.BoleJavaUtil");
                    Method adjustTrackAdRevenue = androidUtil.getMethod("adjustTrackAdRevenue", String.class);
                    // A null receiver is passed, so the target must be a static method taking the
                    // JSON string.
                    adjustTrackAdRevenue.invoke(null, data.toString());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Event 4000 carries the same four-field payload and is sent whether or not the
                // reflective call succeeded.
                listener.onAdEvent(sdkType(), 4000, data, -1);

                // SDK : FireBase
                JSONObject firebaseData = new JSONObject();
                try {
                    // Platform and currency are fixed strings. ad_unit_name comes from the
                    // instance name, unlike the "adunit" field above, which comes from getAdUnit.
                    firebaseData.put("ad_platform", "ironSource");
                    firebaseData.put("ad_source", impressionData.getAdNetwork());
                    firebaseData.put("ad_format", impressionData.getAdUnit());
                    firebaseData.put("ad_unit_name", impressionData.getInstanceName());
                    firebaseData.put("currency", "USD");
                    firebaseData.put("value", impressionData.getRevenue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d(TAG, "onImpressionSuccess2 data=" + firebaseData.toString());
                try {
                    Class<?> androidUtil = Class.forName("org.cocos2dx.bole.BoleJavaUtil");
                    Method sendFirebaseData = androidUtil.getMethod("firebaseLogEvent", String.class, String.class);
                    // Called as a static method with the event name "ad_impression" first and the
                    // JSON payload second.
                    sendFirebaseData.invoke(null, "ad_impression", firebaseData.toString());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private LevelPlayRewardedVideoManualListener mLevelPlayRewardedVideoManualListener = new LevelPlayRewardedVideoManualListener() {
        @Override
        public void onAdReady(AdInfo adInfo) {
            // A loaded rewarded video is reported as 1008, the outcome that follows the 1010 sent
            // by loadRewardedVideo.
            listener.onAdEvent(sdkType(), 1008, null, -1);
        }

        /**
         * This method is invoked when the load fails.
         * @param ironSourceError - an object which represents the reason of load failure
         */
        @Override
        public void onAdLoadFailed(IronSourceError ironSourceError) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("error_code", ironSourceError.getErrorCode());
                extraData.put("msg", ironSourceError.getErrorMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAdEvent(sdkType(), 1009, extraData, -1);
        }

        /**
         * Invoked when the rewarded video ad has opened.
         * @param adInfo - the info of the rewarded video ad
         */
        @Override
        public void onAdOpened(AdInfo adInfo) {
            Log.d(TAG, "AdvertiseControl:onAdsCallbackNew log onAdOpened");
            // Records the ad network under "ads" while the video is open, and onAdClosed resets
            // it.
            SDKManager.setBuglyUserData("ads", adInfo.getAdNetwork());
            listener.onAdEvent(sdkType(), 1000, null, -1);
        }

        /**
         * Invoked when the rewarded video ad is closed and the user is about to return to the application.
         * @param adInfo - the info of the rewarded video ad
         */
        @Override
        public void onAdClosed(AdInfo adInfo) {
            Log.d(TAG, "AdvertiseControl:onAdsCallbackNew log onAdClosed");
            SDKManager.setBuglyUserData("ads", "");

            // Stamped before the 1001 event, so a listener calling isInterstitialVideoReady from
            // that event already sees the five-second hold.
            showRewardVideoTS = System.currentTimeMillis();
            listener.onAdEvent(sdkType(), 1001, null, -1);
        }

        /**
         * Invoked when the user has earned the reward of the rewarded video ad
         * @param adInfo - the info of the rewarded video ad
         */
        @Override
        public void onAdRewarded(Placement placement, AdInfo adInfo) {
            Log.d(TAG, "AdvertiseControl:onAdsCallbackNew log onAdRewarded");
            JSONObject rewardData = new JSONObject();
            // With a null placement, an empty payload object is still sent with 1005.
            if(placement != null) {
                try {
                    rewardData.put("placement_id", placement.getPlacementId());
                    rewardData.put("placement_name", placement.getPlacementName());
                    rewardData.put("reward_name", placement.getRewardName());
                    rewardData.put("reward_amount", placement.getRewardAmount());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listener.onAdEvent(sdkType(), 1005, rewardData, -1);
        }

        @Override
        public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            JSONObject extraData = new JSONObject();
            try {
                extraData.put("error_code", ironSourceError.getErrorCode());
                extraData.put("msg", ironSourceError.getErrorMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A failed rewarded show is reported as 1006 with the same error-code and message
            // payload as a load failure.
            listener.onAdEvent(sdkType(), 1006, extraData, -1);
        }

        /**
         * Invoked when end user clicked on the rewarded video ad
         * @param adInfo - the info of the rewarded video ad
         */
        @Override
        public void onAdClicked(Placement placement, AdInfo adInfo) {
            JSONObject rewardData = new JSONObject();
            try {
                // Builds the same four placement fields as onAdRewarded and sends them with click
                // event 1007.
                rewardData.put("placement_id", placement.getPlacementId());
                rewardData.put("placement_name", placement.getPlacementName());
                rewardData.put("reward_name", placement.getRewardName());
                rewardData.put("reward_amount", placement.getRewardAmount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            listener.onAdEvent(sdkType(), 1007, rewardData, -1);
        }
    };
}
