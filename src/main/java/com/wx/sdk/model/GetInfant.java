/*
 * Gson target wrapping the minor's limits; getInfant is null when absent.
 */
package com.wx.sdk.model;

/**
 * 未成年信息查询结果
 */
public class GetInfant {

    private Infant infant;

    public Infant getInfant() {
        return infant;
    }
}
