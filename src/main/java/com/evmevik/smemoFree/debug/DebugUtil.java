/*
 * Holds a process-wide debug rating, User by default, which other code reads and replaces through
 * static accessors.
 */
package com.evmevik.smemoFree.debug;

public class DebugUtil {

    public enum Rating {
        User,
        Tester,
        Developer
    }

    private static Rating rating = Rating.User;

    public static Rating getRating() {
        return rating;
    }

    public static void setRating(Rating rating) {
        DebugUtil.rating = rating;
    }

}
