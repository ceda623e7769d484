package com.android.inputmethod.keyboard;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.utils.ApplicationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpacebarLanguageSwitchTest {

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
        ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_selected_languages", "0,1").commit();
        final ImeRule rule = ImeRule.start();
        assertEquals("English (United States)", rule.keyboardView().getSpacebarLabel());

        dragOnSpace(rule, 200);
        assertEquals(1, RichInputMethodManager.getInstance().getCurrentLanguage());
        assertEquals("Tiếng Việt", rule.keyboardView().getSpacebarLabel());
        rule.type("dd");
        assertEquals("đ", rule.text());

        dragOnSpace(rule, -200);
        assertEquals(0, RichInputMethodManager.getInstance().getCurrentLanguage());
    }

    @Test
    public void withOneLanguageADragIsATapOnSpace() {
        final ImeRule rule = ImeRule.start();
        dragOnSpace(rule, 200);
        assertEquals(0, RichInputMethodManager.getInstance().getCurrentLanguage());
        assertEquals(" ", rule.text());
    }
}
