/*
 * Tests the consent helpers. CMPHelper builds a consent manager from a JSON init string and
 * answers the game with one true or false for each listed purpose. The answers come from
 * CmpManager's static sPurposeConsents set, which each test empties first. Bad input gives no
 * answer, and the Google consent calls are checked through UserMessagingPlatform's log lines.
 */
package net.consentmanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.lua.CMPHelper;
import org.cocos2dx.lua.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConsentJobsTest {
    /**
     * Init JSON holding every key the manager needs; the failure test removes timeout from it.
     */
    private static final String INIT = "{\"id\":\"cmp1\",\"domain\":\"cmp.local\",\"appName\":\"app\",\"lang\":\"EN\","
            + "\"timeout\":5000,\"purposeList\":[\"c51\",\"s2\"]}";

    @Before
    public void start() {
        Game.start();
        CmpManager.sPurposeConsents.clear();
    }

    @Test
    public void consentLayerClosesAndTheGameHearsEachPurpose() {
        CmpManager.sPurposeConsents.add("c51");
        CMPHelper.initCMPManager(INIT, 21);
        Game.idle();
        // Only c51 was consented, so the answer maps c51 to true and s2 to false, and callback 21
        // is released afterwards.
        assertEquals("{\"c51\":true,\"s2\":false}", Game.last(21).toString());
        assertTrue(Game.released(21));

        CmpManager.sPurposeConsents.add("s2");
        CMPHelper.getPurpose("{\"purposeList\":[\"s2\",\"x9\"]}", 22);
        Game.idle();
        assertEquals("{\"s2\":true,\"x9\":false}", Game.last(22).toString());
        assertTrue(Game.released(22));
    }

    @Test
    public void badJsonOrAMissingKeyMakesNoManagerAndNoAnswer() {
        CMPHelper.initCMPManager("{oops", 23);
        // Unparsable JSON, a missing timeout, and purposes in place of purposeList must each end
        // with no log, no answer and no release.
        CMPHelper.initCMPManager(INIT.replace("\"timeout\":5000,", ""), 24);
        CMPHelper.getPurpose("{\"purposes\":[\"c51\"]}", 25);
        Game.idle();
        assertTrue(ShadowLog.getLogsForTag("CmpManager").isEmpty());
        for (int id = 23; id <= 25; id++) {
            assertTrue(Game.heard(id).isEmpty());
            assertFalse(Game.released(id));
        }
    }

    @Test
    public void googleConsentRunsThroughTheActivityAndUmp() {
        assertFalse(BoleJavaUtil.googleCMPCanRequestAds());
        BoleJavaUtil.confirmGoogleCMP();
        Game.idle();
        assertTrue(BoleJavaUtil.googleCMPCanRequestAds());
        assertFalse(BoleJavaUtil.googleCMPIsPrivacyOptionsRequired());
        BoleJavaUtil.googleCMPOptionsCall();
        Game.idle();
        // The confirm call loads the consent form, and the options call shows the privacy options
        // form.
        assertEquals("[loadAndShowConsentFormIfRequired, showPrivacyOptionsForm]",
                ShadowLog.getLogsForTag("UserMessagingPlatform").stream().map(item -> item.msg).toList().toString());
    }
}
