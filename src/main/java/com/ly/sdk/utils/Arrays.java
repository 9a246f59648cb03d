/*
 * Null-tolerant test of whether a string array holds an equal string.
 */
package com.ly.sdk.utils;

public class Arrays {

    public static boolean contain(String[] values, String value) {
        if (values == null || value == null) {
            return false;
        }
        for (String v : values) {
            // Calling equals on value lets null elements sit in the array; they never match.
            if (value.equals(v)) {
                return true;
            }
        }
        return false;
    }
}
