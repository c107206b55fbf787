package com.xz.game.device;

import android.content.Context;

import com.wx.sdk.utils.DeviceUtils;

/**
 * The SDK's device UUID, reachable from the game layer by its own name.
 */
public class DeviceUuidFactory extends DeviceUtils.DeviceUuidFactory {

    public DeviceUuidFactory(Context context) {
        // The parent is an inner class, so it needs an enclosing DeviceUtils instance.
        new DeviceUtils().super(context);
    }
}
