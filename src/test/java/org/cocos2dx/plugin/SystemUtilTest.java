/*
 * Tests of the device utilities the game calls through SDKManager, BoleJavaUtil and PluginInvite
 * once AppActivity is running. They cover pinned and legacy shortcuts, share and invite flows,
 * clipboard, settings, the keep-screen-on flag, toasts and vibration. Results are read from
 * Robolectric shadows, from log tags, and from Lua callbacks through Game.
 */
package org.cocos2dx.plugin;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import com.jalrotor.sdkbase.SDKManager;

import java.io.File;
import java.time.Duration;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Game;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {
    private AppActivity activity;

    @Before
    public void start() {
        // The listener list is static, so it is emptied before each launch to start every test
        // without listeners from an earlier one.
        PluginWrapper.sListeners.clear();
        activity = Game.start().get();
    }

    /**
     * Each message is followed by a newline, so endsWith checks the latest entry for the tag.
     */
    private static String logged(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void shortcutIsPinnedAndTheLauncherConfirms() {
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(true);
        SDKManager.createShotCut("https://example.test/gift", "Gift", 31);
        Game.idle();
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(Uri.parse("https://example.test/gift"), pinned.getIntent().getData());
        // When pinning is supported, Lua function 31 is told isSuccessfull true and is then
        // released.
        assertTrue(Game.last(31).optBoolean("isSuccessfull"));
        assertTrue(Game.released(31));

        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        SDKManager.createShotCut("https://example.test/gift", "Gift", 32);
        Game.idle();
        // The default of true means a missing key would fail here as well as a true value.
        assertFalse(Game.last(32).optBoolean("isSuccessfull", true));

        BoleJavaUtil.addShortCut();
        BoleJavaUtil.addShortCut();
        Intent install = null;
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                // addShortCut was called twice, but only one install broadcast may be sent.
                assertNull(install); // once
                install = sent;
            }
        }
        assertEquals(AppActivity.class.getName(), ((Intent) install.getParcelableExtra(
                Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
    }

    @Test
    public void systemShareStartsTheChooser() {
        SDKManager.systemShare("Title", "Join me", "https://example.test/i");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The message and the link are joined by a newline inside the chooser's wrapped intent.
        assertEquals("Join me\nhttps://example.test/i", send.getStringExtra(Intent.EXTRA_TEXT));
        SDKManager.systemShare("Title", "", "https://example.test/i");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With an empty message only the link is sent.
        assertEquals("https://example.test/i", send.getStringExtra(Intent.EXTRA_TEXT));

        File png = new File(activity.getCacheDir(), "shot.png");
        SDKManager.systemShareImage(png.getPath(), "Share", "msg");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The image goes out as a content URI whose path is the file's absolute path.
        assertEquals(png.getAbsolutePath(), stream.getPath());
    }

    private IntentForResult invite(PluginInvite invite) throws Exception {
        // Param1 is the picker title, Param2 the text, Param3 the subject and Param4 the stream.
        invite.invite(new JSONObject().put("Param1", "Invite").put("Param2", "Play with me")
                .put("Param3", "Subject").put("Param4", "content://pics/1"));
        Game.idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Intent choose(IntentForResult pick, String target) {
        // Simulates the user picking the target component in the picker; the share intent started
        // next is returned.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent(Intent.ACTION_SEND).setComponent(ComponentName.unflattenFromString(target)));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void inviteSharesThroughThePickedApp() throws Exception {
        // One app registered for text/plain sends, so the picker's initial intents can list it.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        PluginInvite plugin = new PluginInvite(activity);

        IntentForResult pick = invite(plugin);
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        assertEquals("Invite", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("com.example.chat",
                ((Intent) pick.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());
        Intent share = choose(pick, "com.example.chat/.Share");
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Subject", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://pics/1"), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Picking an app logs code 1 with no data.
        assertTrue(logged("AdsWrapper").endsWith("PluginInvite code=1 msg= data=\n"));
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        // A successful share logs code 2 with the stream as data.
        assertTrue(logged("AdsWrapper").endsWith("PluginInvite code=2 msg= data=content://pics/1\n"));

        shadowOf(activity).receiveResult(invite(plugin).intent, Activity.RESULT_CANCELED, null);
        // Cancelling the picker logs code 0.
        assertTrue(logged("AdsWrapper").endsWith("PluginInvite code=0 msg= data=\n"));

        share = choose(invite(plugin), "com.facebook.katana/.Share"); // the text only
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        // Neither a subject nor a stream is attached.
        assertFalse(share.hasExtra(Intent.EXTRA_SUBJECT) || share.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void systemUtilitiesAct() {
        SDKManager.copyTextToClipboard("code-42");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The copied text is the clipboard's first item.
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        SDKManager.openAppSettingPage();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings page is the app's notification settings, addressed by package name.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        BoleJavaUtil.keepScreenOn(true);
        // The flag is set on true and cleared on false, with other flags left out of the check.
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        BoleJavaUtil.keepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);

        BoleJavaUtil.showToast("Saved");
        // The toast only appears after the looper runs.
        Game.idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        BoleJavaUtil.setGLRunnableCountPerFrame(6);
        // The count is only checked through the line Cocos2dxHelper logs.
        assertTrue(logged("Cocos2dxHelper").endsWith("setGLRunnableCountPerFrame 6\n"));
    }

    @Test
    public void vibrationFollowsThePattern() {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        SDKManager.vibrateWithPattern("[100,50,200]"); // odd: the last span gets a pause of 0
        Game.idle();
        assertEquals(100, vibrator.getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // 100 ms on and 50 ms off put the second span at 150 ms, which then vibrates for 200.
        assertEquals(200, vibrator.getMilliseconds());

        // a new pattern drops what is left of the last one; an on-span of 0 does not vibrate
        SDKManager.vibrateWithPattern("[30,1000,300]");
        Game.idle();
        // This pattern's 0 ms on-span leaves the 30 ms span as the last vibration.
        SDKManager.vibrateWithPattern("[0,10,40]");
        Game.idle();
        assertEquals(30, vibrator.getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // After the 10 ms pause the 40 ms span plays.
        assertEquals(40, vibrator.getMilliseconds());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later it is still 40, so the first pattern's 300 ms span, due at 30 + 1000
        // ms, never runs.
        assertEquals(40, vibrator.getMilliseconds());
    }
}
