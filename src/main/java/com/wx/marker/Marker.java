package com.wx.marker;

/**
 * 标记类
 */
public interface Marker {
}
