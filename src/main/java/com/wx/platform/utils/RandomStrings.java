package com.wx.platform.utils;

import java.security.SecureRandom;

/**
 * Random path segments for the default endpoint paths.
 */
public class RandomStrings {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final int LENGTH = 8;
    /**
     * One SecureRandom shared by all calls. SecureRandom is thread-safe, so generate needs no
     * lock.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Eight random lower-case letters and digits.
     */
    public static String generate() {
        StringBuilder sb = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            // nextInt(36) picks each character evenly, which gives 36^8 possible segments, such as
            // "k3x9a0qz".
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
