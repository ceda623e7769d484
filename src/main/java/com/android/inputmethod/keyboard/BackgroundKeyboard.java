package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image behind the keys of an image theme.
 */
public class BackgroundKeyboard extends ImageView {

    public BackgroundKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
