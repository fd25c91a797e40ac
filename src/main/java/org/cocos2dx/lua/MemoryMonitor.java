/*
 * Takes memory, storage and device figures from Runtime, Debug, ActivityManager, StatFs and the
 * /proc files, and returns them as JSON objects with values formatted in megabytes or percentages.
 * statisticsMemory combines all sections into one object. collectMemoryInfo keeps a rolling queue
 * of snapshots, recycling the oldest entry once the given count is reached, and getCrashInfoList
 * reads that queue out as JSON strings. Crash text and snapshot lists are written to two files in
 * the app's private storage, which the read methods return and the clear methods empty.
 * updateADState maps event codes to four static ad flags.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryMonitor {
    private static final String TAG = "MemoryMonitor";
    /**
     * Opened with openFileOutput/openFileInput, so the file lives in the app's private files
     * directory.
     */
    private static final String bl_crash_filename = "bl_crash.log";
    private static final String bl_crash_info_filename = "bl_crash_info.json";

    /**
     * Key names for the JSON output. The System and Process keys also serve as startsWith prefixes
     * when matching lines of /proc files.
     */
    interface MemoryKeys {
        interface NativeKeys {
            String key_native_total = "TotalNative";
            String key_native_use = "useNative";
            String key_native_free = "freeNative";
            String key_free_rate = "free_memory_rate";
        }

        interface SystemKeys {
            String key_mem_total = "MemTotal";
            String key_mem_free = "MemFree";
            String key_mem_available = "MemAvailable";
            String key_commit_limit = "CommitLimit";
            String key_committed_as = "Committed_AS";
            String key_free_rate = "free_memory_rate";
        }

        interface ProcessKeys {
            String key_threads = "Threads";
            String key_vm_size = "VmSize";
            String key_vm_rss = "VmRSS";
            String key_vm_data = "VmData";
            String key_fd_size = "FDSize";
            String key_vm_peek = "VmPeak";
        }

        interface JvmMemoryKeys {
            String key_max_memory = "maxMemory";
            String key_apply_memory = "totalMemory";
            String key_free_memory = "freeMemory";
            String key_use_memory = "useMemory";
            String key_actual_free_memory = "actualFreeMemory";
            String key_use_memory_rate = "use_memory_rate";
        }
    }


    public interface ProcCmd {
        String cmd_system_meminfo = "/proc/meminfo";
        String cmd_app_status = "/proc/self/status";
        String cmd_app_limit = "/proc/self/limits";
    }

    /**
     * The oldest snapshot sits at the head and the newest at the tail; a concurrent queue lets
     * collectMemoryInfo and getCrashInfoList run on different threads without locking.
     */
    private static ConcurrentLinkedQueue<MemoryMonitor.CrashInfoPolyMessage> mCrashInfoList = new ConcurrentLinkedQueue<>();
    /**
     * Written in the shown code only by updateADState, and read into the crash report as "true" or
     * "false".
     */
    public static boolean isADRewardLoading = false;
    public static boolean isADRewardPlaying = false;
    public static boolean isADInterLoading = false;
    public static boolean isADInterPlaying = false;

    /**
     * A single try covers every section, so an exception from one section skips all sections after
     * it; keys already put stay in the result.
     */
    public static JSONObject statisticsMemory() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("JVM", statisticsJVMMemory());
            jsonObject.put("Native", statisticsNativeMemory());
            jsonObject.put("Process", statisticsProcessMemory());
            jsonObject.put("System", statisticsSystemMemory());
            jsonObject.put("FD", String.valueOf(listFd()));
            jsonObject.put("summary", statisticsAPPSummaryMemory());
            jsonObject.put("SDStorage", statisticsSDStorage());
            jsonObject.put("Device", statisticsDeviceMemory());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 统计当前进程的文件描述符数量
     *
     * @return fd的数量
     */
    public static int listFd() {
        // Counts the entries of this process's /proc fd directory; listFiles gives null when the
        // directory can't be read, which is reported as 0.
        File[] files = new File("/proc/" + android.os.Process.myPid() + "/fd/").listFiles();
        if (files == null) {
            return 0;
        }
        return files.length;
    }

    /**
     * 采集内存信息
     */
    public static JSONObject statisticsAPPSummaryMemory() {
        JSONObject jsonObject = new JSONObject();
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getMemoryStat exists only from API 23, so older devices get an empty object.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String javaHeap = memoryInfo.getMemoryStat("summary.java-heap"); // JVM+ART实际使用的内存。
            String nativeHeap = memoryInfo.getMemoryStat("summary.native-heap"); // 本地堆空间分配的内存
            String code = memoryInfo.getMemoryStat("summary.code"); // .dex, .oat, .so 文件使用内存
            String stack = memoryInfo.getMemoryStat("summary.stack");
            String graphics = memoryInfo.getMemoryStat("summary.graphics"); // 图形使用的内存，如图形缓冲区和GL表面
            String privateOther = memoryInfo.getMemoryStat("summary.private-other"); // 其他私有的内存
            String system = memoryInfo.getMemoryStat("summary.system"); // 内核分配给系统的共享内存
            String totalSwap = memoryInfo.getMemoryStat("summary.total-swap"); // 内存对应的交换区域
            // Fixing '.' as the separator keeps the output locale-independent, e.g. 12650 kB /
            // 1024 gives "12.35" rather than "12,35".
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
            formatSymbols.setDecimalSeparator('.');
            DecimalFormat format = new DecimalFormat("0.00", formatSymbols);
            // The stats are kB strings and are summed as MB. This parsing sits outside the try, so
            // a missing or non-numeric stat throws NumberFormatException out to the caller.
            float vssMemory = Long.parseLong(javaHeap) / 1024f + Long.parseLong(nativeHeap) / 1024f + Long.parseLong(code) / 1024f
                    + Long.parseLong(stack) / 1024f + Long.parseLong(graphics) / 1024f + Long.parseLong(privateOther) / 1024f
                    + Long.parseLong(system) / 1024f + Long.parseLong(totalSwap) / 1024f;
            try {
                jsonObject.put("javaHeap", format.format(Long.parseLong(javaHeap) / 1024f) + "mB");
                jsonObject.put("nativeHeap", format.format(Long.parseLong(nativeHeap) / 1024f) + "mB");
                jsonObject.put("code", format.format(Long.parseLong(code) / 1024f) + "mB");
                jsonObject.put("stack", format.format(Long.parseLong(stack) / 1024f) + "mB");
                jsonObject.put("graphics", format.format(Long.parseLong(graphics) / 1024f) + "mB");
                jsonObject.put("privateOther", format.format(Long.parseLong(privateOther) / 1024f) + "mB");
                jsonObject.put("system", format.format(Long.parseLong(system) / 1024f) + "mB");
                jsonObject.put("swap", format.format(Long.parseLong(totalSwap) / 1024f) + "mB");
                jsonObject.put("total", format.format(vssMemory) + "mB");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 采集SD卡信息
     */
    public static JSONObject statisticsSDStorage() {
        JSONObject object = new JSONObject();
        // Measures the partition that holds the data directory; the method's name does not change
        // that.
        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long freeCount = sf.getAvailableBlocks();
        long totalCount = sf.getBlockCount();
        // The product is a long, so it cannot overflow int; integer division truncates, e.g.
        // 1,000,000 free blocks of 4096 bytes gives 3906 mB.
        long mFreeMemory = freeCount * blockSize / 1024 / 1024; //free sd in mega byte
        long mTotalMemory = totalCount * blockSize / 1024 / 1024; //all sd size in mega byte
        try {
            object.put("freeStorage", mFreeMemory + "mB");
            object.put("totalStorage", mTotalMemory + "mB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * 采集设备内存信息
     */
    public static JSONObject statisticsDeviceMemory() {
        JSONObject object = new JSONObject();
        // Without a current activity there is no ActivityManager, so an empty object is returned.
        Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // Integer division truncates each byte count to whole MB; lowMemory is stored as a
            // boolean.
            try {
                //总内存
                object.put("totalMem", memoryInfo.totalMem / 1024 / 1024 + "mB");
                //剩余内存
                object.put("availMem", memoryInfo.availMem / 1024 / 1024 + "mB");
                //内存阈值
                object.put("threshold", memoryInfo.threshold / 1024 / 1024 + "mB");
                //是否处于低内存运行
                object.put("lowMemory", memoryInfo.lowMemory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * 获取设备各项内存数据
     */
    public static String statisticsDeviceMemoryDetail() {
        //{totalMem}:{availMem}:{threshold}:{lowMemory}
        String total_mem_data = "";
        // Returns raw byte values joined by colons in totalMem:availMem:threshold:lowMemory order,
        // or an empty string when there is no activity.
        Activity activity = Cocos2dxHelper.getActivity();
        if (activity != null) {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            total_mem_data = memoryInfo.totalMem + ":" + memoryInfo.availMem + ":" + memoryInfo.threshold + ":" + memoryInfo.lowMemory;
        }
        return total_mem_data;
    }

    /**
     * 采集NATIVE内存信息
     */
    public static JSONObject statisticsNativeMemory() {
        JSONObject jsonObject = new JSONObject();
        float mTotalNative, mFreeNative, mUseNative;
        // Heap sizes become float MB, so fractions survive the two-decimal formatting.
        mTotalNative = Debug.getNativeHeapSize() / 1024f / 1024;
        mUseNative = Debug.getNativeHeapAllocatedSize() / 1024f / 1024;
        mFreeNative = Debug.getNativeHeapFreeSize() / 1024f / 1024;
        try {
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
            formatSymbols.setDecimalSeparator('.');
            DecimalFormat format = new DecimalFormat("0.00", formatSymbols);
            jsonObject.put(MemoryKeys.NativeKeys.key_native_total, format.format(mTotalNative) + " mB");
            jsonObject.put(MemoryKeys.NativeKeys.key_native_use, format.format(mUseNative) + " mB");
            jsonObject.put(MemoryKeys.NativeKeys.key_native_free, format.format(mFreeNative) + " mB");
            // If the native heap size is 0, the division gives NaN or infinity, which is then
            // formatted as such.
            float free_rate = mFreeNative / mTotalNative * 100;
            jsonObject.put(MemoryKeys.NativeKeys.key_free_rate, getTwoDecimalPlaces(free_rate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * 采集系统内存信息
     */
    public static JSONObject statisticsSystemMemory() {
        JSONObject jsonObject = new JSONObject();
        // A single Block instance reads the whole file, so total and avialable persist across
        // lines. The rate is written once both are nonzero, whatever order the lines come in.
        readFileLine(new File(ProcCmd.cmd_system_meminfo), new Block() {
            long total, avialable;
            @Override
            public void block(String line) {
                    try {
                        // Only lines starting with the three prefixes pass; all others are nulled
                        // and skipped.
                        if (line.startsWith(MemoryKeys.SystemKeys.key_mem_total) || line.startsWith(MemoryKeys.SystemKeys.key_mem_free) || line.startsWith(MemoryKeys.SystemKeys.key_mem_available)) {

                        } else {
                            line = null;
                        }
                        if (line != null) {
                            // For example, "MemTotal:        3809056 kB" splits to key "MemTotal"
                            // and value "3809056 kB". Parsing "3809056" and dividing by 1024 gives
                            // a truncated 3719.
                            String[] paramsKv = line.split(":");
                            String key = paramsKv[0];
                            String value = paramsKv[1].trim();
                            long standardValue = Integer.parseInt(value.split(" kB")[0]) / 1024;
                            jsonObject.put(key, standardValue + " mB");

                            if (line.startsWith(MemoryKeys.SystemKeys.key_mem_total)) {
                                total = standardValue;
                            }
                            if (line.startsWith(MemoryKeys.SystemKeys.key_mem_available)) {
                                avialable = standardValue;
                            }
                            if (total != 0 && avialable != 0) {
                                // The float cast avoids integer division, e.g. 1500 available of
                                // 3719 total gives "40.33%".
                                float free_rate = (float)avialable/ total * 100;
                                jsonObject.put(MemoryKeys.SystemKeys.key_free_rate, getTwoDecimalPlaces(free_rate));
                            }
                        }
                    } catch (Exception e) {
                        // Each line has its own try, so a malformed or overflowing line loses only
                        // that entry.
                        e.printStackTrace();
                    }
            }
        });
        return jsonObject;
    }

    /**
     * 采集进程内存信息
     */
    public static JSONObject statisticsProcessMemory() {
        JSONObject jsonObject = new JSONObject();
        readFileLine(new File(ProcCmd.cmd_app_status), new Block() {
            @Override
            public void block(String line) {
                    try {
                        // The six prefixes pick lines such as "Threads:\t42" or "VmRSS:\t  123456
                        // kB" from the process status file.
                        if (line.startsWith(MemoryKeys.ProcessKeys.key_threads) || line.startsWith(MemoryKeys.ProcessKeys.key_vm_size) || line.startsWith(MemoryKeys.ProcessKeys.key_vm_rss)
                        || line.startsWith(MemoryKeys.ProcessKeys.key_vm_data) || line.startsWith(MemoryKeys.ProcessKeys.key_fd_size) || line.startsWith(MemoryKeys.ProcessKeys.key_vm_peek)) {

                        } else {
                            line = null;
                        }
                        if (line != null) {
                            // Splits on the tab after the colon, so "VmRSS:\t  123456 kB" stores
                            // key "VmRSS" with raw value "123456 kB", keeping its unit. A line
                            // without a tab throws and is skipped by the catch.
                            String[] paramsKv = line.split("\\t");
                            String key = paramsKv[0].split(":")[0];
                            String value = paramsKv[1].trim();
                            jsonObject.put(key, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
        return jsonObject;
    }

    /**
     * Callback invoked once per line by readFileLine.
     */
    private interface Block {
        void block(String line);
    }

    /**
     * Lines are passed in file order until EOF. An exception is logged and stops reading, but
     * lines already handled keep their effect. The reader is always closed in finally.
     */
    private static void readFileLine(File filePath, Block block) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            String line;
            while ((line = reader.readLine()) != null) {
                if (block != null) {
                    block.block(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }
    }

    /**
     * Tolerates null, so callers can close a reader that failed to open; close errors are only
     * logged.
     */
    private static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 采集JVM内存信息
     */
    public static JSONObject statisticsJVMMemory() {
        // Used is the heap currently taken minus its free part, and actual free is the room left
        // below maxMemory. For example, max 256, total 64, free 16 gives used 48, actual free 208
        // and a rate of 18.75%.
        JSONObject jsonObject = new JSONObject();
        float mMaxMemory, mFreeMemory, mTotalMemory, mActuralFreeMemory, mUseMemory;
        Runtime r = Runtime.getRuntime();
        mMaxMemory = r.maxMemory() / 1024f / 1024;
        mTotalMemory = r.totalMemory() / 1024f / 1024;
        mFreeMemory = r.freeMemory() / 1024f / 1024;
        mUseMemory = mTotalMemory - mFreeMemory;
        float use_memory_rate = (mUseMemory / mMaxMemory) * 100f;
        mActuralFreeMemory = mMaxMemory - mUseMemory;
        try {
            DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
            formatSymbols.setDecimalSeparator('.');
            DecimalFormat format = new DecimalFormat("0.00", formatSymbols);
            jsonObject.put(MemoryKeys.JvmMemoryKeys.key_max_memory, format.format(mMaxMemory) + " mB");
            jsonObject.put(MemoryKeys.JvmMemoryKeys.key_apply_memory, format.format(mTotalMemory) + " mB");
            jsonObject.put(MemoryKeys.JvmMemoryKeys.key_free_memory, format.format(mFreeMemory) + " mB");
            jsonObject.put(MemoryKeys.JvmMemoryKeys.key_use_memory, format.format(mUseMemory) + " mB");
            jsonObject.put(MemoryKeys.JvmMemoryKeys.key_actual_free_memory, format.format(mActuralFreeMemory) + " mB");
            jsonObject.put(MemoryKeys.JvmMemoryKeys.key_use_memory_rate, getTwoDecimalPlaces(use_memory_rate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取到小数点后两位
     */
    private static String getTwoDecimalPlaces(float number) {
        // String.format uses the default locale, so the separator follows the device setting here,
        // unlike the DecimalFormat outputs; e.g. 18.75f gives "18.75%".
        return String.format("%.2f", number) + "%";
    }


    /**
     * 缓存 native crash or anr 信息
     */
    public static void cacheCrashOrANRData(String data) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            // MODE_PRIVATE replaces any earlier content. A null activity throws here and is only
            // logged, so nothing is written.
            fOut = Cocos2dxHelper.getActivity().openFileOutput(bl_crash_filename, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取缓存的 native crash or anr 信息
     */
    public static String readCrashOrANRData() {
        // Returns the whole file as a string, or an empty string when the file is missing, no
        // activity exists or reading fails.
        StringBuilder ret = new StringBuilder();
        FileInputStream inputStream = null;
        InputStreamReader isr = null;
        try {
            inputStream = Cocos2dxHelper.getActivity().openFileInput(bl_crash_filename);
            isr = new InputStreamReader(inputStream);
            char[] inputBuffer = new char[1024];
            int len;
            // Reads in 1024-char chunks until read returns -1 at end of file.
            while ((len = isr.read(inputBuffer)) > 0) {
                ret.append(String.copyValueOf(inputBuffer, 0, len));
            }
            isr.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * Leaves the file in place but empty, so readCrashOrANRData then returns "".
     */
    public static void clearCrashOrANRData() {
        cacheCrashOrANRData("");
    }


    /**
     * 收集内存信息
     *
     * @param mCacheCnt 缓存条目数
     * @param param     统计参数
     */
    public static void collectMemoryInfo(int mCacheCnt, String param) {
        // Acts as a ring buffer: once the queue holds mCacheCnt or more entries, the oldest is
        // taken from the head, refilled and moved to the tail. For example, with a count of 3,
        // [a,b,c] becomes [b,c,a'].
        CrashInfoPolyMessage infoPolyMessage = null;
        // Each call removes and re-adds at most one entry, so lowering mCacheCnt later never
        // shrinks the queue.
        if (mCrashInfoList.size() >= mCacheCnt) {
            infoPolyMessage = mCrashInfoList.poll();
        } else {
            infoPolyMessage = new CrashInfoPolyMessage();
        }

        // poll gives null only on an empty queue, e.g. when mCacheCnt is 0 or less, so no snapshot
        // is stored.
        if (infoPolyMessage == null) {
            return;
        }

        infoPolyMessage.updateData(param);
        // Entries are offered only after updateData has run, so every queued entry has a non-null
        // snapshot.
        mCrashInfoList.offer(infoPolyMessage);
    }

    private static class CrashInfoPolyMessage {
        /**
         * volatile so that a reader on another thread sees the latest fully built snapshot that
         * updateData assigns.
         */
        private volatile JSONObject allJSONObject;

        void updateData(String param) {
            // A fresh object on each update means a reused entry keeps no fields from its previous
            // snapshot. It is filled before it replaces the field, so a reader sees whole snapshots.
            JSONObject allJSONObject = new JSONObject();
            try {
                JSONObject jsonSummaryObject = statisticsAPPSummaryMemory();
                allJSONObject.put("summary", jsonSummaryObject);
                JSONObject jsonDeviceMemoryObject = statisticsDeviceMemory();
                allJSONObject.put("Device", jsonDeviceMemoryObject);
                JSONObject jsonSDStorageObject = statisticsSDStorage();
                allJSONObject.put("SDStorage", jsonSDStorageObject);
                // An empty param adds no key; a null param adds none either, because
                // JSONObject.put with a null value removes the mapping.
                if (!Objects.equals(param, "")) {
                    allJSONObject.put("param", param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.allJSONObject = allJSONObject;
        }

        String JSONDataToString() {
            return allJSONObject.toString();
        }
    }

    /**
     * Copies the queue oldest first into a new list; the iterator is weakly consistent, so
     * concurrent updates neither throw nor block.
     */
    public static ArrayList<String> getCrashInfoList() {
        ArrayList<String> crashInfoList = new ArrayList<>();
        for (CrashInfoPolyMessage crashInfoPolyMessage : mCrashInfoList) {
            crashInfoList.add(crashInfoPolyMessage.JSONDataToString());
        }
        return crashInfoList;
    }


    /**
     * 缓存内存信息
     */
    public static void cacheMemoryInfo(ArrayList<String> data) {
        FileOutputStream fOut;
        OutputStreamWriter osw;
        try {
            fOut = Cocos2dxHelper.getActivity().openFileOutput(bl_crash_info_filename, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            // Each entry is one JSON object's text, so the output is a JSON array, e.g. entries
            // {a} and {b} become "[{a},\n{b}]". An empty list gives "[]".
            if (data != null) {
                osw.write("[");
                for (int p = 0; p < data.size(); p++) {
                    osw.append(data.get(p));
                    if (p < data.size() - 1) {
                        osw.append(",\n");
                    }
                }
                osw.append("]");
            } else {
                // A null list leaves the file present but empty, which is what clearMemoryInfo
                // relies on.
                osw.write("");
            }
            osw.close();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取缓存的内存信息
     */
    public static String readMemoryInfo() {
        // Same chunked read as readCrashOrANRData, but for the snapshot file; it returns "" on any
        // failure.
        StringBuilder ret = new StringBuilder();
        FileInputStream inputStream;
        InputStreamReader isr;
        try {
            inputStream = Cocos2dxHelper.getActivity().openFileInput(bl_crash_info_filename);
            isr = new InputStreamReader(inputStream);
            char[] inputBuffer = new char[1024];
            int len;
            while ((len = isr.read(inputBuffer)) > 0) {
                ret.append(String.copyValueOf(inputBuffer, 0, len));
            }
            isr.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    public static void clearMemoryInfo() {
        cacheMemoryInfo(null);
    }

    /**
     * 根据广告事件码更新广告加载/播放状态
     */
    public static void updateADState(int eventCode) {
        // Each listed code sets or clears exactly one of the four flags; any other code is only
        // logged and changes nothing.
        Log.d(TAG, "updateADState " + eventCode);
        if (eventCode == 1010) {
            MemoryMonitor.isADRewardLoading = true;
        } else if (eventCode == 1008 || eventCode == 1009) {
            MemoryMonitor.isADRewardLoading = false;
        } else if (eventCode == 1000) {
            MemoryMonitor.isADRewardPlaying = true;
        } else if (eventCode == 1001 || eventCode == 1006) {
            MemoryMonitor.isADRewardPlaying = false;
        } else if (eventCode == 2007) {
            MemoryMonitor.isADInterLoading = true;
        } else if (eventCode == 2000 || eventCode == 2001) {
            MemoryMonitor.isADInterLoading = false;
        } else if (eventCode == 2002) {
            MemoryMonitor.isADInterPlaying = true;
        } else if (eventCode == 2003 || eventCode == 2005) {
            MemoryMonitor.isADInterPlaying = false;
        }
    }

}
