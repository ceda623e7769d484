package com.android.inputmethod.latin.settings.theme.listener;

public interface OnThemeSelected {
    /**
     * MineThemeFragment always passes 201 as keyIndex, with the chosen image URI string.
     */
    void onThemeSelected(int keyIndex, String imageBackground);
}
