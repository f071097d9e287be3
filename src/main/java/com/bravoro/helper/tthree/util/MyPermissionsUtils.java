/*
 * Wraps XXPermissions requests: a full grant triggers the caller's listener, while any refusal
 * opens a confirmation dialog whose positive action sends the user to the system permission
 * settings for the same permissions.
 */
package com.bravoro.helper.tthree.util;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.List;

public class MyPermissionsUtils {

    public interface HavePermissionListener {
        void havePermission();
    }

    /**
     * Calls havePermission() once every permission is granted; when any is refused, offers the
     * system settings page. The activity must be a FragmentActivity.
     */
    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions) {
        // The cast throws ClassCastException when the activity is not a FragmentActivity.
        XXPermissions.with((FragmentActivity) activity).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A partial grant does nothing here, so the listener runs only once all
                // permissions are granted.
                if (all) {
                    listener.havePermission();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                new QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle("权限申请")
                        .setMessage("此功能需要授予权限才能使用，是否去授权？")
                        .addAction("取消", (dialog, index) -> dialog.dismiss())
                        .addAction("去授权", (dialog, index) -> {
                            dialog.dismiss();
                            // Opens the settings page for the originally requested list, not only
                            // the refused ones; the listener is not called on return.
                            XXPermissions.startPermissionActivity(activity, permissions);
                        })
                        .show();
            }
        });
    }
}
