package com.google.firebase.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Game;
import org.cocos2dx.plugin.PluginFirebaseAnalytics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {
    private AppActivity activity;
    private FirebaseAnalytics analytics;
    private Map<String, String> remote;

    @Before
    public void start() {
        activity = Game.start().get();
        analytics = FirebaseAnalytics.getInstance(activity);
        analytics.events.clear();
        analytics.userProperties.clear();
        analytics.consent.clear();
        analytics.userId = null;
        remote = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "values");
        remote.clear();
    }

    private Pair<String, Bundle> lastEvent() {
        return analytics.events.get(analytics.events.size() - 1);
    }

    @Test
    public void gameLogsEventsReadsRemoteConfigAndSetsConsent() {
        BoleJavaUtil.firebaseLogEvent("spin", "{\"user_id\":\"u7\",\"bet\":5,\"win\":2.5,\"big\":true}");
        Bundle spin = lastEvent().second;
        assertEquals("spin", lastEvent().first);
        assertEquals("u7", spin.getString("user_id"));
        assertEquals(5L, spin.getLong("bet"));
        assertEquals(2.5, spin.getDouble("win"), 0);
        assertFalse(spin.containsKey("big"));
        assertEquals("u7", analytics.userId);

        remote.put("will_pay", "true");
        remote.put("bonus", "1.5");
        BoleJavaUtil.firebaseFetchRemoteConfig("{\"level\":9}");
        assertEquals("will_pay", lastEvent().first);
        assertEquals(9L, lastEvent().second.getLong("level"));
        assertEquals("true", BoleJavaUtil.firebaseGetRCValueStringForKey("will_pay"));
        assertEquals(1.5, BoleJavaUtil.firebaseGetRCValueNumberForKey("bonus"), 0);
        assertEquals("", BoleJavaUtil.firebaseGetRCValueStringForKey("none"));
        assertEquals(0, BoleJavaUtil.firebaseGetRCValueNumberForKey("none"), 0);

        BoleJavaUtil.firebaseSetConsent(true, false, true, false);
        assertEquals(Map.of(ConsentType.ANALYTICS_STORAGE, ConsentStatus.GRANTED,
                ConsentType.AD_USER_DATA, ConsentStatus.GRANTED), analytics.consent);
    }

    @Test
    public void pluginReachesTheAnalyticsThatTheActivitySetUp() {
        PluginFirebaseAnalytics plugin = new PluginFirebaseAnalytics(activity);
        plugin.logEvent("{\"key\":\"level_up\",\"v\":{\"level\":3}}");
        plugin.logError("err_7", "timeout");
        Game.idle();
        assertEquals("level_up", lastEvent().first);
        assertEquals("3", lastEvent().second.getString("level"));
        assertEquals("timeout", analytics.userProperties.get("err_7"));
        assertTrue(analytics.collectionEnabled);

        plugin.logEvent("{\"key\":\"no_values\"}");
        plugin.logEvent("not json");
        Game.idle();
        assertEquals(1, analytics.events.size());
    }

    @Test
    public void remoteConfigLogsWillPayOnlyForTrueAndBadJsonLogsBareEvents() {
        remote.put("will_pay", "TRUE");
        BoleJavaUtil.firebaseFetchRemoteConfig();
        assertTrue(analytics.events.isEmpty());

        remote.put("will_pay", "true");
        BoleJavaUtil.firebaseFetchRemoteConfig();
        BoleJavaUtil.firebaseLogEvent("broken", "{oops");
        BoleJavaUtil.firebaseLogEvent("plain", null);
        assertEquals(3, analytics.events.size());
        for (Pair<String, Bundle> event : analytics.events) {
            assertTrue(event.second.isEmpty());
        }
        assertNull(analytics.userId);
    }
}
