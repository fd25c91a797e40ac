/*
 * Drives login and logout for account SDK 11 through SDKManager. It checks the JSON answers the
 * game gets through Game, the order of client calls logged under GamesSignInClient, and the input
 * mapping logged when the game starts. Each test begins with no signed-in player and a freshly
 * started game. Answers are read only after Game.idle.
 */
package com.google.android.gms.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.jalrotor.sdkbase.SDKManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.Game;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Login and logout through GoogleNPGAccountHelper and the Play Games stand-in, and its PC key map. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void signedOutAppStarted() {
        // With no player signed in, the first login is expected to go on from isAuthenticated to
        // signIn.
        PlayGames.signedInPlayer = null;
        Game.start();
    }

    /**
     * Keeps the first word of each message logged under GamesSignInClient, in log order, so a test
     * can compare the sequence of client method names. For example, a message "signIn ..." becomes
     * "signIn".
     */
    private static List<String> playGamesCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamesSignInClient")) {
            calls.add(item.msg.split(" ")[0]);
        }
        return calls;
    }

    @Test
    public void loginSignsInOnceThenAnswersFromTheCachedPlayer() throws Exception {
        // Login on SDK 11 with callback 7 is answered with errCode 0 and the signed-in player's id
        // and name, and callback 7 is then released.
        SDKManager.login(11, 7);
        Game.idle();
        JSONObject first = Game.last(7);
        assertEquals(0, first.getInt("errCode"));
        assertEquals(PlayGames.signedInPlayer.getPlayerId(), first.getString("id"));
        assertEquals(PlayGames.signedInPlayer.getDisplayName(), first.getString("name"));
        assertTrue(Game.released(7));
        assertEquals(List.of("isAuthenticated", "signIn"), playGamesCalls());

        // A second login, answered on callback 8 with the same JSON while the call count stays at
        // 2, shows that the cached player answered without asking the client again.
        SDKManager.login(11, 8);
        Game.idle();
        assertEquals(first.toString(), Game.last(8).toString());
        assertEquals(2, playGamesCalls().size());

        // Only id 11 reports account support, and a login on 12 is answered with errCode 2 and
        // still releases its callback.
        assertTrue(SDKManager.isSupportAccountSDK(11));
        assertFalse(SDKManager.isSupportAccountSDK(12));
        SDKManager.login(12, 9);
        Game.idle();
        assertEquals(2, Game.last(9).getInt("errCode"));
        assertTrue(Game.released(9));
    }

    @Test
    public void logoutClearsThePlayerWithoutAnswering() throws Exception {
        // Logout follows login before any idle, so both are queued when Game.idle runs.
        SDKManager.login(11, 1);
        SDKManager.logout(11, 2);
        Game.idle();
        // Logout sends nothing to callback 2 and does not release it.
        assertTrue(Game.heard(2).isEmpty());
        assertFalse(Game.released(2));

        // Not answered from the cache: Play Games is asked again, where the player is still signed in.
        SDKManager.login(11, 3);
        Game.idle();
        assertEquals(List.of("isAuthenticated", "signIn", "isAuthenticated"), playGamesCalls());
        // The answer on callback 3 matches the first one, so the client still returns the same
        // player.
        assertEquals(Game.last(1).toString(), Game.last(3).toString());

        // Logout on the unsupported id 12 is answered with errCode 2 and releases callback 4.
        SDKManager.logout(12, 4);
        Game.idle();
        assertEquals(2, Game.last(4).getInt("errCode"));
        assertTrue(Game.released(4));
    }

    @Test
    public void startRegistersTheSpinKeyForPlayGamesOnPc() {
        // Exactly one input-mapping registration is logged at start. It must hold a Play group
        // with one Spin action, id 0, bound only to the space key and with no mouse actions.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("InputMappingClient");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("InputGroup{label=Play, actions=[InputAction{label=Spin, id=0,"
                + " controls=InputControls{keycodes=[" + KeyEvent.KEYCODE_SPACE + "], mouseActions=[]}}]}"));
    }
}
