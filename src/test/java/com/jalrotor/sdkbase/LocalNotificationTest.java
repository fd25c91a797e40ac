/*
 * Tests SDKManager's local notifications under Robolectric. Each test starts the game activity and
 * schedules a notification through SDKManager. To get a notification posted, a test first moves
 * the app to the background with leave(), then fires the next alarm with fireAlarm(), then waits
 * for the post with posted(); notifications are looked up by the id passed to notify or
 * notifyWithImage. Other tests set a notification sound channel and check the permission answers
 * the game reads back through Game.last, keyed by the callback id given to each SDKManager call.
 */
package com.jalrotor.sdkbase;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.provider.Settings;


import java.io.File;
import java.util.Collections;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Game;
import org.cocos2dx.lua.HostDevice;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** SDKManager's scheduled notifications, notification sound channel and permission answers. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * Absolute path of the app icon resource, used as a readable local image; the relative path
     * resolves against the test's working directory.
     */
    private static final String PIC = new File("src/main/res/drawable/icon.png").getAbsolutePath();

    private Application app;
    /**
     * Controller for the running AppActivity: leave() pauses and stops it, and the permission test
     * takes the activity from it.
     */
    private ActivityController<AppActivity> game;
    private NotificationManager nm;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        game = Game.start();
    }

    /** The player leaves the app: its activity stops and the host lists its process as cached. */
    private void leave() {
        game.pause().stop();
        // A single process entry with IMPORTANCE_CACHED replaces the host's process list. The
        // foreground test skips this step and expects nothing to be posted.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[] {app.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    /** The host fires the next alarm; image reading runs on a background thread. */
    private void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Fires only the earliest scheduled alarm, so each notify call is followed by its own
        // fireAlarm to post the notifications in order.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Game.idle();
    }

    private Notification posted(int id) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, giving a notification built on another thread about
        // five seconds to appear; after that it returns null.
        for (int i = 0; i < 50 && shadowOf(nm).getNotification(id) == null; i++) {
            Thread.sleep(100);
        }
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void notificationAMonthAheadIsScheduledForThen() {
        // The delay is in seconds: 2592000 s is 30 days, so the alarm clock should trigger
        // 2,592,000,000 ms from now, with five seconds of slack.
        SDKManager.notify(8, "Bonus", "Come back", 2592000);
        Game.idle();
        long in = app.getSystemService(AlarmManager.class).getNextAlarmClock().getTriggerTime() - System.currentTimeMillis();
        assertTrue(Math.abs(in - 2_592_000_000L) < 5_000);
    }

    @Test
    public void textNotificationPostsWhenItsAlarmFires() throws Exception {
        // The byte-array overload is given UTF-8 bytes, and the title with a non-ASCII check mark
        // must come back unchanged.
        SDKManager.notify(7, "Bonus ✓".getBytes(UTF_8), "Come back".getBytes(UTF_8), 60);
        Game.idle();
        AlarmManager.AlarmClockInfo clock = app.getSystemService(AlarmManager.class).getNextAlarmClock();
        // A 60 s delay gives a trigger 60,000 ms ahead, again within five seconds.
        assertTrue(Math.abs(clock.getTriggerTime() - System.currentTimeMillis() - 60_000) < 5_000);
        leave();
        fireAlarm();

        Notification n = posted(7);
        assertEquals("Bonus ✓", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // With no sound set, the notification goes to the Default channel.
        assertEquals("Default", n.getChannelId());
        // Sending the content intent must start AppActivity.
        n.contentIntent.send();
        assertEquals(AppActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void imageNotificationsReadFilesAndUrlsAndFallBack() throws Exception {
        // The test expects the picture URL to load and the dead URL to fail.
        String url = Game.pictureUrl();
        String deadUrl = "http://127.0.0.1:1/none.png";
        leave();

        // With both the local file and the URL readable, the notification carries both a content
        // view and a big content view.
        SDKManager.notifyWithImage(1, "Two".getBytes(UTF_8), "pics".getBytes(UTF_8), PIC, url, 1);
        fireAlarm();
        Notification two = posted(1);
        assertNotNull(two.contentView);
        assertNotNull(two.bigContentView);

        // An empty path with a readable URL gives one image, shown with BigPictureStyle.
        SDKManager.notifyWithImage(2, "One", "pic", "", url, 1);
        fireAlarm();
        Notification one = posted(2);
        assertEquals(Notification.BigPictureStyle.class.getName(), one.extras.getString(Notification.EXTRA_TEMPLATE));

        // one of two images unreadable (dead URL, missing asset): one image; none: text only
        SDKManager.notifyWithImage(3, "Half", "pic", PIC, deadUrl, 1);
        fireAlarm();
        assertEquals(Notification.BigPictureStyle.class.getName(),
                posted(3).extras.getString(Notification.EXTRA_TEMPLATE));
        // Ids 4 and 5 are each fired on their own before either is checked, and both must post as
        // plain text that keeps the body.
        SDKManager.notifyWithImage(4, "None", "pic", "pics/missing.png", deadUrl, 1);
        fireAlarm();
        SDKManager.notifyWithImage(5, "Lost", "pic", "pics/missing.png", "", 1);
        fireAlarm();
        for (int id : new int[] {4, 5}) {
            Notification text = posted(id);
            assertNull(text.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals("pic", text.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    @Test
    public void nothingIsPostedWhileTheAppIsInTheForeground() throws Exception {
        // No leave() here, so the activity stays resumed; firing both alarms and waiting half a
        // second must still post nothing.
        SDKManager.notify(8, "Here", "now", 1);
        SDKManager.notifyWithImage(9, "Here", "pic", PIC, PIC, 1);
        Game.idle();
        fireAlarm();
        fireAlarm();
        Thread.sleep(500);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void notificationSoundMakesAChannelThatLaterNotificationsUse() throws Exception {
        // The test never creates this file; only its path ends up in the channel's sound URI.
        File sound = new File(app.getFilesDir(), "coin.wav");
        SDKManager.setNotificationSound("Coins", sound.getPath(), false);
        // getNotificationSound answers callback 31 with the channel name under the key path.
        SDKManager.getNotificationSound(31);
        Game.idle();
        assertEquals("Coins", Game.last(31).getString("path"));
        // The sound URI is the fixed content prefix followed directly by the file's absolute path.
        assertEquals("content://JackpotWorld" + sound.getAbsolutePath(),
                nm.getNotificationChannel("Coins").getSound().toString());

        leave();
        SDKManager.notify(10, "Ding", "coins", 1);
        fireAlarm();
        assertEquals("Coins", posted(10).getChannelId());

        HostDevice.playsAnySound();
        // With the flag true and an empty path, the Default channel gets the system default
        // notification sound.
        SDKManager.setNotificationSound("Default", "", true);
        SDKManager.getNotificationSound(32);
        Game.idle();
        assertEquals("Default", Game.last(32).getString("path"));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, nm.getNotificationChannel("Default").getSound());
    }

    @Test
    public void permissionAnswersReachTheGame() throws Exception {
        // With notifications disabled, checkNotificationPermission answers isEnabled false.
        shadowOf(nm).setNotificationsEnabled(false);
        SDKManager.checkNotificationPermission(41);
        Game.idle();
        assertFalse(Game.last(41).getBoolean("isEnabled"));

        AppActivity activity = game.get();
        SDKManager.requestNotificationPermission(42);
        Game.idle();
        // The request alone gives no answer; only onRequestPermissionsResult with the request's
        // own code delivers isEnabled true.
        assertNull(Game.last(42));
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Game.idle();
        assertTrue(Game.last(42).getBoolean("isEnabled"));

        SDKManager.requestNotificationPermission(43);
        // An empty result for the right code plus a grant under another code must give exactly one
        // answer, and that answer is false.
        activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        activity.onRequestPermissionsResult(code + 1, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        Game.idle();
        assertEquals(1, Game.heard(43).size());
        assertFalse(Game.last(43).getBoolean("isEnabled"));

        // Once the permission is already granted, the request answers true without any result
        // call, and callback 44 is released.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SDKManager.requestNotificationPermission(44);
        Game.idle();
        assertTrue(Game.last(44).getBoolean("isEnabled"));
        assertTrue(Game.released(44));
    }
}
