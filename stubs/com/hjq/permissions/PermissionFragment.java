// Part of the XXPermissions stand-in written for this project: a headless fragment that asks the
// platform for the missing permissions (all-files access on its settings page from Android 11 on)
// and reports the answer to the callback.
package com.hjq.permissions;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PermissionFragment extends Fragment {
    private List<String> mPermissions;
    private OnPermissionCallback mCallback;
    private boolean mLaunched;

    private final ActivityResultLauncher<String[]> mLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    private final ActivityResultLauncher<Intent> mSettings =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> askPlatform());

    static void request(FragmentActivity activity, List<String> permissions, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mPermissions = permissions;
        fragment.mCallback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system after a configuration change: the callback is gone.
        if (mCallback == null) {
            detach();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mLaunched && mCallback != null) {
            mLaunched = true;
            if (XXPermissions.asksAllFilesAccess(mPermissions)
                    && !XXPermissions.isGranted(requireContext(), Permission.MANAGE_EXTERNAL_STORAGE)) {
                mSettings.launch(XXPermissions.allFilesAccess(requireContext()));
            } else {
                askPlatform();
            }
        }
    }

    /** Asks for the runtime permissions; all-files access is read again in onResult. */
    private void askPlatform() {
        mLauncher.launch(XXPermissions.platformPermissions(mPermissions));
    }

    private void onResult(Map<String, Boolean> result) {
        FragmentActivity activity = getActivity();
        OnPermissionCallback callback = mCallback;
        detach();
        if (activity == null || callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String p : mPermissions) {
            if (XXPermissions.isGranted(activity, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    never = true;
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        callback.onDenied(denied, never);
    }

    private void detach() {
        mCallback = null;
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
