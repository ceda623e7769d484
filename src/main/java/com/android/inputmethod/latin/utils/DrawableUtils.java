package com.android.inputmethod.latin.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * A copy of the rounded, stroked shape {@code base} (a theme cell's background) filled with
     * {@code color}; corners and stroke stay those of the shape. {@code base} is left as it is.
     */
    public static Drawable getRoundedStrokeDrawable(Drawable base, int color) {
        final GradientDrawable drawable = (GradientDrawable) base.getConstantState().newDrawable().mutate();
        drawable.setColor(color);
        return drawable;
    }
}
