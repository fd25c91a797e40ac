/*
 * Checks that the application is a BoleApplication and that, after launch, the activity is visible
 * and not finishing. SDKManager supports pay SDK 1001, account SDK 11 and ad SDK 2000, but not 11
 * as a pay SDK. A cold start tells the game "false".
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrotor.sdkbase.SDKManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndFindsItsSdksByName() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BoleApplication);
        AppActivity activity = Game.start().get();

        assertTrue(BoleApplication.isActivityVisible());
        assertFalse(activity.isFinishing());
        assertTrue(SDKManager.isSupportPaySDK(1001));
        assertTrue(SDKManager.isSupportAccountSDK(11));
        assertTrue(SDKManager.isSupportAdSDK(2000));
        assertFalse(SDKManager.isSupportPaySDK(11));
        assertEquals(Arrays.asList("false"), Game.global("onGameLaunchStatus"));
    }
}
