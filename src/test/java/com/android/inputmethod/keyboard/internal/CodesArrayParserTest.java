/*
 * Checks how CodesArrayParser turns a comma-separated list of hexadecimal code points into a key's
 * code, output text and label. One code point becomes the code itself, while several become output
 * text.
 */
package com.android.inputmethod.keyboard.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CodesArrayParserTest {

    @Test
    public void oneCodePointIsSentAsItsCode() {
        assertEquals(0x1f600, CodesArrayParser.parseCode("1f600"));
        assertNull(CodesArrayParser.parseOutputText("1f600"));
        assertEquals("\uD83D\uDE00", CodesArrayParser.parseLabel("1f600"));
    }

    @Test
    public void severalCodePointsAreSentAsOutputText() {
        final String family = "\uD83D\uDC68\u200D\uD83D\uDC69";
        // With more than one code point the code is -4, and the joined string, surrogate pairs and
        // joiner included, serves as both output text and label.
        assertEquals(-4, CodesArrayParser.parseCode("1f468,200d,1f469"));
        assertEquals(family, CodesArrayParser.parseOutputText("1f468,200d,1f469"));
        assertEquals(family, CodesArrayParser.parseLabel("1f468,200d,1f469"));
    }
}
