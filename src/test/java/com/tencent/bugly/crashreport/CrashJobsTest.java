package com.tencent.bugly.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Environment;

import com.jalrotor.sdkbase.SDKManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.lua.Game;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest {

    @Before
    public void start() {
        Game.start();
        CrashReport.sLastReportExtras = null;
    }

    private static void crashOnAThread() throws InterruptedException {
        Thread thread = new Thread(BoleJavaUtil::crashTest);
        thread.start();
        thread.join();
    }

    @Test
    public void javaCrashIsReportedWithExtrasAndCached() throws Exception {
        assertEquals("local-bugly-app-id", CrashReport.sAppId);
        BoleJavaUtil.collectCrashMemoryInfo(2, "a");
        BoleJavaUtil.collectCrashMemoryInfo(2, "b");
        BoleJavaUtil.collectCrashMemoryInfo(2, "c");
        SDKManager.setAdEventCallback(5);
        SDKManager.loadInterstitialVideo(2000);

        crashOnAThread();

        Map<String, String> extras = CrashReport.sLastReportExtras;
        assertEquals("release", extras.get("build_type"));
        assertEquals("true", extras.get("ADInterLoading"));
        assertEquals("false", extras.get("ADRewardPlaying"));
        assertEquals("true", extras.get("isEnterForeground"));
        for (String section : new String[] {"JVM", "Native", "Process", "System", "FD", "summary", "SDStorage", "Device"}) {
            assertTrue(section, extras.containsKey(section));
        }
        assertTrue(extras.get("System").contains("MemTotal"));
        assertTrue(extras.get("0").contains("\"param\":\"b\"") && extras.get("1").contains("\"param\":\"c\""));

        String cached = BoleJavaUtil.readCrashOrANRString();
        assertTrue(cached, cached.startsWith("0\n") && cached.contains("java.lang.RuntimeException: This is a crash"));
        JSONArray snapshots = new JSONArray(BoleJavaUtil.readCrashMemoryInfo());
        assertEquals(2, snapshots.length());
        assertEquals("c", snapshots.getJSONObject(1).getString("param"));
        assertTrue(snapshots.getJSONObject(0).has("Device"));

        BoleJavaUtil.clearCrashOrANRString();
        BoleJavaUtil.clearCrashMemoryInfo();
        assertEquals("", BoleJavaUtil.readCrashOrANRString());
        assertEquals("", BoleJavaUtil.readCrashMemoryInfo());

        SDKManager.setBuglyUserSceneTag(42);
        SDKManager.setBuglyUserData("room", "{\"id\":3}");
        assertEquals(42, CrashReport.sUserSceneTag);
        assertEquals("{\"id\":3}", CrashReport.sUserData.get("room"));
    }

    @Test
    public void snapshotRingKeepsTheLastOnesAndAnEmptyParamIsLeftOut() throws Exception {
        BoleJavaUtil.collectCrashMemoryInfo(0, "never");
        for (int i = 1; i <= 4; i++) {
            BoleJavaUtil.collectCrashMemoryInfo(3, "s" + i);
        }
        BoleJavaUtil.collectCrashMemoryInfo(3, "");
        crashOnAThread();
        JSONArray snapshots = new JSONArray(BoleJavaUtil.readCrashMemoryInfo());
        assertEquals(3, snapshots.length());
        assertEquals("s3", snapshots.getJSONObject(0).getString("param"));
        assertEquals("s4", snapshots.getJSONObject(1).getString("param"));
        assertFalse(snapshots.getJSONObject(2).has("param"));
        assertFalse(CrashReport.sLastReportExtras.containsKey("3"));
    }

    @Test
    public void memoryFiguresAreJsonReadFromProcAndTheSystem() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4L << 30;
        info.availMem = 1L << 30;
        info.threshold = 256L << 20;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(info);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 5000, 3000, 2560);

        assertEquals("{\"totalMem\":\"4096mB\",\"availMem\":\"1024mB\",\"threshold\":\"256mB\",\"lowMemory\":false}",
                BoleJavaUtil.getDeviceMemory());
        assertEquals((4L << 30) + ":" + (1L << 30) + ":" + (256L << 20) + ":false", BoleJavaUtil.getDeviceMemoryDetail());
        assertEquals("{\"freeStorage\":\"10mB\",\"totalStorage\":\"19mB\"}", BoleJavaUtil.getSDStorage());
        assertTrue(new JSONObject(BoleJavaUtil.getJVMMemory()).getString("maxMemory").endsWith(" mB"));
        assertTrue(new JSONObject(BoleJavaUtil.getNativeMemory()).has("useNative"));
        assertTrue(new JSONObject(BoleJavaUtil.getAPPSummaryMemory()).has("total"));
        assertEquals(String.valueOf(BoleJavaUtil.getIntFDCount()), BoleJavaUtil.getFDCount());

        Map<String, String> meminfo = meminfo();
        JSONObject system = new JSONObject(BoleJavaUtil.getSystemMemory());
        assertEquals(Long.parseLong(meminfo.get("MemTotal").replace(" kB", "")) / 1024 + " mB", system.get("MemTotal"));
        assertEquals(3 + 1, system.length());
        float total = Float.parseFloat(system.getString("MemTotal").split(" ")[0]);
        float available = Float.parseFloat(system.getString("MemAvailable").split(" ")[0]);
        assertEquals(String.format("%.2f%%", available / total * 100), system.get("free_memory_rate"));

        JSONObject process = new JSONObject(BoleJavaUtil.getProcessMemory());
        assertEquals(6, process.length());
        for (String key : new String[] {"Threads", "VmSize", "VmRSS", "VmData", "FDSize", "VmPeak"}) {
            assertTrue(key, process.getString(key).matches("\\d+( kB)?"));
        }
    }

    private static Map<String, String> meminfo() throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] kv = line.split(":", 2);
            values.put(kv[0], kv[1].trim());
        }
        return values;
    }
}
