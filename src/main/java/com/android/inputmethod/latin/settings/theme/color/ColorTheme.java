/*
 * A Theme that adds a preview color and a drawable resource id for its row-keys image; the full
 * constructor passes false as Theme's third argument. equals and hashCode defer to Theme, so two
 * ColorThemes compare only on Theme's own fields, not on color or image.
 */
package com.android.inputmethod.latin.settings.theme.color;

import com.android.inputmethod.latin.settings.theme.model.Theme;

public class ColorTheme extends Theme {
    private int mColor;
    private int mRowkeyBackground;

    public ColorTheme(int mThemeID) {
        super(mThemeID);
    }

    public ColorTheme(int mThemeID, String mName, int mColor, int mRowkeyBackground) {
        super(mThemeID, mName, false);
        this.mColor = mColor;
        this.mRowkeyBackground = mRowkeyBackground;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public int getRowkeyBackground() {
        return mRowkeyBackground;
    }

    public void setRowkeyBackground(int mRowkeyBackground) {
        this.mRowkeyBackground = mRowkeyBackground;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
}
