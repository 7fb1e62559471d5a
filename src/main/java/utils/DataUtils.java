package utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device year class: the year in which a phone with this much memory and this many cores was a
 * high-end one. ApplicationLoader keeps it as its versionCode ("year" in the logs); exports of
 * many frames are made smaller below 2015.
 */
public final class DataUtils {
    private DataUtils() {
    }

    public static int getYearClass(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        long megabytes = memoryInfo.totalMem / (1024L * 1024L);
        int cores = Runtime.getRuntime().availableProcessors();
        int coreYear = cores <= 1 ? 2008 : cores <= 2 ? 2011 : cores <= 4 ? 2013 : 2015;
        if (megabytes <= 0) {
            // The memory size is unknown: the cores alone tell.
            return coreYear;
        }
        int memoryYear = megabytes <= 512 ? 2010 : megabytes <= 1024 ? 2011 : megabytes <= 1536 ? 2012
                : megabytes <= 2048 ? 2013 : megabytes <= 3072 ? 2014 : megabytes <= 4096 ? 2015 : 2016;
        return Math.min(coreYear, memoryYear);
    }
}
