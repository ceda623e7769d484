/*
 * Callbacks from MineThemeAdapter: a tap on an image cell, or a tap on the header cell.
 */
package com.android.inputmethod.latin.settings.theme.mine.callback;

import androidx.annotation.NonNull;

import com.android.inputmethod.latin.settings.theme.mine.model.MineTheme;

public interface OnMineThemeItemClick {
    void onMineThemeClick(@NonNull MineTheme mineTheme);

    void onHeaderClick();
}
