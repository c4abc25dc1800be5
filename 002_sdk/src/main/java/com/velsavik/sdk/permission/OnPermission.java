/*
 * Result of a GoatPermissions request.
 */
package com.velsavik.sdk.permission;

import java.util.List;

public interface OnPermission {

    /**
     * @param granted the permissions held
     * @param isAll   true when every requested permission is held
     */
    void hasPermission(List<String> granted, boolean isAll);

    /**
     * @param denied the permissions refused
     * @param quick  true when the user refused for good ("don't ask again"), so only the app's
     *               settings page can grant them now
     */
    void noPermission(List<String> denied, boolean quick);
}
