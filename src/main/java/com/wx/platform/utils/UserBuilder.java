package com.wx.platform.utils;

import com.wx.platform.model.WXUser;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the WXUser handed to the game after a login.
 */
public class UserBuilder {

    /**
     * The extras become the user's data as JSON text. WXUser has no field for channelName, so it
     * is not carried.
     */
    public static WXUser buildUser(String uid, String name, String sessionId, String channelId, String channelName,
                                   Map<String, String> extras) {
        // Extras such as {level=3} become the data text {"level":"3"}, because every value is a
        // string.
        return new WXUser(uid, name, sessionId, new JSONObject(extras).toString(), channelId);
    }
}
