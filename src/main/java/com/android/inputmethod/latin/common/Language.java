package com.android.inputmethod.latin.common;

/**
 * An enabled keyboard language: its locale string (e.g. "vi") and its display name.
 */
public class Language {
    private final String mLocale;
    private final String mName;

    public Language(String locale, String name) {
        this.mLocale = locale;
        this.mName = name;
    }

    public String getLocale() {
        return mLocale;
    }

    public String getName() {
        return mName;
    }
}
