package com.android.inputmethod.latin.settings.theme.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the demo keyboard layout: the toolbar, the keyboard over its background image, and the
 * key-alpha and apply/cancel controls, stacked vertically.
 */
public class ConfirmKeyboardView extends LinearLayout {

    public ConfirmKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
