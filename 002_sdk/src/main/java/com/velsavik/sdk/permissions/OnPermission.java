package com.velsavik.sdk.permissions;

/**
 * Result of a GTPermissions request: the same callback as permission.OnPermission (hasPermission,
 * noPermission), under the package name the V2 line imports.
 */
public interface OnPermission extends com.velsavik.sdk.permission.OnPermission {
}
