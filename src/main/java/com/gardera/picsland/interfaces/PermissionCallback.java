/*
 * A single no-argument callback that runs once a permission is granted.
 */
package com.gardera.picsland.interfaces;

public interface PermissionCallback {
    void onPermissionGranted();
}
