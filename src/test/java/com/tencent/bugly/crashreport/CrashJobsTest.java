/*
 * Tests the crash-report path. A crash thrown on a worker thread, after memory snapshots and ad
 * state are set, must fill CrashReport's last extras and cache both the crash text and the
 * snapshots for later reading; the clear calls must then empty both caches. The @Before step
 * empties MemoryMonitor's static snapshot list so entries do not carry over between tests. The
 * second test checks that each memory figure is JSON, that the system figures match /proc/meminfo,
 * and that the snapshot list keeps only the latest entries.
 */
package com.tencent.bugly.crashreport;

import static org.junit.Assert.*;

import com.jalrotor.sdkbase.SDKManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;

import org.cocos2dx.bole.BoleJavaUtil;
import org.cocos2dx.lua.Game;
import org.cocos2dx.lua.MemoryMonitor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CrashJobsTest {

    @Before
    public void emptySnapshotRing() {
        // mCrashInfoList is a static field, so it is cleared by reflection before each test.
        ReflectionHelpers.<Collection<?>>getStaticField(MemoryMonitor.class, "mCrashInfoList").clear();
    }

    @Test
    public void javaCrashIsReportedWithExtrasAndCached() throws Exception {
        Game.start();
        for (String p : new String[] {"a", "b", "c"}) {
            // Three snapshots with first argument 2: the list keeps only b and c, so extras key 0
            // holds b and cached index 1 holds c.
            BoleJavaUtil.collectCrashMemoryInfo(2, p);
        }
        SDKManager.setAdEventCallback(5);
        // An interstitial load is started so the extras report ADInterLoading true.
        SDKManager.loadInterstitialVideo(2000);
        // crashTest runs on its own thread, and join waits for the crash to be handled before the
        // extras are read.
        Thread thread = new Thread(BoleJavaUtil::crashTest);
        thread.start();
        thread.join();

        Map<String, String> extras = CrashReport.sLastReportExtras;
        assertEquals("release true false true", extras.get("build_type") + " " + extras.get("ADInterLoading") + " "
                + extras.get("ADRewardPlaying") + " " + extras.get("isEnterForeground"));
        for (String section : "JVM Native Process System FD summary SDStorage Device".split(" ")) {
            assertTrue(section, extras.containsKey(section));
        }
        assertEquals("b", new JSONObject(extras.get("0")).get("param"));
        // The cached text starts with 0 and a newline, then holds the exception line.
        assertTrue(BoleJavaUtil.readCrashOrANRString().matches("(?s)0\n.*java.lang.RuntimeException: This is a crash.*"));
        JSONArray snapshots = new JSONArray(BoleJavaUtil.readCrashMemoryInfo());
        assertEquals("c", snapshots.getJSONObject(1).get("param"));
        BoleJavaUtil.clearCrashOrANRString();
        BoleJavaUtil.clearCrashMemoryInfo();
        assertEquals("", BoleJavaUtil.readCrashOrANRString() + BoleJavaUtil.readCrashMemoryInfo());

        // The scene tag and the user data land in CrashReport's static fields.
        SDKManager.setBuglyUserSceneTag(42);
        SDKManager.setBuglyUserData("room", "7");
        assertEquals("42 7", CrashReport.sUserSceneTag + " " + CrashReport.sUserData.get("room"));
    }

    @Test
    public void memoryFiguresAreJsonParsedFromProcAndSnapshotsRing() throws Exception {
        Game.start();
        String[][] figures = {{BoleJavaUtil.getJVMMemory(), "use_memory_rate"}, {BoleJavaUtil.getNativeMemory(), "useNative"},
                {BoleJavaUtil.getAPPSummaryMemory(), "total"}, {BoleJavaUtil.getSDStorage(), "freeStorage"},
                {BoleJavaUtil.getDeviceMemory(), "lowMemory"}};
        for (String[] figure : figures) {
            assertTrue(figure[0], new JSONObject(figure[0]).has(figure[1]));
        }
        assertTrue(BoleJavaUtil.getDeviceMemoryDetail().matches("\\d+:\\d+:\\d+:(true|false)"));
        assertEquals(String.valueOf(BoleJavaUtil.getIntFDCount()), BoleJavaUtil.getFDCount());

        JSONObject system = new JSONObject(BoleJavaUtil.getSystemMemory());
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        // MemTotal is the first /proc/meminfo line in kB, and dividing by 1024 gives the mB
        // figure: for example, 8,000,000 kB becomes 7812 mB.
        assertEquals(Long.parseLong(memTotal) / 1024 + " mB", system.get("MemTotal"));
        float total = Float.parseFloat(system.getString("MemTotal").split(" ")[0]);
        float available = Float.parseFloat(system.getString("MemAvailable").split(" ")[0]);
        // free_memory_rate is MemAvailable over MemTotal as a percentage with two decimals: for
        // example, 2000 of 8000 mB gives 25.00%.
        assertEquals(String.format("%.2f%%", available / total * 100), system.get("free_memory_rate"));
        assertEquals(4, system.length());
        JSONObject process = new JSONObject(BoleJavaUtil.getProcessMemory());
        for (String key : "Threads VmSize VmRSS VmData FDSize VmPeak".split(" ")) {
            assertTrue(key, process.getString(key).matches("\\d+( kB)?"));
        }

        // The level-0 call records nothing. Of the five calls with 3, only the last three remain,
        // and the empty param leaves its key out, so it is read here as a dash.
        BoleJavaUtil.collectCrashMemoryInfo(0, "never");
        for (String p : new String[] {"s1", "s2", "s3", "s4", ""}) {
            BoleJavaUtil.collectCrashMemoryInfo(3, p);
        }
        StringBuilder params = new StringBuilder();
        for (String snapshot : MemoryMonitor.getCrashInfoList()) {
            params.append(new JSONObject(snapshot).optString("param", "-")).append(' ');
        }
        assertEquals("s3 s4 - ", params.toString());
    }
}
