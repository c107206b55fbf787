package com.wx.sign;

import com.wx.sdk.utils.WXMD5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Request signs for the SDK, built the same way as ReportApi's signs.
 */
public class WXSign {

    /**
     * Separator between a key and its value.
     */
    public static String keyValueSeparator() {
        return "=";
    }

    /**
     * Separator after each pair.
     */
    public static String pairSeparator() {
        return "&";
    }

    /**
     * Length of pairSeparator(), to drop the trailing separator.
     */
    public static int pairSeparatorLength() {
        return 1;
    }

    /**
     * md5(site + time + key), the same value as ReportApi's common sign.
     */
    public static String getSign(String site, String key, String time) {
        // No separators between parts: site "a", time "1", key "k" give md5("a1k").
        return WXMD5Utils.MD5(site + time + key);
    }

    /**
     * Signs "k1=v1&k2=v2..." like ReportApi.createSwitchSign: the pairs are sorted by key (the
     * caller builds them from an unsorted map), and md5(site + pairs + key) is taken, trimmed, with
     * site being the value of the "site" pair.
     */
    public static String getSign3(String pairs, String key) {
        Map<String, String> sorted = new TreeMap<>();
        // Every pair must contain "="; a pair without it, or an empty input, throws
        // StringIndexOutOfBoundsException.
        for (String pair : pairs.split(pairSeparator())) {
            int i = pair.indexOf(keyValueSeparator());
            // Split at the first "=", so values may contain "="; a repeated key keeps its last
            // value.
            sorted.put(pair.substring(0, i), pair.substring(i + keyValueSeparator().length()));
        }
        // With no site pair this starts with the text "null".
        StringBuilder baseStr = new StringBuilder(String.valueOf(sorted.get("site")));
        for (Map.Entry<String, String> p : sorted.entrySet()) {
            baseStr.append(p.getKey()).append(keyValueSeparator()).append(p.getValue()).append(pairSeparator());
        }
        // Drops the trailing "&". Pairs "site=s1&a=2" with key "k" give md5("s1a=2&site=s1k").
        baseStr.setLength(baseStr.length() - pairSeparatorLength());
        baseStr.append(key);
        // trim() removes spaces at the start of site or the end of key.
        return WXMD5Utils.MD5(baseStr.toString().trim());
    }
}
