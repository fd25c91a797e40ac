package org.cocos2dx.lua;

import android.content.Intent;
import android.os.BatteryManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric (not a test: run it with -Dtest=AppLauncher). It creates the
 * manifest's application, launches AppActivity through create, start and resume, runs the main
 * looper and prints the app's log, where Cocos2dxLuaJavaBridge shows what the game is told.
 * -Dcall="Class.method(args);..." then calls static bridge methods as the game does, with int,
 * double, boolean and "string" arguments, and prints what each returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevice.AppStorageStats.class)
public class AppLauncher {
    private static final Pattern CALL = Pattern.compile("\\s*([\\w.$]+)\\.(\\w+)\\((.*)\\)\\s*");
    private static final Pattern ARG = Pattern.compile("\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,]+)\\s*(?:,|$)");

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        // the device's battery, sounds, storage and figures, which Robolectric does not report
        HostDevice.playsAnySound();
        HostDevice.hasStorage();
        HostDevice.hasThisMachinesFigures();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Game.start();
        String calls = System.getProperty("call", "");
        for (String call : calls.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            if (!call.trim().isEmpty()) {
                System.out.println("game calls " + call.trim());
                System.out.println("  returns " + invoke(call));
                Thread.sleep(200); // let background work (downloads, timers) post its answers
                Game.idle();
            }
        }
    }

    private static Object invoke(String call) throws Exception {
        Matcher m = CALL.matcher(call);
        if (!m.matches()) {
            throw new IllegalArgumentException("not Class.method(args): " + call);
        }
        List<Object> args = new ArrayList<>();
        Matcher a = ARG.matcher(m.group(3));
        while (!m.group(3).isBlank() && a.find() && a.end() > a.start()) {
            String s = a.group(1).trim();
            if (s.startsWith("\"")) {
                args.add(s.substring(1, s.length() - 1).replace("\\\"", "\""));
            } else if (s.equals("true") || s.equals("false")) {
                args.add(Boolean.parseBoolean(s));
            } else if (s.contains(".")) {
                args.add(Double.parseDouble(s));
            } else {
                args.add(Integer.parseInt(s));
            }
        }
        for (Method method : Class.forName(m.group(1)).getMethods()) {
            if (method.getName().equals(m.group(2)) && fits(method.getParameterTypes(), args)) {
                return method.invoke(null, args.toArray());
            }
        }
        throw new NoSuchMethodException(call);
    }

    private static boolean fits(Class<?>[] types, List<Object> args) {
        if (types.length != args.size()) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object v = args.get(i);
            boolean ok = t == String.class ? v instanceof String
                    : t == int.class ? v instanceof Integer
                    : t == double.class ? v instanceof Double
                    : t == boolean.class && v instanceof Boolean;
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
