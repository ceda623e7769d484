/*
 * Starts the IME through ImeRule and checks the laid-out input view: which parts show, and what
 * real key taps commit. It covers letters with shift and delete, the panels that take the
 * keyboard's place, the number pad and the symbols keyboard.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import com.android.inputmethod.latin.common.Constants;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

    /**
     * isShown is true only when the view and every ancestor are visible and attached, so a panel
     * hidden by any container above it reads false.
     */
    private static boolean shown(ImeRule rule, int id) {
        return rule.currentInputView().findViewById(id).isShown();
    }

    @Test
    public void startShowsToolbarAboveKeyboardAndTapCommitsLetter() {
        final ImeRule rule = ImeRule.start();
        final View toolbar = rule.currentInputView().findViewById(R.id.suggestion_toolbar);
        assertTrue(toolbar.isShown());
        assertTrue(rule.keyboardView().isShown());
        // Both coordinates come from the layout pass that ImeRule runs on start, so this holds
        // when the toolbar ends at or above the top of the keyboard frame.
        assertTrue(toolbar.getBottom() <= rule.currentInputView().findViewById(R.id.main_keyboard_frame).getTop());
        rule.tapKey('h');
        rule.tapKey('i');
        // Shift makes the capitals' keys the ones that show, so key('A') finds 'A'; the next
        // lookup finds 'a', so shift lasted one letter. The text goes "hi", "hiA", "hiAa", and the
        // delete leaves "hiA".
        rule.tapKey(Constants.CODE_SHIFT);
        rule.tapKey('A');
        rule.tapKey('a');
        rule.tapKey(Constants.CODE_DELETE);
        assertEquals("hiA", rule.text());
    }

    @Test
    public void panelCodesShowTheirPanelAndAlphabetCodesBringTheKeyboardBack() {
        final ImeRule rule = ImeRule.start("image/*");
        // Each row holds the code that opens a panel, that panel's view id, and the code that
        // closes it. GIF and sticker close with their own code again; emoji and image go back with
        // the alphabet-from-emoji code.
        final int[][] codesAndPanels = {
                {Constants.CODE_EMOJI, R.id.emoji_palettes_view, Constants.CODE_ALPHA_FROM_EMOJI},
                {Constants.CODE_GIF, R.id.gif_keyboard_view, Constants.CODE_GIF},
                {Constants.CODE_STICKER, R.id.sticker_keyboard_view, Constants.CODE_STICKER},
                {Constants.CODE_IMAGE, R.id.image_send_view, Constants.CODE_ALPHA_FROM_EMOJI}};
        for (final int[] codeAndPanel : codesAndPanels) {
            rule.ime.onCodeInput(codeAndPanel[0], -1, -1, false);
            rule.layout();
            assertTrue(shown(rule, codeAndPanel[1]));
            assertFalse(rule.keyboardView().isShown());
            assertFalse(rule.ime.isMainKeyboardShowing());
            rule.ime.onCodeInput(codeAndPanel[2], -1, -1, false);
            rule.layout();
            assertFalse(shown(rule, codeAndPanel[1]));
            assertTrue(rule.keyboardView().isShown());
        }
    }

    @Test
    public void numberEditorGetsTheNumberPadWithoutToolbars() {
        final ImeRule rule = ImeRule.startOn(InputType.TYPE_CLASS_NUMBER);
        assertTrue(rule.keyboardView().getKeyboard().isNumberKeyboard());
        assertFalse(shown(rule, R.id.suggestion_toolbar));
        assertFalse(shown(rule, R.id.suggestion_search_toolbar));
        rule.type("42");
        assertEquals("42", rule.text());
    }

    @Test
    public void symbolsKeyTogglesTheSymbolsKeyboard() {
        final ImeRule rule = ImeRule.start();
        rule.tapKey(Constants.CODE_SWITCH_ALPHA_SYMBOL);
        rule.tapKey('7');
        rule.tapKey('?');
        rule.tapKey(Constants.CODE_SWITCH_ALPHA_SYMBOL);
        rule.tapKey('q');
        assertEquals("7?q", rule.text());
    }
}
