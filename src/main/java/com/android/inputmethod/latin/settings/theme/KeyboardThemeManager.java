/*
 * Process-wide holder of the selected keyboard theme id, which it sorts into a type of 1, 2 or 3
 * by id range and maps to a light flag and a navigation color resource. setThemeType is the only
 * setter of the id; until it runs, themeId is 0 and themeType is 1.
 */
package com.android.inputmethod.latin.settings.theme;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.vinsmart.vboard.R;

public class KeyboardThemeManager {
    private static KeyboardThemeManager INSTANCE;

    private int themeType = 1;
    private int themeId;

    private KeyboardThemeManager() {
    }

    public static KeyboardThemeManager getInstance() {
        // Lazily created under the class lock, so concurrent first calls share one instance.
        synchronized (KeyboardThemeManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new KeyboardThemeManager();
            }
        }

        return INSTANCE;
    }

    public int getThemeType() {
        return themeType;
    }

    /**
     * Stores the id and derives its type, checking from THEME_ID_IMAGE down: ids at or above it
     * give 3, at or above THEME_ID_FIRST_COLOR give 2, and all others give 1.
     */
    public void setThemeType(int themeId) {
        this.themeId = themeId;
        if (themeId >= KeyboardTheme.THEME_ID_IMAGE) {
            themeType = 3;
        } else if (themeId >= KeyboardTheme.THEME_ID_FIRST_COLOR) {
            themeType = 2;
        } else {
            themeType = 1;
        }
    }

    public int getThemeId() {
        return themeId;
    }

    /**
     * Ids 3 and 101 to 112 count as light; every other id, including 4 and 113 to 120, does not.
     */
    public boolean isLightTheme() {
        switch (themeId) {
            case 3:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
                return true;
        }
        return false;
    }

    /**
     * Returns a color resource id, not a color value; any unlisted id falls back to the light
     * background, the same as id 3.
     */
    public int getNavigationColor() {
        switch (themeId) {
            case 3:
                return R.color.keyboard_background_lxx_light;
            case 4:
                return R.color.keyboard_background_lxx_dark;
            case 101:
                return R.color.theme_color_1;
            case 102:
                return R.color.theme_color_2;
            case 103:
                return R.color.theme_color_3;
            case 104:
                return R.color.theme_color_4;
            case 105:
                return R.color.theme_color_5;
            case 106:
                return R.color.theme_color_6;
            case 107:
                return R.color.theme_color_7;
            case 108:
                return R.color.theme_color_8;
            case 109:
                return R.color.theme_color_9;
            case 110:
                return R.color.theme_color_10;
            case 111:
                return R.color.theme_color_11;
            case 112:
                return R.color.theme_color_12;
            case 113:
                return R.color.theme_color_13;
            case 114:
                return R.color.theme_color_14;
            case 115:
                return R.color.theme_color_15;
            case 116:
                return R.color.theme_color_16;
            case 117:
                return R.color.theme_color_17;
            case 118:
                return R.color.theme_color_18;
            case 119:
                return R.color.theme_color_19;
            case 120:
                return R.color.theme_color_20;
        }
        return R.color.keyboard_background_lxx_light;
    }
}
