package com.android.inputmethod.latin.settings.theme.listener;

public interface OnThemeSelected {
    /**
     * MineThemeFragment always passes 201 as themeId, with the chosen image URI string.
     */
    void onThemeSelected(int themeId, String imageBackground);
}
