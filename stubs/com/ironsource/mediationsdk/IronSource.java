// Stand-in for ironSource LevelPlay's IronSource entry point (no ad network here): init completes, a load
// readies the ad unit, a show of a ready ad plays it through its callbacks and reports an impression.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IronSource {
    private static final String TAG = "IronSource";

    // What the served ads report: the one network and instance here, the ad unit names, the reward
    // and the revenue of an impression.
    static final String AD_NETWORK = "ironSource";
    static final String INSTANCE_NAME = "Default";
    static final String REWARDED_VIDEO = "rewarded_video";
    static final String INTERSTITIAL = "interstitial";
    static final String DEFAULT_REWARDED_PLACEMENT = "DefaultRewardedVideo";
    static final String DEFAULT_INTERSTITIAL_PLACEMENT = "DefaultInterstitial";
    static final int ERROR_NOT_INITIALIZED = 508;
    static final int ERROR_NO_ADS_TO_SHOW = 509;
    static String rewardName = "Reward";
    static int rewardAmount = 1;
    static double impressionRevenue = 0.0;

    static String appKey;
    static boolean initialized;
    static IronSourceSegment segment;
    static String dynamicUserId;
    static boolean rewardedVideoReady;
    static boolean interstitialReady;
    static LevelPlayRewardedVideoManualListener rewardedVideoListener;
    static LevelPlayInterstitialListener interstitialListener;
    static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    // Rewarded placements by name; ids are given in order of first use, the default placement first.
    static final Map<String, Placement> placements = new HashMap<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void init(Context context, String key, InitializationListener listener) {
        Log.i(TAG, "init appKey=" + key);
        appKey = key;
        post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        Log.i(TAG, "addImpressionDataListener " + listener);
        impressionDataListeners.add(listener);
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        Log.i(TAG, "setLevelPlayRewardedVideoManualListener " + listener);
        rewardedVideoListener = listener;
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        Log.i(TAG, "setLevelPlayInterstitialListener " + listener);
        interstitialListener = listener;
    }

    public static void setSegment(IronSourceSegment ironSourceSegment) {
        Log.i(TAG, "setSegment " + ironSourceSegment.segmentName + " " + ironSourceSegment.customs);
        segment = ironSourceSegment;
    }

    public static void setDynamicUserId(String userId) {
        Log.i(TAG, "setDynamicUserId " + userId);
        dynamicUserId = userId;
    }

    public static void loadRewardedVideo() {
        Log.i(TAG, "loadRewardedVideo");
        post(() -> {
            if (initialized) {
                rewardedVideoReady = true;
                rewardedVideoListener.onAdReady(new AdInfo(AD_NETWORK));
            } else if (rewardedVideoListener != null) {
                rewardedVideoListener.onAdLoadFailed(notInitialized());
            }
        });
    }

    public static void loadInterstitial() {
        Log.i(TAG, "loadInterstitial");
        post(() -> {
            if (initialized) {
                interstitialReady = true;
                interstitialListener.onAdReady(new AdInfo(AD_NETWORK));
            } else if (interstitialListener != null) {
                interstitialListener.onAdLoadFailed(notInitialized());
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoReady;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showRewardedVideo() {
        showRewardedVideo(null);
    }

    public static void showRewardedVideo(String placementName) {
        String name = TextUtils.isEmpty(placementName) ? DEFAULT_REWARDED_PLACEMENT : placementName;
        Log.i(TAG, "showRewardedVideo " + name + " ready=" + rewardedVideoReady);
        AdInfo adInfo = new AdInfo(AD_NETWORK);
        if (!rewardedVideoReady) {
            post(() -> rewardedVideoListener.onAdShowFailed(noAdsToShow(), adInfo));
            return;
        }
        rewardedVideoReady = false;
        Placement placement = placements.computeIfAbsent(name,
                n -> new Placement(placements.size(), n, rewardName, rewardAmount));
        post(() -> {
            rewardedVideoListener.onAdOpened(adInfo);
            reportImpression(REWARDED_VIDEO, name);
            rewardedVideoListener.onAdRewarded(placement, adInfo);
            rewardedVideoListener.onAdClosed(adInfo);
        });
    }

    public static void showInterstitial() {
        showInterstitial(null);
    }

    public static void showInterstitial(String placementName) {
        String name = TextUtils.isEmpty(placementName) ? DEFAULT_INTERSTITIAL_PLACEMENT : placementName;
        Log.i(TAG, "showInterstitial " + name + " ready=" + interstitialReady);
        AdInfo adInfo = new AdInfo(AD_NETWORK);
        if (!interstitialReady) {
            post(() -> interstitialListener.onAdShowFailed(noAdsToShow(), adInfo));
            return;
        }
        interstitialReady = false;
        post(() -> {
            interstitialListener.onAdOpened(adInfo);
            reportImpression(INTERSTITIAL, name);
            interstitialListener.onAdShowSucceeded(adInfo);
            interstitialListener.onAdClosed(adInfo);
        });
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    private static void reportImpression(String adUnit, String placement) {
        ImpressionData data = new ImpressionData(adUnit, AD_NETWORK, INSTANCE_NAME, placement, impressionRevenue);
        for (ImpressionDataListener listener : new ArrayList<>(impressionDataListeners)) {
            listener.onImpressionSuccess(data);
        }
    }

    private static IronSourceError notInitialized() {
        return new IronSourceError(ERROR_NOT_INITIALIZED, "Load called before init completed");
    }

    private static IronSourceError noAdsToShow() {
        return new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show");
    }

    static {
        placements.put(DEFAULT_REWARDED_PLACEMENT, new Placement(0, DEFAULT_REWARDED_PLACEMENT, rewardName, rewardAmount));
    }
}
