/*
 * Numeric icon codes shared by the adapters and the day renderer: lifestyle icons span 30–59 and
 * diary icons 60–77, the 18 that ICON_DIARY_COUNT counts.
 */
package com.evmevik.smemoFree.schedule;

public class IconType {
    public static byte ICON_DEFAULT = 1;
    public static byte ICON_BIRTHDAY = 3;
    public static byte ICON_MEETING = 8;
    public static byte ICON_TERMS = 19;
    public static byte ICON_COUNT = 25;
    public static byte ICON_DIARY = 25;
    public static byte ICON_LIFESTYLE_START = 30;
    public static byte ICON_LIFESTYLE_END = 59;
    public static byte ICON_DIARY_START = 60;
    public static byte ICON_DIARY_END = 77;
    public static byte ICON_DIARY_COUNT = 18;
    public static byte ICON_DIARY_DEFAULT = 65;
    public static byte ICON_DIARY_BIRTHDAY = 69;

    public IconType() {
    }
}
