package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.android.inputmethod.latin.settings.SettingsValues;
import com.vinsmart.vboard.R;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getDefaultKeyboardWidth(final Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDefaultKeyboardHeight(final Resources res) {
        return res.getDimensionPixelSize(R.dimen.config_default_keyboard_height);
    }

    /**
     * The default height scaled by the user's keyboard-height setting.
     */
    public static int getKeyboardHeight(final Resources res, final SettingsValues settingsValues) {
        return (int) (getDefaultKeyboardHeight(res) * settingsValues.mKeyboardHeightScale);
    }

    /**
     * How far the keyboard is pushed up above the navigation area: the navigation bar's height
     * while the push-keyboard setting is in force, else 0.
     */
    public static int getPushUpHeight(final Resources res, final SettingsValues settingsValues) {
        return settingsValues.mPushKeyboardEnabled ? getNavigationHeight(res) : 0;
    }

    /**
     * The keyboard with its toolbar and push-up.
     */
    public static int getTotalHeight(final Resources res, final SettingsValues settingsValues) {
        return getKeyboardHeight(res, settingsValues)
                + res.getDimensionPixelSize(R.dimen.config_suggestions_strip_height)
                + getPushUpHeight(res, settingsValues);
    }

    public static int getNavigationHeight(final Context context) {
        return getNavigationHeight(context.getResources());
    }

    private static int getNavigationHeight(final Resources res) {
        final int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id != 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean isPortrait(final Resources res) {
        return res.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
