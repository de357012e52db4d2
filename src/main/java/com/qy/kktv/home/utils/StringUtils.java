/*
 * Static string tests that treat null as empty, so callers need no null check first.
 */
package com.qy.kktv.home.utils;

/**
 * Null, empty and blank tests for strings.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, "" and strings made only of whitespace.
     */
    public static boolean isBlank(String str) {
        // trim() strips every char up to U+0020, so control characters also count as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * True for null and "" only; "  " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
