/*
 * Tests BoleJavaUtil and SDKManager device queries against Robolectric shadows. The queries cover
 * identity strings, battery, storage and memory figures, installed packages, storage stats
 * returned through a game callback, a picture saved to and deleted from MediaStore, and the
 * install referrer. Each test first sets the host state through a shadow or a broadcast, then
 * compares the query's result with it.
 */
package org.cocos2dx.bole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.jalrotor.sdkbase.SDKManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.cocos2dx.lua.Game;
import org.cocos2dx.lua.HostDevice;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageManager pm = context.getPackageManager();

    @Before
    public void start() {
        Game.start();
    }

    @Test
    public void identityOfTheDevice() throws Exception {
        // ANDROID_ID, the device id and the line number are set here so the matching queries
        // return them unchanged.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938");
        shadowOf(context.getSystemService(TelephonyManager.class)).setLine1Number("+15550100");
        assertEquals("a1b2", BoleJavaUtil.getDeviceId());
        assertEquals("356938", BoleJavaUtil.getIMEI());
        assertEquals("+15550100", BoleJavaUtil.getPhoneNumber());
        assertEquals("US", BoleJavaUtil.getCountry());
        assertEquals("15", BoleJavaUtil.getSysVersion());
        assertEquals(Build.BRAND + " " + Build.MODEL, BoleJavaUtil.getDeviceInfo(0));
        assertEquals(context.getPackageName(), BoleJavaUtil.getDeviceInfo(1));
        assertEquals(context.getApplicationInfo().loadLabel(pm), BoleJavaUtil.getDeviceInfo(2));
        assertEquals("1.0", BoleJavaUtil.getDeviceInfo(3));
        // Index 4 has no value and returns an empty string.
        assertEquals("", BoleJavaUtil.getDeviceInfo(4));

        // The advertising id starts empty and is filled in later; the loop waits up to about one
        // second for it.
        assertEquals("", BoleJavaUtil.getAdvertisingId());
        for (int i = 0; i < 50 && BoleJavaUtil.getAdvertisingId().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), BoleJavaUtil.getAdvertisingId());
    }

    @Test
    public void hardwareOfTheDevice() {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED) // the host's battery state
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Extras left unset show their defaults: health and temp are -1, present is false and tech
        // is null. Status 2 is charging and plug 2 is USB.
        assertEquals("status:2, plug:2, health:-1, present:false, level:45, scale:100, temp:-1, tech:null",
                BoleJavaUtil.getBatteryInfo());
        // 3,000,000 total blocks of 4096 bytes is 12,288,000,000 bytes, which divided by 1,000,000
        // gives 12288; the 2,000,000 free blocks give 8192 the same way.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 3_000_000, 2_000_000, 2_000_000);
        assertEquals(12288, BoleJavaUtil.getTotalStorage()); // MB of 4096-byte blocks, past the int range
        assertEquals(8192, BoleJavaUtil.getFreeStorage());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3_900_000_000L;
        memory.availMem = 1_500_000_000L;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Memory is also counted in units of 1,000,000 bytes: 3,900,000,000 gives 3900 and
        // 1,500,000,000 gives 1500.
        assertEquals(3900, BoleJavaUtil.getMemoryTotal());
        assertEquals(1500, BoleJavaUtil.getMemoryAvailable());
        assertEquals("60", BoleJavaUtil.getScreenRefreshRate());
    }

    @Test
    public void appsOnTheDevice() throws Exception {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.versionName = "1.0";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(pm).installPackage(chat);
        PackageInfo bare = new PackageInfo(); // no versionName: not listed
        bare.packageName = "com.example.bare";
        shadowOf(pm).installPackage(bare);
        // getInstalledApps maps each listed app's label to its package name.
        JSONObject apps = new JSONObject(SDKManager.getInstalledApps());
        assertEquals("com.example.chat", apps.getString("Chat"));
        assertEquals(2, apps.length()); // and the app itself
        assertTrue(SDKManager.isAppInstalled("com.example.chat", "chat://"));
        assertFalse(SDKManager.isAppInstalled("com.example.none", "none://"));
        assertEquals(context.getApplicationInfo().uid, SDKManager.getUid(context, context.getPackageName()));
        // An unknown package gives uid -1.
        assertEquals(-1, SDKManager.getUid(context, "com.example.none"));
        assertEquals(context.getApplicationInfo().loadLabel(pm),
                context.getString(BoleJavaUtil.getResId("app_name", "string")));
        assertFalse(SDKManager.isAndroidPC());
        // The org.chromium.arc system feature alone switches isAndroidPC to true.
        shadowOf(pm).setSystemFeature("org.chromium.arc", true);
        assertTrue(SDKManager.isAndroidPC());
    }

    @Test
    @Config(shadows = HostDevice.AppStorageStats.class)
    public void storageStatsReachTheGame() throws Exception {
        HostDevice.hasStorage();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("sd",
                new File("/storage/1234-ABCD"), "SD card", UserHandle.of(0), "mounted").setFsUuid("1234-ABCD").build());
        // 10 bytes go to the cache dir and 200 to the files dir, so cacheBytes is exactly 10 and
        // dataBytes, which includes both, is at least 210.
        Files.write(new File(context.getCacheDir(), "c").toPath(), new byte[10]);
        Files.write(new File(context.getFilesDir(), "f").toPath(), new byte[200]);
        SDKManager.getStorageStats(41);
        Game.idle();
        JSONObject stats = Game.last(41);
        assertEquals(10, stats.getLong("cacheBytes"));
        assertTrue(stats.getLong("dataBytes") >= 210);
        // appBytes equals the size of the installed APK file.
        assertEquals(new File(context.getApplicationInfo().sourceDir).length(), stats.getLong("appBytes"));
        assertTrue(Game.released(41));
    }

    @Test
    public void pictureIsStoredAndDeleted() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The saved picture's URI falls under the external images collection, and deleting it must
        // hand exactly that URI to the resolver.
        String uri = BoleJavaUtil.savePicToMediaStore(png.toByteArray(), "Win", "Big win");
        assertTrue(uri.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        BoleJavaUtil.deletePicFromMediaStore(uri);
        assertEquals(Arrays.asList(Uri.parse(uri)), shadowOf(context.getContentResolver()).getDeletedUris());
    }

    @Test
    public void referrerComesFromTheStoreBroadcast() {
        // Empty until the store's install-referrer broadcast arrives; after it, the referrer extra
        // is returned unchanged.
        assertEquals("", BoleJavaUtil.getReferrer());
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=mail"));
        Game.idle();
        assertEquals("utm_source=mail", BoleJavaUtil.getReferrer());
    }
}
