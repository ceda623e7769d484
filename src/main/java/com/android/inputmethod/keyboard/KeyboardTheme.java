/*
 * Maps a stored theme id to a style resource and keeps the user's choice in the default shared
 * preferences under KEYBOARD_THEME_KEY. getKeyboardTheme reads the id, falls back to the light
 * theme when none is saved, and resolves it through getKeyboardThemeByThemeId. The id and style
 * are kept together in an immutable object.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

/**
 * A keyboard theme: its id (3 light, 4 dark, 101-120 colours, 201 image) and its style.
 */
public final class KeyboardTheme {
    public static final String KEYBOARD_THEME_KEY = "pref_keyboard_theme_id";
    public static final int THEME_ID_LIGHT = 3;
    public static final int THEME_ID_DARK = 4;
    public static final int THEME_ID_FIRST_COLOR = 101;
    public static final int THEME_ID_IMAGE = 201;
    public static final int DEFAULT_THEME_ID = THEME_ID_LIGHT;

    /**
     * Index i holds the style for theme id 101 + i, so the array's length sets the upper end of
     * the colour range.
     */
    private static final int[] COLOR_STYLES = {
            R.style.KeyboardTheme_Color101, R.style.KeyboardTheme_Color102, R.style.KeyboardTheme_Color103,
            R.style.KeyboardTheme_Color104, R.style.KeyboardTheme_Color105, R.style.KeyboardTheme_Color106,
            R.style.KeyboardTheme_Color107, R.style.KeyboardTheme_Color108, R.style.KeyboardTheme_Color109,
            R.style.KeyboardTheme_Color110, R.style.KeyboardTheme_Color111, R.style.KeyboardTheme_Color112,
            R.style.KeyboardTheme_Color113, R.style.KeyboardTheme_Color114, R.style.KeyboardTheme_Color115,
            R.style.KeyboardTheme_Color116, R.style.KeyboardTheme_Color117, R.style.KeyboardTheme_Color118,
            R.style.KeyboardTheme_Color119, R.style.KeyboardTheme_Color120};

    public final int mThemeId;
    public final int mStyleId;

    private KeyboardTheme(final int themeId, final int styleId) {
        mThemeId = themeId;
        mStyleId = styleId;
    }

    /**
     * Ids without a theme of their own get the light theme's style.
     */
    public static KeyboardTheme getKeyboardThemeByThemeId(final int themeId) {
        final int styleId;
        // Any id of 201 or more gets the image style, not just 201 itself.
        if (themeId >= THEME_ID_IMAGE) {
            styleId = R.style.KeyboardTheme_Image;
        } else if (themeId >= THEME_ID_FIRST_COLOR && themeId < THEME_ID_FIRST_COLOR + COLOR_STYLES.length) {
            styleId = COLOR_STYLES[themeId - THEME_ID_FIRST_COLOR];
        } else if (themeId == THEME_ID_DARK) {
            styleId = R.style.KeyboardTheme_Dark;
        } else {
            styleId = R.style.KeyboardTheme_Light;
        }
        return new KeyboardTheme(themeId, styleId);
    }

    public static KeyboardTheme getKeyboardTheme(final Context context) {
        final SharedPreferences prefs = ApplicationUtils.getDefaultSharedPreferences(context);
        return getKeyboardThemeByThemeId(prefs.getInt(KEYBOARD_THEME_KEY, DEFAULT_THEME_ID));
    }

    public static void saveKeyboardThemeId(final int themeId, final SharedPreferences prefs) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putInt(KEYBOARD_THEME_KEY, themeId).apply();
    }
}
