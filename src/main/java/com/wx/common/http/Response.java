package com.wx.common.http;

/**
 * An HTTP reply: status code and body text.
 */
public class Response {

    private final int code;
    private final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        // Only 200-299 counts. A 3xx or 4xx reply still carries its body.
        return code >= 200 && code < 300;
    }

    public String getBody() {
        return body;
    }
}
