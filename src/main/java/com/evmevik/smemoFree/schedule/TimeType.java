/*
 * Byte codes for a schedule's time kind: target 0, period 1, all-day 2.
 */
package com.evmevik.smemoFree.schedule;

public class TimeType {
    public static byte TIME_PERIOD = 1;
    public static byte TIME_TARGET = 0;
    public static byte TIME_ALLDAY = 2;
}
