package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

/**
 * Keyboard height in percent on a seek bar, kept as the float scale that
 * {@link Settings#PREF_KEYBOARD_HEIGHT_SCALE} holds (100 % is 1.0).
 */
public class KeyboardHeightPreference extends SeekBarPreference {
    private static final float PERCENT = 100f;

    public KeyboardHeightPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistInt(int value) {
        return persistFloat(value / PERCENT);
    }

    @Override
    protected int getPersistedInt(int defaultReturnValue) {
        return Math.round(getPersistedFloat(defaultReturnValue / PERCENT) * PERCENT);
    }
}
