/*
 * Launch tests for AppActivity. A deep link's parts and the intent's present extras are read
 * through SDKManager, and a new intent replaces both. The Lua global onGameLaunchStatus
 * distinguishes a cold start from a return. Switching the launcher icon only swaps the enabled
 * components once no activity is started. The config is parsed once and feeds crash reporting and
 * Helpshift.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalrotor.sdkbase.SDKManager;

import java.util.Arrays;
import java.util.HashMap;

import org.cocos2dx.bole.BoleJavaUtil;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<AppActivity> app;

    @After
    public void toBackground() {
        app.pause().stop(); // SDKManager counts started activities across tests
    }

    @Test
    public void deepLinkAndPresentInfoReachTheGame() throws Exception {
        // The link gives host bonus, path /daily and query gift=7; the extras give the present.
        app = Robolectric.buildActivity(AppActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("game://bonus/daily?gift=7")).putExtra("id", "p1").putExtra("identifier", 3)
                .putExtra("coins", 500).putExtra("dollar", 1.5)).setup();
        assertEquals("bonus", SDKManager.getQueryParameterByKey("host"));
        assertEquals("/daily", SDKManager.getQueryParameterByKey("path"));
        assertEquals("7", SDKManager.getQueryParameterByKey("gift"));
        // A query value is handed out once; the second read of gift gives "".
        assertEquals("", SDKManager.getQueryParameterByKey("gift"));
        JSONObject present = new JSONObject(SDKManager.getPresentInfo());
        assertEquals("p1", present.getString("id"));
        assertEquals(3, present.getInt("identifier"));
        assertEquals(500, present.getInt("coins"));
        assertEquals(1.5, present.getDouble("dollar"), 0);
        present = new JSONObject(SDKManager.getPresentInfo()); // the gift is handed once
        // After the first read the coins fall to 0 while the id is still there.
        assertEquals(0, present.getInt("coins"));
        assertEquals("p1", present.getString("id"));

        // A new intent replaces both the link and the present: only its 20 coins remain and the
        // earlier id is gone.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://shop?sku=s2")).putExtra("coins", 20));
        assertEquals("shop", SDKManager.getQueryParameterByKey("host"));
        assertEquals("s2", SDKManager.getQueryParameterByKey("sku"));
        present = new JSONObject(SDKManager.getPresentInfo());
        assertEquals(20, present.getInt("coins"));
        assertFalse(present.has("id"));
    }

    @Test
    public void gameHearsColdStartThenReturnFromBackground() {
        app = Game.start();
        // A cold start reports "false".
        assertEquals(Arrays.asList("false"), Game.global("onGameLaunchStatus"));
        app.pause().stop().restart().resume();
        Game.idle();
        // The return through pause, stop, restart and resume adds "true".
        assertEquals(Arrays.asList("false", "true"), Game.global("onGameLaunchStatus"));
    }

    @Test
    public void iconChangesOnceTheAppIsInTheBackground() {
        app = Game.start();
        PackageManager pm = context.getPackageManager();
        ComponentName main = new ComponentName(context, AppActivity.class);
        ComponentName alias = new ComponentName(context, "org.cocos2dx.lua.AppActivityAlias");
        assertEquals(0, SDKManager.getIconIndex());
        // Index 2 is refused while 1 is accepted, and the index reads back as 1 before any
        // component is switched.
        assertFalse(SDKManager.setIconIndex(2));
        assertTrue(SDKManager.setIconIndex(1));
        assertEquals(1, SDKManager.getIconIndex());

        // another activity still in the foreground: the change waits
        int aliasBefore = pm.getComponentEnabledSetting(alias);
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        app.pause().stop();
        // The other activity is still started, so stopping the app leaves the alias as it was.
        assertEquals(aliasBefore, pm.getComponentEnabledSetting(alias));
        other.pause().stop();
        // Once no activity is started, the main component is disabled and the alias enabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
        assertEquals(1, SDKManager.getIconIndex());

        app.restart().resume();
        assertTrue(SDKManager.setIconIndex(0));
        assertEquals(0, SDKManager.getIconIndex());
        // Back in the foreground, index 0 is accepted and read back, but main stays disabled until
        // the app leaves again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(main));
    }

    @Test
    public void configIsParsedOnceAndReadAtStart() {
        app = Game.start();
        // The config is read from the context; the next call with null returns the same map.
        HashMap<String, Object> config = BoleJavaUtil.getConfig(context);
        assertEquals("local-bugly-app-id", config.get("bugly_appid"));
        assertEquals(Integer.valueOf(1), config.get("bugly_debug"));
        assertEquals(Arrays.asList("en", "zh"), config.get("languages"));
        assertSame(config, BoleJavaUtil.getConfig(null)); // kept, not parsed again
        // Crash reporting is started with the config's app id, and its debug flag of 1 shows as
        // debug=true.
        assertEquals("initCrashReport local-bugly-app-id debug=true",
                ShadowLog.getLogsForTag("CrashReport").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("Helpshift").get(0).msg
                .startsWith("install local-helpshift-app-id support.localhost"));
    }
}
