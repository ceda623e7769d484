/*
 * Builds the list of the user's enabled languages for settings screens. Each selected index from
 * RichInputMethodManager is mapped onto the supported subtype at that index, and becomes a
 * Language holding that subtype's locale string and its display name in its own language.
 */
package com.android.inputmethodcommon;

import android.content.Context;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.common.Language;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

import java.util.ArrayList;
import java.util.List;

public final class InputMethodSettingsImpl {

    private InputMethodSettingsImpl() {
    }

    /**
     * The languages the user selected, in the order RichInputMethodManager keeps them.
     */
    public static List<Language> getEnabledLanguages(Context context) {
        // Initialises the manager with this context before getInstance is read below.
        RichInputMethodManager.init(context);
        final RichInputMethodManager richImm = RichInputMethodManager.getInstance();
        final List<InputMethodSubtype> supported = richImm.getSupportedLanguagesList();
        final List<Language> languages = new ArrayList<>();
        for (int index : richImm.getSelectedLanguagesList()) {
            // Each selected value is used as an index into the supported list, so a value outside
            // that list makes get throw IndexOutOfBoundsException.
            final String locale = supported.get(index).getLocale();
            languages.add(new Language(locale, SubtypeLocaleUtils.getSubtypeLocaleDisplayName(locale)));
        }
        return languages;
    }
}
