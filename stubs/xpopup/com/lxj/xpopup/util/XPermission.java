// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
// members this app calls.
package com.lxj.xpopup.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks permissions and reports the outcome; it requests nothing (a receiver's context cannot).
 * "STORAGE" names the storage permission group; any other string is a permission name.
 */
public final class XPermission {

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private final Context context;
    private final String[] permissions;

    private XPermission(Context context, String... permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public static XPermission create(Context context, String... permissions) {
        return new XPermission(context, permissions);
    }

    public XPermission callback(SimpleCallback callback) {
        boolean granted = context != null;
        for (String permission : permissions) {
            String name = "STORAGE".equals(permission) ? Manifest.permission.WRITE_EXTERNAL_STORAGE : permission;
            granted = granted && context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
        return this;
    }
}
