package com.lidroid.xutils.bitmap;

/**
 * Stand-in replacement for xUtils 2: the display settings handed to a load callback. Images are
 * shown as loaded, so it carries no settings.
 */
public class BitmapDisplayConfig {
}
