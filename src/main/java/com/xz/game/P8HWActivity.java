/*
 * Activity that installs P8HWSDK as the bridge's SDK and hands it to the WXCommPlatform singleton.
 * Each lifecycle, result, permission, intent, saved-state and configuration callback then goes to
 * that platform after the superclass handler has run. onCreate has to run first, because it is
 * where the SDK is registered with both the bridge and the platform.
 */
package com.xz.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.wx.platform.WXCommPlatform;

public class P8HWActivity extends GameActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		// SDK
		P8HWSDK sdk = new P8HWSDK();
		// Once set, the bridge routes sdkCall requests such as login, pay and exit to this
		// instance.
		GameSDKBridge.setSDK(sdk);

		WXCommPlatform.getInstance().onCreate(this, sdk);
	}

    @Override
    public void onStart() {
        super.onStart();
        WXCommPlatform.getInstance().onStart(this);
        // Calls its own focus handler with true on every start, without waiting for a real focus
        // change.
        onWindowFocusChanged(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        WXCommPlatform.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WXCommPlatform.getInstance().onDestroy(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        WXCommPlatform.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        WXCommPlatform.getInstance().onPause(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        WXCommPlatform.getInstance().onRestart(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        WXCommPlatform.getInstance().onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        WXCommPlatform.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        WXCommPlatform.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXCommPlatform.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WXCommPlatform.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WXCommPlatform.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
