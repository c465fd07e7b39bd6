/*
 * Tells whether a string holds any non-whitespace text; null counts as empty.
 */
package com.obvizo.v2.core.common.utils;

public class Utils {
    public static boolean isStringValid(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
