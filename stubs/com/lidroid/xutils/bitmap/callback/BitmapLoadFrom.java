package com.lidroid.xutils.bitmap.callback;

/**
 * Stand-in replacement for xUtils 2: where a displayed bitmap came from. Nothing is cached, so
 * every bitmap comes from its URI.
 */
public enum BitmapLoadFrom {
    URI
}
