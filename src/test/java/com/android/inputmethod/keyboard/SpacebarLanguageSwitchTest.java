/*
 * Robolectric tests for switching the input language by dragging across the space bar. With two
 * languages written to the pref_selected_languages preference before the IME starts, a horizontal
 * drag moves the current language index, relabels the space bar and changes how typed letters
 * compose. During a drag, a popup is expected fully on screen above the space key, and the IME's
 * insets limit touches to the keyboard's part of the window. With one language, the same drag
 * commits a plain space.
 */
package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SpacebarLanguageSwitchTest {

    /**
     * Presses the centre of the space key, moves a quarter of dx, lays out, then moves the rest of
     * the way and lifts there. A positive dx drags right, a negative one left.
     */
    private static void dragOnSpace(ImeRule rule, int dx) {
        final Key space = rule.key(Constants.CODE_SPACE);
        final float x = space.getX() + space.getWidth() / 2f;
        final float y = space.getY() + space.getHeight() / 2f;
        rule.touch(MotionEvent.ACTION_DOWN, x, y);
        rule.touch(MotionEvent.ACTION_MOVE, x + dx / 4f, y);
        rule.layout();
        rule.touch(MotionEvent.ACTION_MOVE, x + dx, y);
        rule.touch(MotionEvent.ACTION_UP, x + dx, y);
    }

    @Test
    public void draggingOnTheSpaceBarSwitchesTheLanguage() {
        // Selects the supported languages at indices 0 and 1; this is written and committed before
        // ImeRule.start so the started IME sees both.
        ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_selected_languages", "0,1").commit();
        final ImeRule rule = ImeRule.start();
        assertEquals("English (United States)", rule.keyboardView().getSpacebarLabel());

        // A 200-pixel drag to the right moves the current language from index 0 to index 1.
        dragOnSpace(rule, 200);
        assertEquals(1, RichInputMethodManager.getInstance().getCurrentLanguage());
        assertEquals("Tiếng Việt", rule.keyboardView().getSpacebarLabel());
        // Typing "dd" and getting "đ" shows that the second language's composition rules are in
        // force, not only its label.
        rule.type("dd");
        assertEquals("đ", rule.text());

        // Dragging the same distance left goes back to index 0.
        dragOnSpace(rule, -200);
        assertEquals(0, RichInputMethodManager.getInstance().getCurrentLanguage());
    }

    /**
     * During a drag the popup shows wholly on screen above the space bar, and only the keyboard's
     * part of the screen takes touches; released back where it started, the language stays.
     */
    private static void assertPopupAboveTheSpaceBar() {
        ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_selected_languages", "0,1").commit();
        final ImeRule rule = ImeRule.start();
        final Key space = rule.key(Constants.CODE_SPACE);
        final float x = space.getX() + space.getWidth() / 2f;
        final float y = space.getY() + space.getHeight() / 2f;
        rule.touch(MotionEvent.ACTION_DOWN, x, y);
        // Moves twice the system touch slop, enough to count as a drag, and does not lift, so the
        // popup is still up while the checks below run.
        rule.touch(MotionEvent.ACTION_MOVE, x + 2 * ViewConfiguration.get(rule.ime).getScaledTouchSlop(), y);
        rule.layout();
        // The popup is the first child of the switch_language_view container.
        final View popup = ((ViewGroup) rule.currentInputView().findViewById(R.id.switch_language_view)).getChildAt(0);
        final Rect onScreen = new Rect();
        assertTrue(popup.getGlobalVisibleRect(onScreen));
        // The visible rectangle matches the view's full height and width only when no part of the
        // popup is clipped off screen.
        assertEquals(popup.getHeight(), onScreen.height());
        assertEquals(popup.getWidth(), onScreen.width());
        final int[] keyboard = new int[2];
        rule.keyboardView().getLocationInWindow(keyboard);
        // keyboard[1] + space.getY() is the space key's top in window coordinates, so the popup
        // must end at or above it.
        assertTrue(onScreen.bottom <= keyboard[1] + space.getY());

        final InputMethodService.Insets insets = new InputMethodService.Insets();
        rule.ime.onComputeInsets(insets);
        final int[] toolbar = new int[2];
        rule.currentInputView().findViewById(R.id.suggestion_toolbar).getLocationInWindow(toolbar);
        // Content insets are expected to start at the suggestion toolbar's top.
        assertEquals(toolbar[1], insets.contentTopInsets);
        // y is relative to the keyboard view, so adding keyboard[1] gives the space key's centre
        // in window coordinates, which must take touches.
        assertTrue(insets.touchableRegion.contains((int) x, keyboard[1] + (int) y));
        // The row one pixel above the toolbar must stay outside the touchable region even while
        // the popup is showing.
        assertFalse(insets.touchableRegion.contains((int) x, toolbar[1] - 1));

        // Returning to the press point before lifting leaves the language at index 0.
        rule.touch(MotionEvent.ACTION_MOVE, x, y);
        rule.touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(0, RichInputMethodManager.getInstance().getCurrentLanguage());
    }

    @Test
    public void theLanguagePopupShowsAboveTheSpaceBar() {
        assertPopupAboveTheSpaceBar();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void theLanguagePopupShowsAboveTheSpaceBarOnAPhoneSizedScreen() {
        assertPopupAboveTheSpaceBar();
    }

    @Test
    public void withOneLanguageADragIsATapOnSpace() {
        // No selected-languages preference is written here, so the drag below is expected to
        // commit a single space and keep index 0.
        final ImeRule rule = ImeRule.start();
        dragOnSpace(rule, 200);
        assertEquals(0, RichInputMethodManager.getInstance().getCurrentLanguage());
        assertEquals(" ", rule.text());
    }
}
