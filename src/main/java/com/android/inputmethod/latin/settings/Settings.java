/*
 * Process-wide holder of the keyboard settings. init must run before getCurrent, which returns
 * null until then. init stores the application context and the system values and takes the first
 * snapshot. loadSettings then replaces the SettingsValues snapshot for each editor, so a caller
 * that keeps an old reference keeps the old values. The static helpers read or write single
 * preferences directly. Their writes use apply, so they return before the value reaches disk.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.utils.ApplicationUtils;

/**
 * The keyboard's settings: the preference keys, and the values loaded from them.
 */
public final class Settings {
    public static final String PREF_SHOW_SUGGESTIONS = "show_suggestions";
    public static final String PREF_HIDE_FUNCTION_BAR = "pref_hide_function_bar";
    public static final String PREF_NUMBER_ROW = "pref_number_row";
    // An int: PUSH_KEYBOARD_AUTO, _ON or _OFF (RadioDialogPreference).
    public static final String PREF_PUSH_KEYBOARD = "pref_push_keyboard";
    public static final String PREF_SUB_CHARACTER = "pref_sub_character";
    public static final String PREF_POPUP_ON = "popup_on";
    // The keyboard height in percent of the default (an int).
    public static final String PREF_KEYBOARD_HEIGHT_SCALE = "pref_keyboard_height_scale";
    public static final String PREF_SOUND_ON = "sound_on";
    public static final String PREF_VIBRATE_ON = "vibrate_on";
    public static final String PREF_VIETNAMESE_INPUT = "pref_vietnamese_input";
    public static final String PREF_EMOJI_RECENT_KEYS = "emoji_recent_keys";
    public static final String PREF_LAST_MODIFIED_STICKER_STORE = "last_modified_sticker_store";
    // Base of the GIF search requests (ends with a slash); the Giphy host unless set.
    public static final String PREF_GIPHY_BASE_URL = "pref_giphy_base_url";

    public static final int PUSH_KEYBOARD_AUTO = 0;
    public static final int PUSH_KEYBOARD_ON = 1;
    public static final int PUSH_KEYBOARD_OFF = 2;

    /**
     * Created eagerly when the class loads; getInstance never returns null.
     */
    private static final Settings sInstance = new Settings();

    private Context mContext;
    /**
     * Null until init runs, and replaced by a new object on each loadSettings.
     */
    private SettingsValues mSettingsValues;
    private final SystemSettingValues mSystemSettingValues = new SystemSettingValues();

    private Settings() {
    }

    public static Settings getInstance() {
        return sInstance;
    }

    /**
     * Loads the settings for this context's application, once per application.
     */
    public static void init(final Context context) {
        final Context appContext = context.getApplicationContext();
        // Compares identity, so a repeated init from the same application does nothing. The system
        // values and preferences are read only when the application context differs.
        if (sInstance.mContext != appContext) {
            sInstance.mContext = appContext;
            sInstance.mSystemSettingValues.loadSystemSetting(appContext);
            // A null editor counts as one that accepts suggestions in SettingsValues.
            sInstance.loadSettings(null);
        }
    }

    /**
     * Reads the preferences again, for the editor that is starting (null when none).
     */
    public void loadSettings(final EditorInfo editorInfo) {
        mSettingsValues = new SettingsValues(
                ApplicationUtils.getDefaultSharedPreferences(mContext), mSystemSettingValues, editorInfo);
    }

    public SettingsValues getCurrent() {
        return mSettingsValues;
    }

    public SystemSettingValues getSystemSettingValues() {
        return mSystemSettingValues;
    }

    public static String readEmojiRecentKeys(final SharedPreferences prefs) {
        // Returns an empty string when nothing is stored.
        return prefs.getString(PREF_EMOJI_RECENT_KEYS, "");
    }

    public static void writeEmojiRecentKeys(final SharedPreferences prefs, final String str) {
        prefs.edit().putString(PREF_EMOJI_RECENT_KEYS, str).apply();
    }

    public static void writeLastModifiedStickerStore(final SharedPreferences prefs, final long lastModified) {
        prefs.edit().putLong(PREF_LAST_MODIFIED_STICKER_STORE, lastModified).apply();
    }

    public static void writePrefVietnameseInput(final SharedPreferences prefs, final int mode) {
        prefs.edit().putInt(PREF_VIETNAMESE_INPUT, mode).apply();
    }

    public static int readPrefVietnameseInput(final SharedPreferences prefs) {
        // Returns 0 when nothing is stored.
        return prefs.getInt(PREF_VIETNAMESE_INPUT, 0);
    }
}
