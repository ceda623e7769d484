/*
 * Reads each setting once in the constructor into final fields, so a change in the preferences
 * only takes effect through a new instance. The push-keyboard choice is combined with the system's
 * full-screen gesture flag. The editor's input type decides whether suggestions are allowed, and
 * isSuggestionsEnabled combines that with the user's choice. The key-preview timings and scales
 * are fixed values and are not read from the preferences.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.gif.GiphyService;
import com.android.inputmethod.latin.common.ConfigUtils;

/**
 * The settings in force, read once from the preferences.
 */
public class SettingsValues {
    /**
     * Matched one char code at a time. For example, '.' is a separator and 'a' or '\'' is not.
     */
    private static final String WORD_SEPARATORS = " \n.,;:!?()[]{}\"";

    public final boolean mHideFunctionBarEnabled;
    public final float mKeyboardHeightScale;
    public final boolean mNumberRowEnabled;
    public final boolean mPushKeyboardEnabled;
    public final boolean mSubCharacterEnabled;
    public final boolean mSoundOn;
    public final boolean mVibrateOn;
    public final String mGiphyBaseUrl;

    public final boolean mKeyPreviewPopupOn;
    /**
     * The preview values below are constants, not read from any preference.
     */
    public final int mKeyPreviewPopupDismissDelay = 70;
    public final boolean mHasCustomKeyPreviewAnimationParams = false;
    public final float mKeyPreviewShowUpStartXScale = 0.7f;
    public final float mKeyPreviewShowUpStartYScale = 0.7f;
    public final int mKeyPreviewShowUpDuration = 53;
    public final float mKeyPreviewDismissEndXScale = 1.0f;
    public final float mKeyPreviewDismissEndYScale = 0.8f;
    public final int mKeyPreviewDismissDuration = 53;

    private final boolean mShowSuggestions;
    private final boolean mInputAllowsSuggestions;

    public SettingsValues(final SharedPreferences prefs, final SystemSettingValues systemSettingValues,
            final EditorInfo editorInfo) {
        mShowSuggestions = prefs.getBoolean(Settings.PREF_SHOW_SUGGESTIONS, true);
        mHideFunctionBarEnabled = prefs.getBoolean(Settings.PREF_HIDE_FUNCTION_BAR, false);
        mNumberRowEnabled = prefs.getBoolean(Settings.PREF_NUMBER_ROW, false);
        mSubCharacterEnabled = prefs.getBoolean(Settings.PREF_SUB_CHARACTER, false);
        mKeyPreviewPopupOn = prefs.getBoolean(Settings.PREF_POPUP_ON, true);
        mSoundOn = prefs.getBoolean(Settings.PREF_SOUND_ON, false);
        mVibrateOn = prefs.getBoolean(Settings.PREF_VIBRATE_ON, true);
        // Falls back to the GiphyService host when the preference is unset.
        mGiphyBaseUrl = prefs.getString(Settings.PREF_GIPHY_BASE_URL, GiphyService.GIPHY_BASE_URL);
        // The stored percentage becomes a factor. For example, 85 gives 0.85, and the default of
        // 100 gives 1.0.
        mKeyboardHeightScale = prefs.getInt(Settings.PREF_KEYBOARD_HEIGHT_SCALE, 100) / 100f;
        // On or off as chosen; auto follows the full-screen gesture setting. Low models have no
        // auto and default to off, as the setting's dialog shows.
        switch (prefs.getInt(Settings.PREF_PUSH_KEYBOARD,
                ConfigUtils.isLowModel() ? Settings.PUSH_KEYBOARD_OFF : Settings.PUSH_KEYBOARD_AUTO)) {
            case Settings.PUSH_KEYBOARD_ON:
                mPushKeyboardEnabled = true;
                break;
            case Settings.PUSH_KEYBOARD_OFF:
                mPushKeyboardEnabled = false;
                break;
            // Handles both PUSH_KEYBOARD_AUTO and any unknown stored int, so an unexpected value
            // behaves like auto.
            default:
                mPushKeyboardEnabled = systemSettingValues.mIsFullScreenGestureEnable;
                break;
        }
        // A null editor allows suggestions, so the first load from init does not block them.
        mInputAllowsSuggestions = editorInfo == null || !isPasswordOrNoSuggestions(editorInfo.inputType);
    }

    private static boolean isPasswordOrNoSuggestions(final int inputType) {
        // Keeps only the variation bits. For example, TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD yields the password variation, so this returns true.
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return (inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0
                || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    /**
     * Returns the user's raw choice and ignores what the current editor allows.
     */
    public boolean isSuggestionsEnabledPerUserSettings() {
        return mShowSuggestions;
    }

    /**
     * Suggestions the user wants, in an editor that takes them.
     */
    public boolean isSuggestionsEnabled() {
        return mShowSuggestions && mInputAllowsSuggestions;
    }

    public boolean isWordSeparator(final int code) {
        return WORD_SEPARATORS.indexOf(code) >= 0;
    }
}
