package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.bole.BoleJavaUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ANRMonitorTest {
    private static final Pattern ENTRY = Pattern.compile("type:(\\d+),wall:(\\d+),.*,count:(\\d+),.*", Pattern.DOTALL);
    private AppActivity activity;

    @Before
    public void start() {
        activity = Game.start().get();
    }

    /** What the main Looper prints around one dispatched message, then the idle time after it. */
    private static void message(String target, long wall, long idleAfter) {
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        printer.println(">>>>> Dispatching to " + target);
        SystemClock.sleep(wall);
        printer.println("<<<<< Finished to " + target);
        SystemClock.sleep(idleAfter);
    }

    private static List<String> history(ANRMonitor monitor) {
        monitor.confirmRealAnr();
        List<String> entries = new ArrayList<>();
        for (String entry : monitor.mPastANRContent) {
            Matcher m = ENTRY.matcher(entry);
            assertTrue(entry, m.matches());
            entries.add(m.group(1) + "/" + m.group(2) + "/" + m.group(3));
        }
        return entries;
    }

    @Test
    public void gameStartsPrintsReportsAndStopsTheMonitor() throws Exception {
        assertEquals(1, BoleJavaUtil.startAndroidDetectCPUThread());
        Game.idle();
        message("Handler (x) {1} slow", 400, 50);
        new Handler(Looper.getMainLooper()).postDelayed(() -> { }, 60000);

        BoleJavaUtil.printRasterMessage();
        String log = ShadowLog.getLogsForTag("ANRMonitor").toString();
        assertTrue(log, log.contains("type:5,wall:400,") && log.contains("type:7,wall:50,")
                && log.contains("pending msg: { when="));

        CustomCrashHandler handler = new CustomCrashHandler();
        assertNull(handler.onCrashHandleStart2GetExtraDatas(0, "java", "", ""));
        String report = new String(handler.onCrashHandleStart2GetExtraDatas(4, "ANR", "", ""), "UTF-8");
        assertTrue(report, report.startsWith("curr   type:7,wall:50,")
                && report.contains("\npast 1   :type:5,wall:400,") && report.contains("\npend 1   :{ when="));
        SystemClock.sleep(1000);
        assertEquals(report, new String(handler.onCrashHandleStart2GetExtraDatas(4, "ANR", "", ""), "UTF-8"));
        Game.idle();
        assertEquals(Arrays.asList("anr"), Game.global("confirmRasterANR"));

        ANRMonitor monitor = ReflectionHelpers.getField(activity, "anrMonitor");
        Thread sampler = ReflectionHelpers.getField(monitor, "mCheckTimeThread");
        assertEquals(1, BoleJavaUtil.stopWatchANR());
        sampler.join(2000);
        assertFalse(sampler.isAlive());
        assertNull(ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging"));
    }

    @Test
    public void shortMessagesAndGapsMergeLongOnesStandAlone() {
        ANRMonitor monitor = new ANRMonitor();
        monitor.start();
        message("a", 100, 50);
        message("b", 100, 60);
        message("c", 70, 500);
        message("d", 400, 0);
        message("e", 100, 0);
        message("android.app.ActivityThread$H", 10, 0);
        message("f", 200, 0);
        message("g", 150, 0);
        assertEquals(Arrays.asList("1/310/4", "2/70/1", "3/500/1", "5/400/1", "4/100/3", "5/10/1", "6/350/4"),
                history(monitor));
        monitor.stop();

        ANRMonitor full = new ANRMonitor();
        full.start();
        for (int i = 0; i < 60; i++) {
            message("m" + i, 400, 300);
        }
        List<String> entries = history(full);
        assertEquals(100, entries.size());
        assertTrue(full.mPastANRContent.get(99).contains("Finished to m59"));
        full.stop();
    }
}
