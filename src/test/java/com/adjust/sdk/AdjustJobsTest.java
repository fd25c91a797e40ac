/*
 * Runs under Robolectric and checks that BoleJavaUtil's tracking calls reach the Adjust classes.
 * Their effects are read from Adjust's static fields: sEvents, sAdRevenues, sThirdPartySharings,
 * sAttribution and sPushToken. The test also checks that a new FCM token reaches Adjust and the
 * AppEventsLogger log, and that the tictok calls log under TictokAPI. Log lines are matched
 * exactly by tag and message through ShadowLog.
 */
package com.adjust.sdk;

import static org.junit.Assert.*;

import java.util.Map;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.fcm.BoleFirebaseMessagingService;
import org.cocos2dx.lua.Game;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdjustJobsTest {

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void gameTracksWithAdjustAndTheTokenReachesAdjustAndFacebook() {
        Game.start();
        // JSON with no event key is not tracked: only ev1 and buy end up in sEvents.
        BoleJavaUtil.adjustTrackEvent("{\"level\":5}");
        BoleJavaUtil.adjustTrackEvent("{\"event\":\"ev1\",\"level\":5}");
        // The JSON's order_id o1 wins over the third argument o0, and only sku is kept as a
        // parameter.
        BoleJavaUtil.adjustTrackRevenue("buy", "{\"revenue\":4.99,\"currency\":\"USD\",\"order_id\":\"o1\",\"sku\":\"gems\"}", "o0");
        // The source is ironsource_sdk and the currency comes out as USD. Unit and placement stay
        // empty when they are not given.
        BoleJavaUtil.adjustTrackAdRevenue("{\"revenue\":0.02,\"adnetwork\":\"net\"}");
        // The three consent fields are expected as google_dma granular options, with their values
        // kept as strings.
        BoleJavaUtil.adjustTrackThirdPartySharing("{\"eea\":\"1\",\"ad_personalization\":\"0\",\"ad_user_data\":\"1\"}");
        assertEquals("[AdjustEvent{ev1, {level=5}, revenue=null null, orderId=null}, "
                + "AdjustEvent{buy, {sku=gems}, revenue=4.99 USD, orderId=o1}]", Adjust.sEvents.toString());
        assertEquals("AdjustAdRevenue{ironsource_sdk, revenue=0.02 USD, network=net, unit=, placement=}",
                Adjust.sAdRevenues.get(0).toString());
        assertEquals(Map.of("eea", "1", "ad_personalization", "0", "ad_user_data", "1"),
                Adjust.sThirdPartySharings.get(0).granularOptions.get("google_dma"));

        // The result is null with no attribution and still null for an attribution with no fields
        // set; once network is set, the JSON holds only that field.
        assertNull(BoleJavaUtil.adjustGetAttribution());
        Adjust.sAttribution = new AdjustAttribution();
        assertNull(BoleJavaUtil.adjustGetAttribution());
        Adjust.sAttribution.network = "organic";
        assertEquals("{\"network\":\"organic\"}", BoleJavaUtil.adjustGetAttribution());

        // The service is built through Robolectric, so onNewToken runs on a created service.
        Robolectric.buildService(BoleFirebaseMessagingService.class).create().get().onNewToken("tok-1");
        assertEquals("tok-1", Adjust.sPushToken);
        assertTrue(logged("AppEventsLogger", "setPushNotificationsRegistrationId tok-1"));

        BoleJavaUtil.tictokTrackEvent("open");
        BoleJavaUtil.tictokTrackRevenue("buy", "{\"v\":1}");
        assertTrue(logged("TictokAPI", "tictokTrackEvent: open") && logged("TictokAPI", "tictokTrackRevenue: {\"v\":1}"));
    }
}
