package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.common.Constants;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

    private static boolean shown(ImeRule rule, int id) {
        return rule.currentInputView().findViewById(id).isShown();
    }

    @Test
    public void startShowsToolbarAboveKeyboardAndTapCommitsLetter() {
        final ImeRule rule = ImeRule.start();
        final View toolbar = rule.currentInputView().findViewById(R.id.suggestion_toolbar);
        assertTrue(toolbar.isShown());
        assertTrue(rule.keyboardView().isShown());
        assertTrue(toolbar.getBottom() <= rule.currentInputView().findViewById(R.id.main_keyboard_frame).getTop());
        rule.tapKey('h');
        rule.tapKey('i');
        assertEquals("hi", rule.text());
    }
}
