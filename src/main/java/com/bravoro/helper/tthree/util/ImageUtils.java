package com.bravoro.helper.tthree.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * Scales both sides of the picture by scale and writes it to outPath in format at quality.
     * Returns false, leaving no output file, when the picture cannot be read or written.
     */
    public static boolean compress(String srcPath, float scale, Bitmap.CompressFormat format, int quality, String outPath) {
        Bitmap src = BitmapFactory.decodeFile(srcPath);
        if (src == null) {
            return false;
        }
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        boolean success;
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            success = scaled.compress(format, quality, out);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (scaled != src) {
                scaled.recycle();
            }
            src.recycle();
        }
        if (!success) {
            new File(outPath).delete();
        }
        return success;
    }
}
