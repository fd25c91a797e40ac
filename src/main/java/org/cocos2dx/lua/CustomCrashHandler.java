/*
 * Supplies Bugly's crash callback with extra report data gathered at the moment a crash or ANR is
 * handled. The key/value map is built in one fixed order: build type; the native message and
 * frame-tick age, but only once the native library is loaded; the ad and foreground flags; every
 * MemoryMonitor memory section; then the rolling memory snapshots, keyed by index. Before the map
 * is returned, the crash text and the snapshots are also written to app-private files through
 * MemoryMonitor. For ANRs only, a second callback returns the activity's current, past and pending
 * ANR strings as UTF-8 bytes.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomCrashHandler extends CrashReport.CrashHandleCallback {
    private static final String TAG = "CustomCrashHandler";

    /**
     * Both callbacks are synchronized on the handler instance, so calls made through the same
     * instance run one at a time, including the file writes at the end.
     */
    @Override
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
        Log.d(TAG, "onCrashHandleStart type:" + crashType + "  :" + errorType + "  :" + errorMessage + "  :" + errorStack);
        Map<String, String> map = new HashMap<>();
        map.put("build_type", "release");
        // getCollectedMsg is a native method, so calling it before the library is loaded would
        // throw UnsatisfiedLinkError; the whole block is skipped in that case.
        if (Cocos2dxHelper.getIsLibLoadSuccess()) {
            map.put("collected_msg", getCollectedMsg());
            long lastOnDrawFrameEndTime = Cocos2dxHelper.getCurrentTickInNanoSeconds();
            // Integer division turns the nanosecond gap into whole seconds, e.g. 2,500,000,000 ns
            // since the tick gives "2".
            map.put("onDrawFrameLast", String.valueOf((System.nanoTime() - lastOnDrawFrameEndTime) / (1000 * 1000 * 1000)));
            Log.d(TAG, "onDrawFrameLast=" + map.get("onDrawFrameLast"));
        }
        map.put("ADRewardLoading", String.valueOf(MemoryMonitor.isADRewardLoading));
        map.put("ADRewardPlaying", String.valueOf(MemoryMonitor.isADRewardPlaying));
        map.put("ADInterLoading", String.valueOf(MemoryMonitor.isADInterLoading));
        map.put("ADInterPlaying", String.valueOf(MemoryMonitor.isADInterPlaying));
        map.put("isEnterForeground", String.valueOf(BoleApplication.isActivityVisible()));

        Log.d(TAG, "collected_msg=" + map.get("collected_msg"));
        Log.d(TAG, "errorStack=" + errorStack);
        // Each top-level section (JVM, Native, Process, System, FD, summary, SDStorage, Device) is
        // flattened to one entry, so a nested object is stored as its JSON text under the section
        // name.
        JSONObject jsonObject = MemoryMonitor.statisticsMemory();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value;
            try {
                // Keys come from the object's own iterator; a JSONException is rethrown unchecked,
                // which ends the callback without returning the map.
                value = jsonObject.get(key);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            map.put(key, String.valueOf(value));
            Log.d(TAG, key + "=" + value);
        }
        ArrayList<String> arrayList = MemoryMonitor.getCrashInfoList();
        // Snapshots are keyed by queue position, oldest first, e.g. three snapshots become keys
        // "0", "1" and "2".
        for (int i = 0; i < arrayList.size(); i++) {
            map.put(String.valueOf(i), arrayList.get(i));
        }
        // The timestamp uses device-local time and the default locale.
        String formatted = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        String crashOrANRData = crashType + "\n" + formatted + "\n" + errorStack;
        // Both files are overwritten on each crash, so they hold only the latest crash text and
        // snapshot list.
        MemoryMonitor.cacheCrashOrANRData(crashOrANRData);
        MemoryMonitor.cacheMemoryInfo(arrayList);

        return map;
    }

    /**
     * For crash type 4 this builds text such as "curr   X\npast 1   :A\n\npend 1   :B" and returns
     * it as UTF-8 bytes. Any other type returns null.
     */
    @Override
    public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
        StringBuilder stringBuilder;
        // 4: ANR
        if (crashType == 4) {
            try {
                // A null activity, a failed cast or a failing getter lands in the catch below, so
                // the callback yields null and never throws.
                stringBuilder = new StringBuilder("curr   " + ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getANRCurString());
                ArrayList<String> pastANRStringArray = ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getANRPastString();
                for (int i = 0; i < pastANRStringArray.size(); i++) {
                    stringBuilder.append("\npast ").append(i + 1).append("   :").append(pastANRStringArray.get(i));
                }
                stringBuilder.append("\n");
                ArrayList<String> pendANRStringArray = ((Cocos2dxActivity) Cocos2dxHelper.getActivity()).getANRPendString();
                for (int i = 0; i < pendANRStringArray.size(); i++) {
                    stringBuilder.append("\npend ").append(i + 1).append("   :").append(pendANRStringArray.get(i));
                }
                return stringBuilder.toString().getBytes("UTF-8");
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Implemented in the native library, so it can only be called once that library reports a
     * successful load.
     */
    private static native String getCollectedMsg();
}
