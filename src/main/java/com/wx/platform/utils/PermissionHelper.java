package com.wx.platform.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.wx.sdk.utils.PPermission;

/**
 * The platform's permission requests. They run through the SDK's PPermission, which holds the one
 * pending request and answers it.
 */
public class PermissionHelper {

    /**
     * Created on the first getInstance call. getInstance is synchronized, so two threads can't
     * create two helpers.
     */
    private static PermissionHelper instance;

    private PermissionHelper() {
    }

    public static synchronized PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * Exactly one of onGranted/onDenied follows: at once when nothing is missing, otherwise after
     * the system dialog (and PPermission's go-to-settings dialog on a refusal).
     */
    public void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        PPermission.getInstance().requestPermission(activity, callback, permissions);
    }

    public boolean hasPermission(Activity activity, String permission) {
        // True only for PERMISSION_GRANTED. A denied permission, or one never requested, gives
        // false. This call never asks the user.
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Nothing to hand on: the same result reaches PPermission through WXControlCenter, WXSDK and
     * SdkManager, and a second delivery would answer the request twice.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Nothing to hand on, for the same reason as onActivityResult.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * The platform's names for PPermission's two answers.
     */
    public interface PermissionCallback extends PPermission.PermissionGrant {
        void onGranted();

        void onDenied();

        /**
         * Maps PPermission's two answers onto the platform names, so implementers write only
         * onGranted and onDenied.
         */
        @Override
        default void onPermissionGranted() {
            onGranted();
        }

        @Override
        default void onPermissionRefuse() {
            onDenied();
        }
    }
}
