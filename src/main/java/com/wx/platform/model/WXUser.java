/*
 * Immutable holder for the logged-in user's id, name, session id, channel id and login extras as
 * JSON text; each field is set once in the constructor and only read back through the getters.
 */
package com.wx.platform.model;

/**
 * The logged-in user handed to the game. Built by UserBuilder.
 */
public class WXUser {

    private final String uid;
    private final String name;
    private final String sessionId;
    private final String data;
    private final String channelId;

    /**
     * Arguments are stored as given with no null or format check; data comes fourth and channelId
     * last, so callers must keep that order.
     */
    public WXUser(String uid, String name, String sessionId, String data, String channelId) {
        this.uid = uid;
        this.name = name;
        this.sessionId = sessionId;
        this.data = data;
        this.channelId = channelId;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * The login extras as JSON text.
     */
    public String getData() {
        return data;
    }

    public String getChannelId() {
        return channelId;
    }
}
