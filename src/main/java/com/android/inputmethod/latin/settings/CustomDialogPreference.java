/*
 * Lets a preference subclass own its dialog's content. The nested fragment is created with the
 * preference's key and finds that preference through its target fragment. After the base class has
 * handled the dialog's inflated view and each button click, the fragment forwards them to the
 * preference.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * A preference whose dialog, shown by {@link SubScreenFragment}, hands its view and its button
 * clicks back to the preference: {@link #onBindDialogView(View)} once the dialog's layout is
 * inflated, {@link #onClick(DialogInterface, int)} for each button.
 */
public class CustomDialogPreference extends DialogPreference {

    public CustomDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty hook. Subclasses override it to fill the inflated dialog view.
     */
    protected void onBindDialogView(View view) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }

    public static class DialogFragment extends PreferenceDialogFragmentCompat {

        /**
         * PreferenceDialogFragmentCompat reads ARG_KEY to look up its preference in the target
         * fragment, so the caller must also set the target fragment.
         */
        public static DialogFragment newInstance(String key) {
            final DialogFragment fragment = new DialogFragment();
            final Bundle args = new Bundle(1);
            args.putString(ARG_KEY, key);
            fragment.setArguments(args);
            return fragment;
        }

        private CustomDialogPreference getCustomDialogPreference() {
            // The cast holds because SubScreenFragment opens this fragment only for
            // CustomDialogPreference instances.
            return (CustomDialogPreference) getPreference();
        }

        @Override
        protected void onBindDialogView(View view) {
            super.onBindDialogView(view);
            getCustomDialogPreference().onBindDialogView(view);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            super.onClick(dialog, which);
            getCustomDialogPreference().onClick(dialog, which);
        }

        /**
         * The base class declares this method abstract, so it must be implemented. It stays empty
         * because results are handled in the preference's onClick.
         */
        @Override
        public void onDialogClosed(boolean positiveResult) {
        }
    }
}
