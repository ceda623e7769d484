package com.android.inputmethod.latin.utils;

import java.util.Locale;

public final class SubtypeLocaleUtils {
    private SubtypeLocaleUtils() {
    }

    public static Locale constructLocale(final String localeString) {
        return Locale.forLanguageTag(localeString.replace('_', '-'));
    }

    /**
     * The locale's name in its own language, e.g. "English (United States)" or "Tiếng Việt".
     */
    public static String getSubtypeLocaleDisplayName(final String localeString) {
        final Locale locale = constructLocale(localeString);
        final String name = locale.getDisplayName(locale);
        return name.isEmpty() ? localeString : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Languages that compose words by their own rules (Telex/VNI for Vietnamese).
     */
    public static boolean isSupportLanguageRules(final Locale locale) {
        return "vi".equals(locale.getLanguage());
    }
}
