/*
 * Each public method only picks a MIME type and passes the file to open, which builds a content
 * URI through the FileProvider, starts an ACTION_VIEW intent and shows a toast when no app can
 * handle it.
 */
package com.bravoro.helper.tthree.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bravoro.helper.tthree.BuildConfig;

import java.io.File;

/**
 * Opens a file in another app through the FileProvider, with read permission granted.
 */
public class OpenFileUtil {

    public static void openPdfFile(Context context, File file) {
        open(context, file, "application/pdf");
    }

    public static void openWordFile(Context context, File file) {
        open(context, file, "application/msword");
    }

    public static void openPptFile(Context context, File file) {
        open(context, file, "application/vnd.ms-powerpoint");
    }

    public static void openExcelFile(Context context, File file) {
        open(context, file, "application/vnd.ms-excel");
    }

    public static void openVideoFile(Context context, File file) {
        open(context, file, "video/*");
    }

    public static void openAudioFile(Context context, File file) {
        open(context, file, "audio/*");
    }

    public static void openTextFile(Context context, File file) {
        open(context, file, "text/plain");
    }

    public static void openImageFile(Context context, File file) {
        open(context, file, "image/*");
    }

    public static void openAllFile(Context context, File file) {
        open(context, file, "*/*");
    }

    private static void open(Context context, File file, String type) {
        // The authority must match the provider declared for this application id with
        // '.fileprovider'; a file outside the provider's configured paths makes getUriForFile
        // throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // Without this grant the receiving app cannot read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
