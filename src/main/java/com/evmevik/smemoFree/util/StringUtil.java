/*
 * String checks in which null and the zero-length string both count as empty; isEmpty only
 * delegates.
 */
package com.evmevik.smemoFree.util;

public class StringUtil {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(String str) {
        return isNullOrEmpty(str);
    }
}
