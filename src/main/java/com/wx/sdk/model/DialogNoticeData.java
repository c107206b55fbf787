/*
 * Gson target for the notice and floating-ball settings. Every flag keeps the server's string, so
 * callers compare texts such as "1" or "yes" rather than booleans.
 */
package com.wx.sdk.model;

import java.util.List;

/**
 * 公告与悬浮球配置
 */
public class DialogNoticeData {

    public NoticeData notice_data;//公告
    public DialogData dialog_data;//悬浮球

    /**
     * 公告内容
     */
    public static class NoticeData {
        public String isShow;//"1"显示
        public String data;//公告内容
        public String url;
        /**
         * Seconds kept as text; it has to be parsed before it can be used as a number.
         */
        public String time;//秒
    }

    /**
     * 悬浮球配置
     */
    public static class DialogData {
        public String iconshow;//"yes"显示悬浮球
        public List<Iconinfo> iconinfo;

        /**
         * 悬浮球中心的图标
         */
        public static class Iconinfo {
            public String pic;//图片地址
            public String link;//链接
            public String type;//"none"打开链接，"hidden"隐藏悬浮球
        }
    }
}
