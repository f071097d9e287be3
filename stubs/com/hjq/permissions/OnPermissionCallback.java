// Stand-in for XXPermissions' OnPermissionCallback, written for this project from its callers.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when a denied permission can no longer be asked for (no rationale). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
