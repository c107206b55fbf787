package com.wx.platform;

import android.app.Activity;

/**
 * Base of the callback activities that third-party SDKs start in the app package (e.g. the WeChat
 * entry activity). Subclasses do all the handling.
 */
public class WXActivityHandler extends Activity {
}
