package com.wx.platform.net;

/**
 * Completion listener of a DomainFetchTask download: exactly one call, on the main thread.
 */
public interface DomainFetchListener {
    /**
     * The downloaded text, never empty.
     */
    void onResponse(String response);

    /**
     * The download failed or returned nothing.
     */
    void onError();
}
