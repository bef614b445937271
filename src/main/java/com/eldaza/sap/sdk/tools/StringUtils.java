/*
 * Null-tolerant string checks plus left padding.
 */
package com.eldaza.sap.sdk.tools;

/**
 * 字符串工具
 */
public class StringUtils {

    public static boolean isBlank(String str) {
        // trim drops every character up to and including the space, so tabs and newlines also
        // count as blank.
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 左侧以 padStr 循环补足到 size 位
     */
    public static String leftPad(String str, int size, String padStr) {
        // str must not be null. A size at or below the current length returns str unchanged.
        int pads = size - str.length();
        if (pads <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder(size);
        // padStr repeats until it covers the gap and is then cut to fit. For example, leftPad("x",
        // 4, "ab") gives pads 3, builds "abab", cuts it to "aba" and returns "abax".
        while (sb.length() < pads) {
            sb.append(padStr);
        }
        sb.setLength(pads);
        return sb.append(str).toString();
    }
}
