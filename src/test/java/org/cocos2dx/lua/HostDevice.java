package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The parts of a device that Robolectric's lacks, given to the launcher's device and to the tests that need them. */
public final class HostDevice {
    private HostDevice() {
    }

    /** The media player plays any sound or video. */
    public static void playsAnySound() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A primary storage volume; its statistics for the app come from {@link AppStorageStats}. */
    public static void hasStorage() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "internal", Environment.getDataDirectory(), "Internal", UserHandle.of(0), "mounted")
                .setIsPrimary(true).build());
    }

    /** This machine's figures: the working directory's file system for the data directory, and its memory. */
    public static void hasThisMachinesFigures() {
        File here = new File(".");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (here.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (here.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (here.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = os.getTotalMemorySize();
        memory.availMem = os.getFreeMemorySize();
        memory.threshold = memory.totalMem / 16; // Java tells no low-memory mark: a sixteenth
        memory.lowMemory = memory.availMem <= memory.threshold;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    /** Storage statistics for the app's uid, from the sizes of the files in its cache, data and code. */
    @Implements(StorageStatsManager.class)
    public static class AppStorageStats {
        @Implementation
        protected StorageStats queryStatsForUid(UUID volume, int uid) throws IOException {
            Context context = RuntimeEnvironment.getApplication();
            if (uid != context.getApplicationInfo().uid) {
                throw new IOException("no stats for uid " + uid);
            }
            StorageStats stats = new StorageStats();
            stats.cacheBytes = bytes(context.getCacheDir());
            stats.dataBytes = bytes(context.getDataDir()); // the cache included, as on a device
            stats.codeBytes = bytes(new File(context.getApplicationInfo().sourceDir));
            return stats;
        }

        private static long bytes(File file) {
            File[] files = file.listFiles();
            if (files == null) {
                return file.length();
            }
            long sum = 0;
            for (File f : files) {
                sum += bytes(f);
            }
            return sum;
        }
    }
}
