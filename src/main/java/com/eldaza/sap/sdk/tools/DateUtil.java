/*
 * Stamps messages with the local time as 14 digits.
 */
package com.eldaza.sap.sdk.tools;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared static instance serves every
     * caller. The time comes from the JVM's default zone, with no zone or offset in the text.
     */
    private static final DateTimeFormatter SEND_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * 发送时间 yyyyMMddHHmmss
     */
    public static String getSendTime() {
        return LocalDateTime.now().format(SEND_TIME);
    }
}
