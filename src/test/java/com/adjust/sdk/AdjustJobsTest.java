package com.adjust.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.fcm.BoleFirebaseMessagingService;
import org.cocos2dx.fcm.FireBaseManager;
import org.cocos2dx.lua.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdjustJobsTest {

    @Before
    public void start() {
        Game.start();
        Adjust.sEvents.clear();
        Adjust.sAdRevenues.clear();
        Adjust.sThirdPartySharings.clear();
        Adjust.sAttribution = null;
    }

    @Test
    public void gameTracksEventsRevenueAndSharingAndTheTokenReachesAdjust() throws Exception {
        BoleJavaUtil.adjustTrackEvent("{\"event\":\"ev1\",\"level\":5}");
        BoleJavaUtil.adjustTrackRevenue("buy", "{\"revenue\":4.99,\"currency\":\"USD\",\"order_id\":\"o1\",\"sku\":\"gems\"}", "o0");
        BoleJavaUtil.adjustTrackAdRevenue("{\"revenue\":0.02,\"adnetwork\":\"net\"}");
        BoleJavaUtil.adjustTrackThirdPartySharing("{\"eea\":\"1\",\"ad_personalization\":\"0\",\"ad_user_data\":\"1\"}");

        assertEquals("ev1", Adjust.sEvents.get(0).eventToken);
        assertEquals(Map.of("level", "5"), Adjust.sEvents.get(0).callbackParameters);
        AdjustEvent buy = Adjust.sEvents.get(1);
        assertEquals("buy 4.99 USD o1 {sku=gems}", buy.eventToken + " " + buy.revenue + " " + buy.currency + " "
                + buy.orderId + " " + buy.callbackParameters);
        AdjustAdRevenue ad = Adjust.sAdRevenues.get(0);
        assertEquals("ironsource_sdk 0.02 USD net  ", ad.source + " " + ad.revenue + " " + ad.currency + " "
                + ad.adRevenueNetwork + " " + ad.adRevenueUnit + " " + ad.adRevenuePlacement);
        assertEquals(Map.of("google_dma", Map.of("eea", "1", "ad_personalization", "0", "ad_user_data", "1")),
                Adjust.sThirdPartySharings.get(0).granularOptions);
        assertNull(Adjust.sThirdPartySharings.get(0).isEnabled);

        assertNull(BoleJavaUtil.adjustGetAttribution());
        Adjust.sAttribution = new AdjustAttribution();
        Adjust.sAttribution.network = "organic";
        Adjust.sAttribution.campaign = "c1";
        assertEquals("{\"network\":\"organic\",\"campaign\":\"c1\"}", BoleJavaUtil.adjustGetAttribution());

        Robolectric.buildService(BoleFirebaseMessagingService.class).create().get().onNewToken("tok-1");
        assertEquals("tok-1", Adjust.sPushToken);
        assertEquals("tok-1", FireBaseManager.register());
        assertTrue(logged("AppEventsLogger", "setPushNotificationsRegistrationId tok-1"));

        BoleJavaUtil.tictokTrackEvent("open");
        BoleJavaUtil.tictokTrackRevenue("buy", "{\"v\":1}");
        assertTrue(logged("TictokAPI", "tictokTrackEvent: open"));
        assertTrue(logged("TictokAPI", "tictokTrackRevenue: {\"v\":1}"));
    }

    @Test
    public void requiredKeysDecideWhatIsTracked() {
        BoleJavaUtil.adjustTrackEvent("{\"level\":5}");
        BoleJavaUtil.adjustTrackAdRevenue("{\"adnetwork\":\"net\"}");
        BoleJavaUtil.adjustTrackThirdPartySharing("{\"eea\":\"1\",\"ad_user_data\":\"1\"}");
        assertTrue(Adjust.sEvents.isEmpty() && Adjust.sAdRevenues.isEmpty() && Adjust.sThirdPartySharings.isEmpty());

        // revenue without currency: the event still goes out, with no revenue
        BoleJavaUtil.adjustTrackRevenue("buy", "{\"revenue\":1.0,\"order_id\":\"o1\"}", "o0");
        assertEquals("buy null null", Adjust.sEvents.get(0).eventToken + " " + Adjust.sEvents.get(0).revenue + " " + Adjust.sEvents.get(0).orderId);

        Adjust.sAttribution = new AdjustAttribution();
        assertNull(BoleJavaUtil.adjustGetAttribution());
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }
}
