package com.bravoro.helper.tthree.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {

    /**
     * [used, available] memory as shown text, or null when the total is unknown.
     */
    public static String[] getRAMInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        if (info.totalMem <= 0) {
            return null;
        }
        return new String[]{FileUtils.convertFileSize(info.totalMem - info.availMem), FileUtils.convertFileSize(info.availMem)};
    }

    /**
     * [used, available] space as shown text: type 0 is internal storage, anything else external
     * storage. Always two entries; "0B" each when the storage cannot be read.
     */
    public static String[] getStorageInfo(Context context, int type) {
        File dir = type == 0 ? Environment.getDataDirectory() : Environment.getExternalStorageDirectory();
        try {
            StatFs statFs = new StatFs(dir.getPath());
            long total = statFs.getTotalBytes();
            long available = statFs.getAvailableBytes();
            return new String[]{FileUtils.convertFileSize(total - available), FileUtils.convertFileSize(available)};
        } catch (IllegalArgumentException e) {
            return new String[]{FileUtils.convertFileSize(0), FileUtils.convertFileSize(0)};
        }
    }
}
