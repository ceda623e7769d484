package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.inputmethod.latin.common.ConfigUtils;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

/**
 * The root settings screen: the languages and theme screens, and the keyboard's own settings
 * stored under the keys {@link Settings} reads.
 */
public final class SettingsFragment extends SubScreenFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs, rootKey);
        final SharedPreferences prefs = ApplicationUtils.getDefaultSharedPreferences(getContext());
        final RadioDialogPreference pushKeyboard =
                (RadioDialogPreference) findPreference(Settings.PREF_PUSH_KEYBOARD);
        pushKeyboard.setSharedPreferences(prefs);
        // The same default the dialog shows when nothing is stored.
        pushKeyboard.initTitle(prefs.getInt(Settings.PREF_PUSH_KEYBOARD, ConfigUtils.isLowModel()
                ? Settings.PUSH_KEYBOARD_OFF : Settings.PUSH_KEYBOARD_AUTO));
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.settings_title);
    }
}
