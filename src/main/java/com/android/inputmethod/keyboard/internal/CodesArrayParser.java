package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.latin.common.Constants;

/**
 * Parses an emoji spec: one lowercase hex code point ("1f600"), or several joined by ','
 * ("1f468,200d,1f469") for an emoji made of more than one code point. A spec holds no ';', '#',
 * ' ' or "::", which are the separators of the lists that carry specs.
 */
public final class CodesArrayParser {
    private static final String COMMA_REGEX = ",";
    private static final int BASE_HEX = 16;

    private CodesArrayParser() {
        // This utility class is not publicly instantiable.
    }

    /**
     * The text the spec stands for: all of its code points in order.
     */
    public static String parseLabel(final String codesArraySpec) {
        final StringBuilder sb = new StringBuilder();
        for (final String codeInHex : codesArraySpec.split(COMMA_REGEX)) {
            sb.appendCodePoint(Integer.parseInt(codeInHex, BASE_HEX));
        }
        return sb.toString();
    }

    /**
     * The code point of a one-code-point spec, else Constants.CODE_OUTPUT_TEXT (-4).
     */
    public static int parseCode(final String codesArraySpec) {
        final String[] codeArray = codesArraySpec.split(COMMA_REGEX);
        if (codeArray.length == 1) {
            return Integer.parseInt(codeArray[0], BASE_HEX);
        }
        return Constants.CODE_OUTPUT_TEXT;
    }

    /**
     * The full text of a spec of several code points; null for one code point, which is sent as
     * its code.
     */
    public static String parseOutputText(final String codesArraySpec) {
        if (parseCode(codesArraySpec) == Constants.CODE_OUTPUT_TEXT) {
            return parseLabel(codesArraySpec);
        }
        return null;
    }
}
