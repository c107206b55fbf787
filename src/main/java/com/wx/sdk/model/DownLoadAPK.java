/*
 * Gson target for the version update reply, read through public fields.
 */
package com.wx.sdk.model;

/**
 * 版本更新信息
 */
public class DownLoadAPK {

    public int status;//1有更新
    public String is_force;//"1"强制更新
    public String download_url;
    public String version_name;
}
