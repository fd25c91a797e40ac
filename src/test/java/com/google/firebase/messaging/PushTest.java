/*
 * Follows push from BoleFirebaseMessagingService to the game. A message becomes a notification
 * only while the activity is not in front. Tapping it brings AppActivity back with present data
 * readable through SDKManager. A new token is kept by the registrar, handed to the loggers tagged
 * Adjust and AppEventsLogger and survives restarts. Each start first clears the FCMRegistrar
 * singleton, as a new process would have it. Notifications are read under one fixed id after
 * Game.idle.
 */
package com.google.firebase.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.jalrotor.sdkbase.SDKManager;


import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.bole.notification.BoleNotification;
import org.cocos2dx.fcm.BoleFirebaseMessagingService;
import org.cocos2dx.fcm.FCMRegistrar;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Game;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Push messages, the push token and topics, through the messaging service as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager nm;
    private ActivityController<AppActivity> game;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // Clearing the singleton makes Game.start build the registrar anew, so only state that was
        // saved survives between tests and restarts.
        FCMRegistrar._instance = null;
        game = Game.start();
    }

    private static BoleFirebaseMessagingService service() {
        // A fresh service instance is created through its lifecycle for every message or token.
        return Robolectric.buildService(BoleFirebaseMessagingService.class).create().get();
    }

    /**
     * Builds the message data from alternating key and value strings. An odd count throws on the
     * missing last value.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    /**
     * Returns null when nothing is posted under NOTIFICATION_ID.
     */
    private Notification shown() {
        Game.idle();
        return shadowOf(nm).getNotification(BoleNotification.NOTIFICATION_ID);
    }

    /** The process ends and the player opens the app again. */
    private void restart() {
        // The activity is destroyed and the registrar cleared, so a token is only still found if
        // it was stored outside both.
        game.pause().stop().destroy();
        FCMRegistrar._instance = null;
        game = Game.start();
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void pushTapOpensTheGameWithItsPresent() throws Exception {
        // The activity is stopped so the message is shown as a notification rather than dropped.
        game.pause().stop();
        service().onMessageReceived(message("title", "Gift", "body", "Open me", "id", "p9",
                "coins", "500", "dollar", "1.5"));
        Notification n = shown();
        assertEquals("Gift", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open me", n.extras.getString(Notification.EXTRA_TEXT));

        // The tap sends the content intent, and the activity it starts is delivered as a new
        // intent to the existing game before it resumes.
        n.contentIntent.send();
        game.newIntent(shadowOf(app).getNextStartedActivity()).restart().resume();
        Game.idle();
        // The first read returns the present's id, 500 coins and 1.5 dollars, and the launch path
        // is then 4. The next read has 0 coins and 0 dollars, so the amounts are handed out only
        // once.
        JSONObject present = new JSONObject(SDKManager.getPresentInfo());
        assertEquals("p9", present.getString("id"));
        assertEquals(500, present.getInt("coins"));
        assertEquals(1.5, present.getDouble("dollar"), 0);
        assertEquals(4, BoleJavaUtil.getLaunchPath());
        present = new JSONObject(SDKManager.getPresentInfo());
        assertEquals(0, present.getInt("coins"));
        assertEquals(0, present.getDouble("dollar"), 0);
    }

    @Test
    public void pushPicturesFallBackAndAVisibleAppDropsTheMessage() throws Exception {
        String url = Game.pictureUrl();
        // Port 1 on the loopback address, so fetching this picture fails.
        String dead = "http://127.0.0.1:1/none.png";

        service().onMessageReceived(message("title", "Seen", "body", "now"));
        // The activity is resumed and in front, so the message posts no notification.
        assertNull(shown());

        game.pause();
        // The channel is deleted first, so the check below shows the service recreates the channel
        // it posts on.
        nm.deleteNotificationChannel("Default");
        service().onMessageReceived(message("title", "One", "body", "pic", "img2", url));
        Notification n = shown();
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));

        // Two reachable pictures give a custom big content view.
        service().onMessageReceived(message("title", "Two", "body", "pics", "img1", url, "img2", url));
        n = shown();
        assertEquals("Two", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.bigContentView);

        // One reachable picture is enough for a picture notification. With only a dead one, the
        // notification is still shown with its title and no picture.
        service().onMessageReceived(message("title", "Half", "body", "pic", "img1", url, "img2", dead));
        assertNotNull(shown().extras.get(Notification.EXTRA_PICTURE));

        service().onMessageReceived(message("title", "Lost", "body", "pic", "img1", dead));
        n = shown();
        assertEquals("Lost", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void tokenIsKeptAcrossARestartAndTopicsReachMessaging() {
        // The token reaches registerGoogle, subscribes the "bole" topic and is passed to both
        // loggers.
        service().onNewToken("tok-1");
        assertEquals("tok-1", BoleJavaUtil.registerGoogle());
        assertTrue(FirebaseMessaging.getInstance().topics.contains("bole"));
        assertTrue(logged("Adjust", "setPushToken tok-1"));
        assertTrue(logged("AppEventsLogger", "setPushNotificationsRegistrationId tok-1"));

        restart();
        assertEquals("tok-1", BoleJavaUtil.registerGoogle());
        // Removing the registration id leaves the value unchanged in this run; registerGoogle
        // returns "" only after the next restart.
        BoleJavaUtil.removeGoogleRegistrationId();
        assertEquals("tok-1", BoleJavaUtil.registerGoogle());
        restart();
        assertEquals("", BoleJavaUtil.registerGoogle());

        BoleJavaUtil.subscribeToTopic("vip");
        assertTrue(FirebaseMessaging.getInstance().topics.contains("vip"));
        BoleJavaUtil.unsubscribeFromTopic("vip");
        assertFalse(FirebaseMessaging.getInstance().topics.contains("vip"));
    }

    @Test
    public void aTokenThatComesBeforeTheActivityIsKept() {
        // The token arrives with no activity and no registrar. It is still returned before the
        // game starts, after it starts, and after a restart.
        game.pause().stop().destroy();
        FCMRegistrar._instance = null;
        service().onNewToken("tok-2");
        assertEquals("tok-2", BoleJavaUtil.registerGoogle());
        game = Game.start();
        assertEquals("tok-2", BoleJavaUtil.registerGoogle());
        restart();
        assertEquals("tok-2", BoleJavaUtil.registerGoogle());
    }

    @Test
    public void aPushWithAnAmountThatIsNoNumberIsStillShown() {
        game.pause().stop();
        // "lots" is not a number for coins, yet the notification is still posted with its title.
        service().onMessageReceived(message("title", "Gift", "body", "Open me", "coins", "lots", "dollar", "1.5"));
        Notification n = shown();
        assertEquals("Gift", n.extras.getString(Notification.EXTRA_TITLE));
    }
}
