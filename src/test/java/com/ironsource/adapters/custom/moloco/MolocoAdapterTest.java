/*
 * Runs MolocoCustomAdapter and MolocoCustomBanner as a mediation layer would. Init passes the app
 * key to Moloco once per process. A banner load hands the listener a Banner view sized for the
 * screen density. Taps and destroy reach that view. Listener callbacks are recorded in heard in
 * arrival order. The OFFICIAL_ADAPTER system property switches to LevelPlay mediation info, with a
 * bid token on loads.
 */
package com.ironsource.adapters.custom.moloco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.adunit.adapter.listener.BannerAdListener;
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.init.MolocoInitParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * xhdpi gives 2 px per dp, which the banner size checks rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class MolocoAdapterTest {
    /**
     * Every callback appends one string here, so tests compare whole sequences.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The view and layout params from the last onAdLoadSuccess that carried a view; both stay null
     * if no load succeeded.
     */
    private View loadedView;
    private FrameLayout.LayoutParams loadedParams;
    private AppActivity activity;

    private final NetworkInitializationListener initListener = new NetworkInitializationListener() {
        @Override
        public void onInitSuccess() {
            heard.add("init");
        }

        @Override
        public void onInitFailed(int errorCode, String errorMessage) {
            heard.add("initFailed " + errorCode);
        }
    };

    private final BannerAdListener bannerListener = new BannerAdListener() {
        @Override
        public void onAdLoadSuccess(View adView, FrameLayout.LayoutParams layoutParams) {
            heard.add("loaded");
            loadedView = adView;
            loadedParams = layoutParams;
        }

        @Override
        public void onAdLoadSuccess() {
            heard.add("loaded without view");
        }

        @Override
        public void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage) {
            heard.add("failed " + errorType + " " + errorCode + " " + errorMessage);
        }

        @Override
        public void onAdOpened() {
            heard.add("opened");
        }

        @Override
        public void onAdClicked() {
            heard.add("clicked");
        }

        @Override
        public void onAdShowFailed(int errorCode, String errorMessage) {
            heard.add("showFailed " + errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Cleared so each test starts outside official mode unless it sets the property itself.
        System.clearProperty("OFFICIAL_ADAPTER");
        // The initialized flag is a static AtomicBoolean that persists between tests in one JVM;
        // without resetting it, init would answer at once without asking Moloco.
        Field initialized = MolocoCustomAdapter.class.getDeclaredField("isMolocoSdkInitialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        activity = Game.start().get();
    }

    private void init() {
        // Init with appKey "moloco-key", then Game.idle before the checks.
        new MolocoCustomAdapter().init(new AdData(Map.of("appKey", "moloco-key")), activity, initListener);
        Game.idle();
    }

    /**
     * Returns the first message logged under MolocoBannerLoad and throws if none was logged.
     */
    private static String bannerLoadLog() {
        return ShadowLog.getLogsForTag("MolocoBannerLoad").get(0).msg;
    }

    @Test
    public void mediationInitsTheAdapterAndLoadsAndShowsABanner() {
        init();
        assertEquals(List.of("init"), heard);
        assertEquals("moloco-key", Moloco.INSTANCE.getInitParams().getAppKey());
        // Outside official mode, Moloco is given no mediation info.
        assertNull(Moloco.INSTANCE.getInitParams().getMediationInfo());

        MolocoCustomBanner banner = new MolocoCustomBanner();
        AdData adData = new AdData(Map.of("adUnitId", "unit-1"));
        // ISBannerSize.BANNER is the 320 x 50 dp size checked below.
        banner.loadAd(adData, activity, ISBannerSize.BANNER, bannerListener);
        Game.idle();
        assertEquals(List.of("init", "loaded"), heard);
        Banner view = (Banner) loadedView;
        assertEquals("unit-1", view.getAdUnitId());
        assertEquals("unit-1", view.getLoadedAd().getAdUnitId());
        // 320 x 50 dp at xhdpi (2 px a dp), centred
        assertEquals(640, loadedParams.width);
        assertEquals(100, loadedParams.height);
        assertEquals(Gravity.CENTER, loadedParams.gravity);
        // Outside official mode, the load uses the IRONSOURCE ssp with no mediation and no bid
        // token.
        assertTrue(bannerLoadLog().contains("ssp=MOLOCO_SDK_IRONSOURCE/8.4.0"));
        assertTrue(bannerLoadLog().contains("mediation=null bidToken=null"));

        // the mediation shows it; the user taps it
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, loadedParams);
        // A click on the shown banner is reported as opened and then clicked.
        view.performClick();
        assertEquals(List.of("init", "loaded", "opened", "clicked"), heard);

        // Destroy marks the view destroyed and drops its loaded ad.
        banner.destroyAd(adData);
        assertTrue(view.isDestroyed());
        assertNull(view.getLoadedAd());
    }

    @Test
    public void molocoInitsOnceAndABlankAdUnitIsAnInternalError() {
        init();
        MolocoInitParams first = Moloco.INSTANCE.getInitParams();
        // A second init with another key still succeeds, but Moloco keeps the first init params.
        new MolocoCustomAdapter().init(new AdData(Map.of("appKey", "other-key")), activity, initListener);
        // answered at once, without asking Moloco again
        assertEquals(List.of("init", "init"), heard);
        assertSame(first, Moloco.INSTANCE.getInitParams());

        // A unit id of one space fails before loading with an internal error, code 1002, and a
        // message quoting the id; no view is delivered.
        new MolocoCustomBanner().loadAd(new AdData(Map.of("adUnitId", " ")), activity, ISBannerSize.BANNER,
                bannerListener);
        Game.idle();
        assertEquals("failed ADAPTER_ERROR_TYPE_INTERNAL 1002 Ad Unit id ' ' is wrong", heard.get(2));
        assertNull(loadedView);
    }

    @Test
    public void officialModeInitsForLevelPlayAndLoadsWithABidToken() {
        // Official mode gives Moloco the LevelPlay mediation name. The load log then shows the
        // LEVELPLAY_MEDIATION ssp, LEVELPLAY_OFFICIAL mediation and the last bid token Moloco
        // issued.
        System.setProperty("OFFICIAL_ADAPTER", "true");
        init();
        assertEquals("LevelPlay", Moloco.INSTANCE.getInitParams().getMediationInfo().getName());

        new MolocoCustomBanner().loadAd(new AdData(Map.of("adUnitId", "unit-2")), activity, ISBannerSize.BANNER,
                bannerListener);
        Game.idle();
        assertEquals(List.of("init", "loaded"), heard);
        String token = Moloco.INSTANCE.getLastBidToken();
        assertTrue(bannerLoadLog().contains("ssp=MOLOCO_SDK_LEVELPLAY_MEDIATION/8.4.0"));
        assertTrue(bannerLoadLog().contains("mediation=LEVELPLAY_OFFICIAL bidToken=" + token));
    }
}
