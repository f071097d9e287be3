// Stand-in for XXPermissions, written for this project from its callers: only the members it calls.
// Grants are checked with checkSelfPermission; missing ones are asked from the platform through
// PermissionFragment.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class XXPermissions {
    /** Request code of the settings page opened by startPermissionActivity. */
    public static final int REQUEST_CODE = 1025;

    private final FragmentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        for (String p : permissions) {
            if (!mPermissions.contains(p)) {
                mPermissions.add(p);
            }
        }
        return this;
    }

    /**
     * All granted: onGranted(all, true) at once. Otherwise the missing ones are requested and the
     * answer is reported when the user has replied.
     */
    public void request(OnPermissionCallback callback) {
        if (isGranted(mActivity, mPermissions.toArray(new String[0]))) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        PermissionFragment.request(mActivity, new ArrayList<>(mPermissions), callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            // All-files access is an app-op from Android 11 on; before that the plain storage
            // permissions stand for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager() || checkSelf(context, permission);
            }
            return checkSelf(context, Permission.READ_EXTERNAL_STORAGE)
                    && checkSelf(context, Permission.WRITE_EXTERNAL_STORAGE);
        }
        return checkSelf(context, permission);
    }

    /** The platform permissions to ask for in place of the given ones. */
    static String[] platformPermissions(List<String> permissions) {
        List<String> out = new ArrayList<>();
        for (String p : permissions) {
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                // From Android 11 on it is granted on its settings page (allFilesAccess), not asked for.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    Collections.addAll(out, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {
                out.add(p);
            }
        }
        return out.toArray(new String[0]);
    }

    private static boolean checkSelf(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** True where all-files access is among the permissions and is granted on its own settings page. */
    static boolean asksAllFilesAccess(List<String> permissions) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** The settings page that grants this app all-files access (Android 11 on). */
    static Intent allFilesAccess(Context context) {
        return new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    /**
     * Opens this app's system settings page for a result with REQUEST_CODE: the all-files access page
     * when that is asked for from Android 11 on, else the app details page.
     */
    public static void startPermissionActivity(Activity activity, String[] permissions) {
        Intent intent = asksAllFilesAccess(Arrays.asList(permissions))
                ? allFilesAccess(activity)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
