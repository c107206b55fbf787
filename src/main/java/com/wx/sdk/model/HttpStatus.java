/*
 * Envelope of every reply, decoded by HttpClient with Gson: result picks success or failure, and
 * data carries the failure details handed to onFailure.
 */
package com.wx.sdk.model;

/**
 * 接口返回的外层数据 {"result":..,"data":{..}}，失败时交给onFailure
 */
public class HttpStatus {

    private int result;//0成功
    private Data data;

    public int getResult() {
        return result;
    }

    public Data getData() {
        return data;
    }

    /**
     * 失败信息
     */
    public static class Data {
        private int errorcode;//4000以上弹框提示
        private String msg;
        private boolean longmsg;//长文本，弹框提示
        private String isIdcard;//非空表示需要实名认证

        public int getErrorcode() {
            return errorcode;
        }

        public String getMsg() {
            return msg;
        }

        public boolean getLongmsg() {
            return longmsg;
        }

        /**
         * Named like a boolean getter but returns the raw string; test it for empty, not for true.
         */
        public String isIdcard() {
            return isIdcard;
        }
    }
}
