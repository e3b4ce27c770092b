/*
 * Two-way result callback reporting that a permission was granted or denied.
 */
package com.valtelin.sdk.fcm;

public interface PermissionCallback {
  void onPermissionGranted();

  void onPermissionDenied();
}
