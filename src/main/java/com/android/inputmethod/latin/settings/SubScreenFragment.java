/*
 * Base for settings screens. It intercepts dialog requests and shows a CustomDialogPreference in
 * that class's own fragment, with this screen as its target. Any other preference gets the
 * library's default dialog.
 */
package com.android.inputmethod.latin.settings;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens. It shows the dialog of a {@link CustomDialogPreference} in that
 * preference's own dialog fragment.
 */
public abstract class SubScreenFragment extends PreferenceFragmentCompat {
    private static final String DIALOG_FRAGMENT_TAG = "SubScreenFragment.DIALOG";

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (!(preference instanceof CustomDialogPreference)) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        // A dialog already showing under this tag makes the request a no-op, so a quick double tap
        // opens only one dialog.
        if (getFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            return;
        }
        final DialogFragment dialog = CustomDialogPreference.DialogFragment.newInstance(preference.getKey());
        // Without this target, the dialog fragment's getPreference could not find the preference
        // by its key.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
    }
}
