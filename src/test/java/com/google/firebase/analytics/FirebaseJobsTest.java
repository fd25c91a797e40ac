/*
 * Checks that game calls through BoleJavaUtil and PluginFirebaseAnalytics reach the
 * FirebaseAnalytics object. The test reads that object's recorded events, user id, user properties
 * and consent map directly. The remote config values map is reached by reflection, so the test can
 * set values before each fetch.
 */
package com.google.firebase.analytics;

import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.DENIED;
import static com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus.GRANTED;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Map;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.lua.Game;
import org.cocos2dx.plugin.PluginFirebaseAnalytics;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FirebaseJobsTest {
    private Activity activity;
    private FirebaseAnalytics analytics;
    private Map<String, String> remote;

    @Before
    public void start() {
        activity = Game.start().get();
        analytics = FirebaseAnalytics.getInstance(activity);
        // The map of the FirebaseRemoteConfig instance, read by reflection; entries put here are
        // what the next fetch and getter calls see.
        remote = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "values");
    }

    /**
     * Asserts that the most recent event has the given name and returns its parameter bundle. With
     * no events recorded, get(-1) throws.
     */
    private Bundle last(String name) {
        assertEquals(name, analytics.events.get(analytics.events.size() - 1).first);
        return analytics.events.get(analytics.events.size() - 1).second;
    }

    @Test
    public void gameAndPluginLogEventsReadRemoteConfigAndSetConsent() {
        // JSON values arrive typed: the string as a string, 5 as a long and 2.5 as a double. The
        // boolean "big" is absent from the bundle, and user_id also becomes the analytics user id.
        BoleJavaUtil.firebaseLogEvent("spin", "{\"user_id\":\"u7\",\"bet\":5,\"win\":2.5,\"big\":true}");
        Bundle spin = last("spin");
        assertEquals("u7 5 2.5 false", spin.getString("user_id") + " " + spin.getLong("bet") + " "
                + spin.getDouble("win") + " " + spin.containsKey("big"));
        assertEquals("u7", analytics.userId);

        // With "TRUE" and a fetch without arguments, no event is logged and the count stays at 1.
        // With lowercase "true" and a JSON argument, a will_pay event is logged carrying level 9
        // as a long.
        remote.put("will_pay", "TRUE");
        BoleJavaUtil.firebaseFetchRemoteConfig();
        assertEquals(1, analytics.events.size());
        remote.put("will_pay", "true");
        remote.put("bonus", "1.5");
        BoleJavaUtil.firebaseFetchRemoteConfig("{\"level\":9}");
        assertEquals(9L, last("will_pay").getLong("level"));
        assertEquals("true", BoleJavaUtil.firebaseGetRCValueStringForKey("will_pay"));
        assertEquals(1.5, BoleJavaUtil.firebaseGetRCValueNumberForKey("bonus"), 0);

        // The four flags map in order to analytics storage, ad storage, ad user data and ad
        // personalization, with true as GRANTED and false as DENIED.
        BoleJavaUtil.firebaseSetConsent(true, false, true, false);
        assertEquals(Map.of(ConsentType.ANALYTICS_STORAGE, GRANTED, ConsentType.AD_STORAGE, DENIED,
                ConsentType.AD_USER_DATA, GRANTED, ConsentType.AD_PERSONALIZATION, DENIED), analytics.consent);

        PluginFirebaseAnalytics plugin = new PluginFirebaseAnalytics(activity);
        // The plugin takes "key" as the event name and "v" as its parameters; level 3 arrives as
        // the string "3". logError stores the message as a user property named by the error; both
        // are checked after Game.idle.
        plugin.logEvent("{\"key\":\"level_up\",\"v\":{\"level\":3}}");
        plugin.logError("err_7", "timeout");
        Game.idle();
        assertEquals("3", last("level_up").getString("level"));
        assertEquals("timeout", analytics.userProperties.get("err_7"));
    }
}
