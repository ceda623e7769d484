/*
 * Builds a String from one code point; one above U+FFFF becomes a surrogate pair.
 */
package com.android.inputmethod.latin.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static String newSingleCodePointString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }
}
