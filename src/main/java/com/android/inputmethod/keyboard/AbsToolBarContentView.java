/*
 * Declares what every panel below the toolbar must provide so the switcher can show it with
 * visible(), hide it with gone(), and ask which toolbar it wants.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A panel that takes the keyboard's place below the toolbar (emoji, GIF, sticker, image).
 */
public abstract class AbsToolBarContentView extends LinearLayout {

    public AbsToolBarContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsToolBarContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract void gone();

    public abstract void visible();

    public abstract boolean isVisible();

    public abstract boolean isViewShown();

    /**
     * When this returns true for the panel being shown, the switcher shows only the search toolbar
     * and focuses it instead of the normal toolbar.
     */
    public abstract boolean canShowSearchToolBar();

    public abstract boolean canShowToolBar();

    public abstract String getKey();
}
