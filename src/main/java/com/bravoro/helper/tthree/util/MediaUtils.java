/*
 * Loads picture or video lists from the media store and asks the scanner to index files. Both
 * loaders share load, which queries on a new thread, turns each row into a MediaModel with flag 0
 * or 2 and a formatted size, and hands the finished list to the callback on the UI thread.
 */
package com.bravoro.helper.tthree.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.bravoro.helper.tthree.entity.MediaModel;

import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {

    public interface LoadMediaCallback {
        void callback(ArrayList<MediaModel> mediaList);
    }

    /**
     * Queries the media store's pictures on a worker thread, newest first; the callback runs on
     * the UI thread.
     */
    public static void loadPictures(Activity activity, LoadMediaCallback callback) {
        load(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, callback);
    }

    /**
     * Same as loadPictures for videos, with the duration shown as "mm:ss".
     */
    public static void loadVideos(Activity activity, LoadMediaCallback callback) {
        load(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    /**
     * Has the media scanner index a new or changed file.
     */
    public static void refreshSystemMedia(Context context, String path) {
        // Null MIME types let the scanner infer them; no completion callback is taken.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    private static void load(Activity activity, Uri uri, boolean video, LoadMediaCallback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> mediaList = new ArrayList<>();
            // Column order matters: rows are read by index, 0 path, 1 size, 2 width, 3 height and,
            // for videos only, 4 duration.
            String[] projection = video
                    ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.Video.Media.DURATION}
                    : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE,
                    MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};
            try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                // A null cursor ends the loop at once, so the callback gets an empty list.
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a file path are skipped, so the list can be shorter than the
                    // query result.
                    if (path == null) {
                        continue;
                    }
                    MediaModel model = new MediaModel();
                    model.setPath(path);
                    model.setFlag(video ? 2 : 0);
                    long size = cursor.getLong(1);
                    model.setSizeV(size);
                    model.setSize(FileUtils.convertFileSize(size));
                    model.setWidth(cursor.getInt(2));
                    model.setHeight(cursor.getInt(3));
                    if (video) {
                        // Duration is in milliseconds; 83500 becomes 83 seconds and then '01:23'.
                        // Past 99 minutes the minutes take more digits, e.g. 6000 seconds gives
                        // '100:00'.
                        long seconds = cursor.getLong(4) / 1000;
                        model.setDuration(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
                    }
                    mediaList.add(model);
                }
            } catch (Exception e) {
                // A failed query is only logged; whatever rows were read so far are still
                // delivered.
                e.printStackTrace();
            }
            // Posted also after a failed query, so the caller still gets its list, possibly empty.
            activity.runOnUiThread(() -> callback.callback(mediaList));
        }).start();
    }
}
