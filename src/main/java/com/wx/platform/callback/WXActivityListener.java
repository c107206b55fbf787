/*
 * Mirrors the Activity lifecycle callbacks of the same names, and each method also receives the
 * activity whose callback fired, so one implementation can serve several activities.
 */
package com.wx.platform.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 文件描述：Activity生命周期转发给渠道
 */
public interface WXActivityListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle bundle);

    void onRestoreInstanceState(Activity activity, Bundle bundle);

    /**
     * requestCode matches the code passed when the result was requested, and resultCode is the
     * callee's Activity result code.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onNewIntent(Activity activity, Intent intent);

    /**
     * The arrays run in parallel: grantResults[i] is the grant result for permissions[i].
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
