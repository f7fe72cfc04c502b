/*
 * True for null and for the empty string; whitespace counts as content.
 */
package com.ssd.utils;

public final class Strings {

    public static boolean isStringEmptyOrNull(String string) {
        return string == null || string.isEmpty();
    }
}
