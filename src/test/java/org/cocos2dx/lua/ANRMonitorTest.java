/*
 * Tests for ANRMonitor that feed the main Looper's logging printer the lines it prints around each
 * dispatched message. Robolectric's SystemClock.sleep advances the clock, which sets each
 * message's wall time and the idle gap after it. The first test runs the path from BoleJavaUtil's
 * start through printing, the crash handler's ANR report and the Lua notice, then stop. The second
 * checks how messages and gaps are grouped into past records.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.bole.BoleJavaUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ANRMonitorTest {

    /** What the main Looper prints around one message it dispatches, then the idle time after it. */
    private static void message(String target, long wall, long idleAfter) {
        // mLogging is the printer set with Looper.setMessageLogging; reading it reaches whatever
        // printer the monitor installed.
        Printer printer = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        printer.println(">>>>> Dispatching to " + target);
        SystemClock.sleep(wall);
        printer.println("<<<<< Finished to " + target);
        SystemClock.sleep(idleAfter);
    }

    @Test
    public void gameStartsPrintsReportsAndStopsTheMonitor() throws Exception {
        Game.start();
        assertEquals(1, BoleJavaUtil.startAndroidDetectCPUThread());
        Game.idle();
        message("slow", 400, 50);
        // A message 60 s ahead stays queued, so the output has a pending section to show.
        new Handler(Looper.getMainLooper()).postDelayed(() -> { }, 60000);
        BoleJavaUtil.printRasterMessage();
        String log = ShadowLog.getLogsForTag("ANRMonitor").toString();
        assertTrue(log, log.contains("type:5,wall:400,") && log.contains("type:7,wall:50,") && log.contains("pending msg: {"));

        CustomCrashHandler handler = new CustomCrashHandler();
        // Only the ANR crash type (4) yields extra data; a Java crash gives null.
        assertNull(handler.onCrashHandleStart2GetExtraDatas(0, "java", "", ""));
        String report = new String(handler.onCrashHandleStart2GetExtraDatas(4, "ANR", "", ""), "UTF-8");
        // The report lists the current record first, which is the 50 ms idle, then the past 400 ms
        // message, then the pending message.
        assertTrue(report, report.matches("(?s)curr   type:7,wall:50,.*\npast 1   :type:5,wall:400,.*\npend 1   :\\{ when=.*"));
        SystemClock.sleep(1000);
        // A second later the same report comes back unchanged, so it is kept from the first call
        // rather than built again.
        assertEquals(report, new String(handler.onCrashHandleStart2GetExtraDatas(4, "ANR", "", ""), "UTF-8"));
        Game.idle();
        assertEquals(List.of("anr"), Game.global("confirmRasterANR"));

        assertEquals(1, BoleJavaUtil.stopWatchANR());
        // Stopping removes the printer from the main Looper again.
        assertNull(ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging"));
    }

    @Test
    public void shortMessagesAndGapsMergeLongOnesStandAlone() {
        Game.start();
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
        monitor.confirmRealAnr();
        List<String> entries = new ArrayList<>();
        for (String entry : monitor.mPastANRContent) {
            entries.add(entry.replaceAll("(?s)type:(\\d+),wall:(\\d+),.*,count:(\\d+),.*", "$1/$2/$3"));
        }
        // a, gap 50, b and gap 60 merge into one record of 100 + 50 + 100 + 60 = 310 over 4
        // entries. The 70 ms message, the 500 ms gap and the 400 ms message each stand alone. f
        // and g give 200 + 150 = 350, and the ActivityThread$H message is kept apart at 10 ms.
        assertEquals(List.of("1/310/4", "2/70/1", "3/500/1", "5/400/1", "4/100/3", "5/10/1", "6/350/4"), entries);
        monitor.stop();
    }
}
