/*
 * Tests BoleJavaUtil's notifications. addNotification schedules an elapsed-realtime alarm, and
 * when the alarm fires a notification is posted through BoleNotification under its
 * NOTIFICATION_ID. clearAllNotifications cancels every scheduled alarm. setBootNotification saves
 * a notification that a boot-completed broadcast then posts. shown() runs pending work and reads
 * back the posted notification, and each posting test pauses the activity first.
 */
package org.cocos2dx.bole.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Game;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** BoleJavaUtil's alarm and boot notifications, posted through BoleNotification. */
@RunWith(RobolectricTestRunner.class)
public class BoleNotificationTest {
    private Application app;
    private ActivityController<AppActivity> game;
    /**
     * Shadow of the alarm service, used to inspect and fire scheduled alarms.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        game = Game.start();
    }

    private Notification shown() {
        Game.idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(BoleNotification.NOTIFICATION_ID);
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void alarmNotificationPostsWhenItFires() throws Exception {
        // The return value is success, two spaces, then the title, text and delay run together.
        // The #IMG suffix adds a big picture and is stripped from the shown title.
        assertEquals("success  Daily#IMGSpin now30", BoleJavaUtil.addNotification("Daily#IMG", "Spin now", 30));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // The delay is in seconds: 30 becomes 30,000 ms after the current elapsed realtime.
        assertEquals(SystemClock.elapsedRealtime() + 30_000, alarm.triggerAtTime);
        game.pause();
        alarms.fireAlarm(alarm);

        Notification n = shown();
        assertEquals("Daily", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin now", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("channelId", n.getChannelId());
        n.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens AppActivity with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
    }

    @Test
    public void clearAllNotificationsCancelsTheAlarms() {
        BoleJavaUtil.addNotification("Later", "text", 60);
        BoleJavaUtil.addNotification("Tomorrow", "text", 86400);
        BoleJavaUtil.addNotification("Next month", "text", 2592000);
        assertEquals(3, alarms.getScheduledAlarms().size());
        // The third alarm, 2592000 s or 30 days, lands 2,592,000,000 ms ahead, a value past the
        // int range.
        assertEquals(SystemClock.elapsedRealtime() + 2_592_000_000L, alarms.getScheduledAlarms().get(2).triggerAtTime);
        assertEquals("success", BoleJavaUtil.clearAllNotifications());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootNotificationPostsWhenTheDrawAllows() {
        // The third argument decides whether boot posts: 100 lets it post here, and 0 stops it in
        // the next test.
        assertEquals("success", BoleJavaUtil.setBootNotification("Welcome", "Free coins", 100));
        game.pause();
        boot();
        assertEquals("Welcome", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootRulesChanceVisibilityAndCustomVariant() {
        // A boot with nothing saved must pass without error.
        boot(); // nothing saved yet
        BoleJavaUtil.setBootNotification("Welcome", "Free coins", 0);
        game.pause();
        boot();
        assertNull(shown());

        BoleJavaUtil.setBootNotification("Welcome", "Free coins", 100);
        // With the activity resumed, boot posts nothing even at 100.
        game.resume();
        boot();
        assertNull(shown());

        // Title 1 selects the custom variant: a content view from the custom_notification layout,
        // on a channel that exists, opening an activity when tapped.
        BoleJavaUtil.setBootNotification("1", "Free coins", 100);
        game.pause();
        boot();
        Notification custom = shown();
        assertNotNull(custom.contentView);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(custom.getChannelId()));
        assertEquals(app.getResources().getIdentifier("custom_notification", "layout", app.getPackageName()),
                custom.contentView.getLayoutId());
        assertTrue(custom.contentIntent.isActivity());
    }
}
