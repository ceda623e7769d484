/*
 * Chooses how the space bar labels a subtype's language. A null subtype gets no label. When
 * RichInputMethodManager reports more than one enabled subtype, the label is the full locale name;
 * otherwise it is the language alone.
 */
package com.android.inputmethod.latin.utils;

import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.RichInputMethodManager;

import java.util.List;

public final class LanguageOnSpacebarUtils {
    public static final int FORMAT_TYPE_NONE = 0;
    public static final int FORMAT_TYPE_LANGUAGE_ONLY = 1;
    public static final int FORMAT_TYPE_FULL_LOCALE = 2;

    private LanguageOnSpacebarUtils() {
    }

    public static List<InputMethodSubtype> getEnabledSubtypes() {
        return RichInputMethodManager.getInstance().getEnabledSubtypes();
    }

    /**
     * The full name when several languages are enabled, else the language alone.
     */
    public static int getLanguageOnSpacebarFormatType(final InputMethodSubtype subtype) {
        if (subtype == null) {
            return FORMAT_TYPE_NONE;
        }
        // With two enabled subtypes, size 2 > 1 gives FORMAT_TYPE_FULL_LOCALE; one enabled
        // subtype, or an empty list, gives FORMAT_TYPE_LANGUAGE_ONLY.
        return getEnabledSubtypes().size() > 1 ? FORMAT_TYPE_FULL_LOCALE : FORMAT_TYPE_LANGUAGE_ONLY;
    }
}
