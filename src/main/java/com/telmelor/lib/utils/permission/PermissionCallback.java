/*
 * Receives the outcome of a PermissionRequester request. onGranted can arrive alone, or a partial
 * onGranted with all false can be followed by onDenied for the remaining permissions.
 */
package com.telmelor.lib.utils.permission;

import java.util.List;

public interface PermissionCallback {

    /**
     * @param all true when every requested permission is granted
     */
    void onGranted(List<String> permission, boolean all);

    /**
     * @param never true when a denied permission can no longer be asked for (no rationale)
     */
    void onDenied(List<String> permission, boolean never);
}
