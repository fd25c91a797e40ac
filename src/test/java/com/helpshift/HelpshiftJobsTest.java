/*
 * Checks PluginHelpshift against static fields of Helpshift that record the install values, the
 * last screen shown with its options, the user, the breadcrumbs and the language. The plugin is
 * built on the started activity. sLastShown is cleared so each test sees only its own calls.
 */
package com.helpshift;

import static org.junit.Assert.*;

import java.util.Arrays;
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
    }

    /**
     * Joins the last screen, its customMetadata and its tags after Game.idle, printing a String[]
     * of tags as a list. For example: "showConversation {vip=3} [pay, bug]".
     */
    private static String shown() {
        Game.idle();
        Object tags = Helpshift.sLastShownConfig.get("tags");
        return Helpshift.sLastShown + " " + Helpshift.sLastShownConfig.get("customMetadata") + " "
                + (tags instanceof String[] ? Arrays.toString((String[]) tags) : tags);
    }

    @Test
    public void installedAtStartAndThePluginReachesHelpshift() throws Exception {
        // Starting the game installs Helpshift with the platform id, the domain, screen
        // orientation 1 and in-app notifications on.
        assertEquals("local-helpshift-app-id support.localhost", Helpshift.sPlatformId + " " + Helpshift.sDomain);
        assertEquals(Map.of("screenOrientation", 1, "enableInAppNotification", true), Helpshift.sConfig);
        // meta_data becomes customMetadata as a map, and the tags JSON array becomes a String[].
        plugin.showConversation("{\"meta_data\":{\"vip\":3},\"tags\":[\"pay\",\"bug\"]}");
        assertEquals("showConversation {vip=3} [pay, bug]", shown());
        plugin.showFAQs("{\"tags\":[\"faq\"]}");
        assertEquals("showFAQs null [faq]", shown());
        // Param1 is the section id and Param2 the options, shown as the whole config.
        plugin.showFAQSection(new JSONObject("{\"Param1\":\"sec9\",\"Param2\":{\"x\":1}}"));
        assertEquals("showFAQSection sec9 {x=1}", Helpshift.sLastShown + " " + Helpshift.sLastShownConfig);
        plugin.showSingleFAQ("{\"publish_id\":\"42\"}");
        plugin.setUserIdentifier("u7");
        plugin.leaveBreadCrumb("lobby");
        plugin.setSDKLanguage("de");
        assertEquals("showSingleFAQ 42 {userId=u7} [lobby] de", Helpshift.sLastShown + " " + Helpshift.sUser + " "
                + Helpshift.sBreadCrumbs + " " + Helpshift.sLanguage);
        // Logout leaves no user and clearBreadCrumbs empties the list.
        plugin.logout();
        plugin.clearBreadCrumbs();
        assertTrue(Helpshift.sUser == null && Helpshift.sBreadCrumbs.isEmpty());
        plugin.handlePush(new JSONObject("{\"origin\":\"helpshift\"}"));
        assertTrue(ShadowLog.getLogsForTag("Helpshift").stream().anyMatch(i -> i.msg.equals("handlePush {origin=helpshift}")));
    }

    @Test
    public void optionParsingAndBadJson() throws Exception {
        // Unparseable JSON still shows the screen, with an empty config.
        plugin.showConversation("{oops");
        assertEquals("showConversation {}", Helpshift.sLastShown + " " + Helpshift.sLastShownConfig);
        plugin.showFAQs("{oops");
        Game.idle();
        assertEquals("showFAQs {}", Helpshift.sLastShown + " " + Helpshift.sLastShownConfig);
        // A string meta_data gives an empty metadata map, and a string tags value gives no tags.
        plugin.showFAQs("{\"meta_data\":\"vip\",\"tags\":\"pay\"}");
        assertEquals("showFAQs {} null", shown());

        Helpshift.sLastShown = null;
        // An empty publish id, bad JSON and a section without Param2 each show nothing.
        plugin.showSingleFAQ("{\"publish_id\":\"\"}");
        plugin.showSingleFAQ("{oops");
        plugin.showFAQSection(new JSONObject("{\"Param1\":\"sec9\"}"));
        assertNull(Helpshift.sLastShown);
    }
}
