/*
 * Requests the system sans-serif family in normal weight from Typeface.create on each call.
 */
package com.android.inputmethod.latin.utils;

import android.graphics.Typeface;

public final class Typefaces {
    private Typefaces() {
    }

    public static Typeface getRobotoNormal() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
