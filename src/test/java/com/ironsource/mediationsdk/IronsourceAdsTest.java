/*
 * Drives the ironSource ad helper through SDKManager with SDK id 2000, covering init, segments and
 * custom properties, loads and shows, impression revenue, player data and the MemoryMonitor ad
 * flags. Every answer goes to callback CB as JSON with sdkType 2000 and an eventCode, so tests
 * compare code sequences. setUp resets the IronSource static fields and MemoryMonitor flags, and
 * clears the Adjust revenue list and Firebase events. Those are shared between tests, and each
 * impression reports 0.25.
 */
package com.ironsource.mediationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jalrotor.sdkbase.SDKManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.Game;
import org.cocos2dx.lua.MemoryMonitor;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IronsourceAdsTest {
    /**
     * Ad event callback id registered in setUp; it is never released, so answers keep arriving on
     * it.
     */
    private static final int CB = 77;

    @Before
    public void setUp() throws Exception {
        IronSource.appKey = null;
        IronSource.initialized = false;
        IronSource.segment = null;
        IronSource.dynamicUserId = null;
        IronSource.rewardedVideoReady = false;
        IronSource.interstitialReady = false;
        IronSource.rewardedVideoListener = null;
        IronSource.interstitialListener = null;
        IronSource.impressionDataListeners.clear();
        IronSource.impressionRevenue = 0.25;
        MemoryMonitor.isADRewardLoading = MemoryMonitor.isADRewardPlaying = false;
        MemoryMonitor.isADInterLoading = MemoryMonitor.isADInterPlaying = false;
        Game.start();
        // Registered after Game.start so every answer in the test lands on CB.
        SDKManager.setAdEventCallback(CB);
        adRevenues().clear();
        analyticsEvents().clear();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> adRevenues() throws Exception {
        return (List<Object>) field("com.adjust.sdk.Adjust", "sAdRevenues", null);
    }

    @SuppressWarnings("unchecked")
    private static List<Pair<String, Bundle>> analyticsEvents() throws Exception {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        return (List<Pair<String, Bundle>>) field(FirebaseAnalytics.class.getName(), "events", analytics);
    }

    /**
     * Asserts every answer on CB carries sdkType 2000 and returns their event codes in arrival
     * order.
     */
    private static List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (JSONObject answer : Game.heard(CB)) {
            assertEquals(2000, answer.optInt("sdkType"));
            codes.add(answer.optInt("eventCode"));
        }
        return codes;
    }

    /**
     * Returns the data object of the first answer with the given code, or null if none has it.
     */
    private static JSONObject data(int eventCode) {
        for (JSONObject answer : Game.heard(CB)) {
            if (answer.optInt("eventCode") == eventCode) {
                return answer.optJSONObject("data");
            }
        }
        return null;
    }

    /**
     * Reads a possibly private field by reflection; pass null as the owner for a static field.
     */
    private static Object field(String className, String name, Object of) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    /**
     * Init, then both loads, with an idle after each step so loads run with the listeners set.
     */
    private static void initAndLoad() {
        SDKManager.initSDK(2000);
        Game.idle();
        SDKManager.loadRewardedVideo(2000);
        SDKManager.loadInterstitialVideo(2000);
        Game.idle();
    }

    @Test
    public void initStartsWithTheManifestKeyAndTheGameHears4001() {
        SDKManager.initSDK(2000);
        Game.idle();

        // Init passes the app key local-ironsource-app-key and answers only 4001.
        assertEquals("local-ironsource-app-key", IronSource.appKey);
        assertEquals(List.of(4001), codes());
        assertFalse(Game.released(CB));
    }

    @Test
    public void segmentsWaitForInitTheLaterWinsAndAfterInitApplyAtOnce() {
        // Before init, neither properties nor segments reach IronSource.
        SDKManager.addCustomProperties(2000, "{\"level\":3}");
        SDKManager.addCustomSegments(2000, "{\"whales\":1}");
        assertNull(IronSource.segment);

        // At init only the later call, the segment, is applied, with no customs.
        SDKManager.initSDK(2000);
        assertEquals("whales", IronSource.segment.segmentName);
        assertTrue(IronSource.segment.customs.isEmpty());

        // After init, properties apply at once and replace the segment with one holding string
        // values and no name.
        SDKManager.addCustomProperties(2000, "{\"level\":3,\"vip\":true}");
        assertEquals(Map.of("level", "3", "vip", "true"), IronSource.segment.customs);
        assertNull(IronSource.segment.segmentName);
    }

    @Test
    public void loadsAnswerRequestedThenReady() {
        initAndLoad();

        // 1010 and 2007 come from the load calls themselves (they also appear without init); 1008
        // and 2000 follow only once init has set the listeners.
        assertEquals(List.of(4001, 1010, 2007, 1008, 2000), codes());
        assertTrue(SDKManager.isRewardedVideoReady(2000));
        // no rewarded video closed yet: interstitials are not held back
        assertTrue(SDKManager.isInterstitialVideoReady(2000));
    }

    @Test
    public void loadsBeforeInitAreNeverAnswered() {
        // the helper sets its listeners on ironSource only in initSDK
        SDKManager.loadRewardedVideo(2000);
        SDKManager.loadInterstitialVideo(2000);
        Game.idle();

        // Only the two load-call codes arrive, nothing reports ready, and both loading flags stay
        // set.
        assertEquals(List.of(1010, 2007), codes());
        assertFalse(SDKManager.isRewardedVideoReady(2000));
        assertFalse(SDKManager.isInterstitialVideoReady(2000));
        assertTrue(MemoryMonitor.isADRewardLoading);
        assertTrue(MemoryMonitor.isADInterLoading);
    }

    @Test
    public void failuresTheSdkReportsReachTheGameWithTheirErrorData() throws Exception {
        SDKManager.initSDK(2000);
        Game.idle();
        // Feeds one error into each failure callback. Rewarded load, interstitial load, rewarded
        // show and interstitial show give 1009, 2001, 1006 and 2005. Each carries error_code and
        // msg from the error.
        IronSourceError noFill = new IronSourceError(IronSource.ERROR_NO_ADS_TO_SHOW, "No ads to show");
        IronSource.rewardedVideoListener.onAdLoadFailed(noFill);
        IronSource.interstitialListener.onAdLoadFailed(noFill);
        IronSource.rewardedVideoListener.onAdShowFailed(noFill, new AdInfo("x"));
        IronSource.interstitialListener.onAdShowFailed(noFill, new AdInfo("x"));
        Game.idle();

        assertEquals(List.of(4001, 1009, 2001, 1006, 2005), codes());
        for (int failed : new int[] {1009, 2001, 1006, 2005}) {
            assertEquals(IronSource.ERROR_NO_ADS_TO_SHOW, data(failed).getInt("error_code"));
            assertEquals("No ads to show", data(failed).getString("msg"));
        }
    }

    @Test
    public void showsPlayThroughAndEachImpressionReachesAdjustAndFirebase() throws Exception {
        initAndLoad();
        SDKManager.showRewardedVideo(2000, "Home");
        Game.idle();
        // After the five init and load codes, a rewarded show gives 1000, 4000, 1005 and 1001.
        // 1005 carries placement Home, its id and a reward of one "Reward"; 4000 carries the
        // impression.
        assertEquals(List.of(1000, 4000, 1005, 1001), codes().subList(5, 9));
        JSONObject reward = data(1005);
        assertEquals("Home", reward.getString("placement_name"));
        assertEquals(IronSource.placements.get("Home").getPlacementId(), reward.getInt("placement_id"));
        assertEquals("Reward", reward.getString("reward_name"));
        assertEquals(1, reward.getInt("reward_amount"));
        JSONObject impression = data(4000);
        assertEquals(0.25, impression.getDouble("revenue"), 0);
        assertEquals("ironSource", impression.getString("adnetwork"));
        assertEquals("rewarded_video", impression.getString("adunit"));
        assertEquals("Home", impression.getString("placement"));

        // The one impression reaches Adjust as one ad revenue and Firebase as one ad_impression
        // event in USD with value 0.25.
        List<Object> revenues = adRevenues();
        assertEquals(1, revenues.size());
        assertEquals("AdjustAdRevenue{ironsource_sdk, revenue=0.25 USD, network=ironSource, unit=rewarded_video,"
                + " placement=Home}", revenues.get(0).toString());
        List<Pair<String, Bundle>> events = analyticsEvents();
        assertEquals(1, events.size());
        Pair<String, Bundle> event = events.get(0);
        assertEquals("ad_impression", event.first);
        assertEquals("ironSource", event.second.getString("ad_platform"));
        assertEquals("rewarded_video", event.second.getString("ad_format"));
        assertEquals("USD", event.second.getString("currency"));
        assertEquals(0.25, event.second.getDouble("value"), 0);

        // An empty interstitial placement becomes DefaultInterstitial. Index 10 is the 4000
        // impression answer, and a second revenue and event follow.
        SDKManager.showInterstitial(2000, "");
        Game.idle();
        assertEquals(List.of(2002, 4000, 2004, 2003), codes().subList(9, 13));
        assertEquals("DefaultInterstitial", Game.heard(CB).get(10).getJSONObject("data").getString("placement"));
        assertEquals(2, revenues.size());
        assertEquals("interstitial", events.get(1).second.getString("ad_format"));
        assertFalse(Game.released(CB));
    }

    @Test
    public void emptyPlacementUsesTheDefaultAndShowsWithNoAdAreNotIssued() throws Exception {
        SDKManager.initSDK(2000);
        Game.idle();
        // nothing loaded: the helper does not ask the SDK, so the game hears no 1006 / 2005
        assertTrue(SDKManager.showRewardedVideo(2000, "Home"));
        assertTrue(SDKManager.showInterstitial(2000, "Home"));
        Game.idle();
        assertEquals(List.of(4001), codes());
        // No show call was logged under the IronSource tag.
        assertTrue(ShadowLog.getLogsForTag("IronSource").stream().noneMatch(l -> l.msg.startsWith("show")));

        SDKManager.loadRewardedVideo(2000);
        Game.idle();
        // An empty rewarded placement falls back to DEFAULT_REWARDED_PLACEMENT.
        SDKManager.showRewardedVideo(2000, "");
        Game.idle();
        assertEquals(IronSource.DEFAULT_REWARDED_PLACEMENT, data(1005).getString("placement_name"));
    }

    @Test
    public void interstitialsAreHeldBackFiveSecondsAfterARewardedVideoClosed() throws Exception {
        initAndLoad();
        SDKManager.showRewardedVideo(2000, "Home");
        Game.idle();
        // Right after a rewarded video, the SDK reports an interstitial ready but the helper does
        // not.
        assertTrue(IronSource.isInterstitialReady());
        assertFalse(SDKManager.isInterstitialVideoReady(2000));

        // showRewardVideoTS is moved back by reflection. At 4900 ms the interstitial is still held
        // back, and at 5100 ms it is ready, so the limit lies between.
        Object helper = SDKManager.findAdSDK(2000);
        Field closed = helper.getClass().getDeclaredField("showRewardVideoTS");
        closed.setAccessible(true);
        closed.setLong(helper, System.currentTimeMillis() - 4900);
        assertFalse(SDKManager.isInterstitialVideoReady(2000));
        closed.setLong(helper, System.currentTimeMillis() - 5100);
        assertTrue(SDKManager.isInterstitialVideoReady(2000));
    }

    @Test
    public void playerDataGoesToTheCrashReporterAndTheDynamicUserId() throws Exception {
        String crashReport = "com.tencent.bugly.crashreport.CrashReport";
        // uid becomes the crash report user id and the ironSource dynamic user id, and all fields
        // go to the crash report's extra data as strings.
        SDKManager.updatePlayerData("{\"uid\":\"u42\",\"level\":7}");
        Game.idle();
        assertEquals("u42", field(crashReport, "sUserId", null));
        assertEquals(Map.of("uid", "u42", "level", "7"), field(crashReport, "sSdkExtraData", null));
        assertEquals("u42", IronSource.dynamicUserId);

        IronSource.dynamicUserId = null;
        // Without uid, the crash report user id becomes "unknow" and the dynamic user id is left
        // unset.
        SDKManager.updatePlayerData("{\"level\":8}");
        Game.idle();
        assertEquals("unknow", field(crashReport, "sUserId", null));
        assertNull(IronSource.dynamicUserId);
    }

    @Test
    public void theAdFlagsFollowTheEvents() {
        SDKManager.initSDK(2000);
        Game.idle();
        SDKManager.loadRewardedVideo(2000);
        SDKManager.loadInterstitialVideo(2000);
        // Load calls set the loading flags at once, and they clear after idle once the loads
        // complete.
        assertTrue(MemoryMonitor.isADRewardLoading);
        assertTrue(MemoryMonitor.isADInterLoading);
        Game.idle();
        assertFalse(MemoryMonitor.isADRewardLoading);
        assertFalse(MemoryMonitor.isADInterLoading);

        AdInfo info = new AdInfo("x");
        // Opened sets both playing flags; a rewarded show failure and an interstitial close each
        // clear theirs.
        IronSource.rewardedVideoListener.onAdOpened(info);
        IronSource.interstitialListener.onAdOpened(info);
        assertTrue(MemoryMonitor.isADRewardPlaying);
        assertTrue(MemoryMonitor.isADInterPlaying);
        IronSource.rewardedVideoListener.onAdShowFailed(new IronSourceError(1, "e"), info);
        IronSource.interstitialListener.onAdClosed(info);
        assertFalse(MemoryMonitor.isADRewardPlaying);
        assertFalse(MemoryMonitor.isADInterPlaying);
    }
}
