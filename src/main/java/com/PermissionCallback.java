/*
 * AlphaStartActivity's gallery button opens the gallery when permission is granted and shows a
 * toast otherwise.
 */
package com;

/**
 * Told by PermissionFragment how a permission request ended.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();

    void onPermissionDeniedPermanently();
}
