/*
 * Two static checks: whether a permission is granted to the caller or to this process, and what
 * the device's project ID is, read from a system property.
 */
package com.dralero.smartzbar.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限与项目ID检查工具类
 */
public class PermissionCheckUtilities {

    /**
     * True when the context, or the process calling it, holds the permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        // checkCallingOrSelfPermission grants when either the binder caller or this process holds
        // the permission, so outside a binder call it checks this process alone.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The device's project ID, the system property ro.project.id, or "" when it is unset.
     * SystemProperties is hidden API, so it is reached by reflection.
     */
    public static String getProjectID() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class, String.class)
                    .invoke(null, "ro.project.id", "");
        } catch (Exception e) {
            // Any failure, such as a missing class or method or a refused reflective call, returns
            // "", the same as an unset property, so callers see no difference between the two.
            e.printStackTrace();
            return "";
        }
    }
}
