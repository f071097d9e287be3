package com.bravoro.helper.tthree.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.bravoro.helper.tthree.BuildConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {

    private static final Random RANDOM = new Random();

    /**
     * Creates the folder with its parents; true when it exists afterwards.
     */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Time stamp to the millisecond plus four random digits, e.g. "20240101120000123" + "4821".
     */
    public static String getRandomFileName() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + (RANDOM.nextInt(9000) + 1000);
    }

    /**
     * Returns the renamed file, or null when the source is missing, the target exists or the
     * rename fails.
     */
    public static File renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (!oldFile.exists() || newFile.exists()) {
            return null;
        }
        return oldFile.renameTo(newFile) ? newFile : null;
    }

    public static void shareFile(Context context, String path) {
        Uri uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享文件");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static boolean delFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes the folder and everything in it; false as soon as anything cannot be deleted.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                boolean deleted = child.isDirectory() ? deleteDirectory(child.getAbsolutePath()) : child.delete();
                if (!deleted) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * "512B" below 1024, otherwise KB, MB or GB with one decimal, e.g. "1.5KB", "2.0MB".
     */
    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format(Locale.US, "%.1fGB", (double) size / gb);
        } else if (size >= mb) {
            return String.format(Locale.US, "%.1fMB", (double) size / mb);
        } else if (size >= kb) {
            return String.format(Locale.US, "%.1fKB", (double) size / kb);
        }
        return size + "B";
    }
}
