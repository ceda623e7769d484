/*
 * Picks a language-specific InputController by locale. It reserves three slots but fills only the
 * Vietnamese one, once, in the constructor, so every "vi" request gets the same instance, and any
 * other locale, or one rejected by SubtypeLocaleUtils.isSupportLanguageRules, gets null, which
 * callers must handle.
 */
package com.android.inputmethod.latin.inputlogic;

import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;

import java.util.Locale;

public class InputLogicManager {

    private static final int INPUT_LANGUAGE_INDEX_COUNT = 3;
    private static final int INPUT_LANGUAGE_VI_INDEX = 0;
    private static final int INPUT_LANGUAGE_ENGLISH_INDEX = 1;
    private static final int INPUT_LANGUAGE_MYANMAR_INDEX = 2;

    private InputController[] mInputControllerList;

    public InputLogicManager() {
        mInputControllerList=new InputController[INPUT_LANGUAGE_INDEX_COUNT];
        initInputLanguage();
    }

    public InputController getInputLanguageController(Locale locale) {
        if(SubtypeLocaleUtils.isSupportLanguageRules(locale)) {
            String language=locale.getLanguage();
            if(language.equals("vi")) {
                return mInputControllerList[INPUT_LANGUAGE_VI_INDEX];
            }
        }
        return null;
    }

    private void initInputLanguage() {
        mInputControllerList[INPUT_LANGUAGE_VI_INDEX]=new VietnameseInputController();
    }

}
