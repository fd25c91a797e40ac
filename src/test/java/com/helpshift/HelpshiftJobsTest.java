package com.helpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;

import java.util.Map;

import org.cocos2dx.lua.Game;
import org.cocos2dx.plugin.PluginHelpshift;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftJobsTest {
    private PluginHelpshift plugin;

    @Before
    public void start() {
        plugin = new PluginHelpshift(Game.start().get());
        Helpshift.sLastShown = null;
        Helpshift.sLastShownConfig = null;
    }

    @Test
    public void installedAtStartAndThePluginReachesHelpshift() throws Exception {
        assertEquals("local-helpshift-app-id support.localhost", Helpshift.sPlatformId + " " + Helpshift.sDomain);
        assertEquals(Map.of("screenOrientation", Configuration.ORIENTATION_PORTRAIT, "enableInAppNotification", true),
                Helpshift.sConfig);

        plugin.showConversation("{\"meta_data\":{\"vip\":3},\"tags\":[\"pay\",\"bug\"]}");
        assertEquals("showConversation", Helpshift.sLastShown);
        assertEquals(Map.of("vip", "3"), Helpshift.sLastShownConfig.get("customMetadata"));
        assertArrayEquals(new String[] {"pay", "bug"}, (String[]) Helpshift.sLastShownConfig.get("tags"));

        plugin.showFAQs("{\"tags\":[\"faq\"]}");
        Game.idle();
        assertEquals("showFAQs", Helpshift.sLastShown);
        plugin.showFAQSection(new JSONObject("{\"Param1\":\"sec9\",\"Param2\":{\"x\":1}}"));
        assertEquals("showFAQSection sec9 {x=1}", Helpshift.sLastShown + " " + Helpshift.sLastShownConfig);
        plugin.showSingleFAQ("{\"publish_id\":\"42\"}");
        assertEquals("showSingleFAQ 42", Helpshift.sLastShown);

        plugin.setUserIdentifier("u7");
        assertEquals(Map.of("userId", "u7"), Helpshift.sUser);
        plugin.logout();
        assertNull(Helpshift.sUser);
        plugin.leaveBreadCrumb("lobby");
        assertEquals("[lobby]", Helpshift.sBreadCrumbs.toString());
        plugin.clearBreadCrumbs();
        assertTrue(Helpshift.sBreadCrumbs.isEmpty());
        plugin.handlePush(new JSONObject("{\"origin\":\"helpshift\"}"));
        assertTrue(ShadowLog.getLogsForTag("Helpshift").stream().anyMatch(i -> i.msg.equals("handlePush {origin=helpshift}")));
        plugin.setSDKLanguage("de");
        assertEquals("de", Helpshift.sLanguage);
    }

    @Test
    public void optionParsingAndBadJson() throws Exception {
        plugin.showConversation("{oops");
        assertEquals("showConversation {}", Helpshift.sLastShown + " " + Helpshift.sLastShownConfig);
        plugin.showFAQs("{oops");
        Game.idle();
        assertEquals("showFAQs {}", Helpshift.sLastShown + " " + Helpshift.sLastShownConfig);

        plugin.showFAQs("{\"meta_data\":\"vip\",\"tags\":\"pay\"}");
        Game.idle();
        assertEquals(Map.of(), Helpshift.sLastShownConfig.get("customMetadata"));
        assertTrue(Helpshift.sLastShownConfig.containsKey("tags"));
        assertNull(Helpshift.sLastShownConfig.get("tags"));

        Helpshift.sLastShown = null;
        plugin.showSingleFAQ("{\"publish_id\":\"\"}");
        plugin.showSingleFAQ("{oops");
        plugin.showFAQSection(new JSONObject("{\"Param1\":\"sec9\"}"));
        assertNull(Helpshift.sLastShown);
    }
}
