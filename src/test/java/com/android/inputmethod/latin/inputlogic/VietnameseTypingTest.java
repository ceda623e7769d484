/*
 * Types through the IME with Telex and VNI on the Vietnamese subtype, and as plain letters on
 * English, and checks the editor's text. It covers tone and mark placement, the mode read from
 * settings and kept across a restart, cursor moves that end the composing word, and delete.
 */
package com.android.inputmethod.latin.inputlogic;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.inputlogic.languagerule.VietnameseRule;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ApplicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VietnameseTypingTest {

    private static SharedPreferences prefs() {
        return ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The IME on the Vietnamese subtype (English and Vietnamese enabled, Vietnamese current).
     */
    private static ImeRule startVietnamese() {
        prefs().edit().putString("pref_selected_languages", "0,1").putInt("pref_current_language", 1).commit();
        return ImeRule.start();
    }

    /**
     * Sends each character as a code straight to the IME, with no key lookup, so characters that
     * may have no key on the keyboard that shows (digits, capitals) can be typed; no selection is
     * reported.
     */
    private static void typeCodes(ImeRule rule, String keys) {
        for (final char c : keys.toCharArray()) {
            rule.ime.onCodeInput(c, -1, -1, false);
        }
    }

    @Test
    public void englishSubtypeCommitsTheLettersAsTyped() {
        final ImeRule rule = ImeRule.start();
        rule.type("vieejt dd");
        // On English nothing composes, so "vieejt dd" stays as typed and the x lands at the start.
        rule.moveCursor(0);
        rule.type("x");
        assertEquals("xvieejt dd", rule.text());
    }

    @Test
    public void movingTheCursorEndsTheComposingWord() {
        final ImeRule rule = startVietnamese();
        rule.type("xin");
        rule.moveCursor(0);
        rule.type("a");
        assertEquals("axin", rule.text());
    }

    @Test
    public void telexComposesVietnameseWords() {
        final ImeRule rule = startVietnamese();
        // Telex: "ee" gives ê and "j" the dot below ("việt"), "uwow" gives ươ and "f" the grave
        // tone ("người"), "dd" gives đ; "hello" has no mark keys and stays.
        rule.type("vieejt nguwowif dd hello");
        assertEquals("việt người đ hello", rule.text());
    }

    @Test
    public void vniChosenInSettingsIsUsedByTyping() {
        final ImeRule rule = startVietnamese();
        Settings.writePrefVietnameseInput(prefs(), VietnameseRule.INPUT_MODE_VNI);
        // VNI: 6 adds the circumflex, 5 the dot below, 9 turns d into đ, and 7 adds the horn
        // whether typed after "ng" or inside the word; "2024" stays as digits.
        typeCodes(rule, "vie65t d9i thuong7 thuo7ng 2024");
        assertEquals("việt đi thương thương 2024", rule.text());
    }

    @Test
    public void savedVniModeSurvivesARestartOfTheIme() {
        Settings.writePrefVietnameseInput(prefs(), VietnameseRule.INPUT_MODE_VNI);
        final ImeRule rule = startVietnamese();
        typeCodes(rule, "vie65t");
        assertEquals("việt", rule.text());
    }

    @Test
    public void upperCaseToneKeysPlaceTheTone() {
        final ImeRule rule = startVietnamese();
        typeCodes(rule, "VIEEJT");
        assertEquals("VIỆT", rule.text());
    }

    @Test
    public void deleteRemovesTheLastComposedCharacter() {
        final ImeRule rule = startVietnamese();
        rule.type("xin vieej");
        // The delete removes "ê" whole, not only its circumflex, so "t" gives "xin vit"; after the
        // space, two deletes remove the space and the "t".
        rule.tapKey(Constants.CODE_DELETE);
        rule.type("t");
        assertEquals("xin vit", rule.text());
        rule.type(" ");
        rule.tapKey(Constants.CODE_DELETE);
        rule.tapKey(Constants.CODE_DELETE);
        assertEquals("xin vi", rule.text());
    }
}
