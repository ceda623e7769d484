/*
 * A dialog preference that stores one of three integer modes, on, off or auto, under its key.
 * onBindDialogView loads the stored mode into three radio buttons, onCheckedChanged unchecks the
 * other two and records the choice in mValue, and only the positive button saves it and updates
 * the summary. setSharedPreferences must be called before the dialog is bound, because binding
 * reads mPrefs.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.android.inputmethod.latin.common.ConfigUtils;
import com.vinsmart.vboard.R;

public class RadioDialogPreference extends CustomDialogPreference implements RadioButton.OnCheckedChangeListener {

    private RadioButton mButtonOn;
    private RadioButton mButtonOff;
    private RadioButton mButtonAuto;
    private SharedPreferences mPrefs;
    /**
     * Holds the pending choice. It is reloaded from preferences each time the dialog is bound, so
     * a choice left behind by cancelling is dropped on the next opening.
     */
    private int mValue = Settings.PUSH_KEYBOARD_AUTO;

    public RadioDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.radio_dialog);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mButtonOn = view.findViewById(R.id.push_on);
        mButtonOn.setOnCheckedChangeListener(this);

        mButtonOff = view.findViewById(R.id.push_off);
        mButtonOff.setOnCheckedChangeListener(this);

        mButtonAuto = view.findViewById(R.id.push_auto);
        mButtonAuto.setOnCheckedChangeListener(this);

        LinearLayout autoLayout = view.findViewById(R.id.title_auto);
        // Tapping the auto row's label clicks its radio button, which reaches onCheckedChanged
        // like a direct tap.
        autoLayout.setOnClickListener(v -> mButtonAuto.performClick());

        int defaultValue = Settings.PUSH_KEYBOARD_AUTO;
        // On low models the auto option is hidden and the default becomes off, though a stored
        // auto value still checks the hidden button.
        if (ConfigUtils.isLowModel()) {
            mButtonAuto.setVisibility(View.GONE);
            autoLayout.setVisibility(View.GONE);
            defaultValue = Settings.PUSH_KEYBOARD_OFF; // Off as default
        }

        mValue = mPrefs.getInt(getKey(), defaultValue);
        initTitle(mValue);

        switch (mValue) {
            case Settings.PUSH_KEYBOARD_ON:
                mButtonOn.setChecked(true);
                break;
            case Settings.PUSH_KEYBOARD_OFF:
                mButtonOff.setChecked(true);
                break;
            // Any value other than on or off, including unknown stored ones, shows as auto.
            default:
                mButtonAuto.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        String key = getKey();

        if (which == DialogInterface.BUTTON_POSITIVE) {
            initTitle(mValue);
            mPrefs.edit().putInt(key, mValue).apply();
        }
    }

    public void setSharedPreferences(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /**
     * Also sets mValue, so calling it changes the value that the positive button would save.
     */
    public void initTitle(int value) {
        mValue = value;
        int resId;
        switch (mValue) {
            case Settings.PUSH_KEYBOARD_ON:
                resId = R.string.radio_push_on;
                break;
            case Settings.PUSH_KEYBOARD_OFF:
                resId = R.string.radio_push_off;
                break;
            default:
                resId = R.string.radio_push_auto;
                break;
        }

        setSummary(getContext().getResources().getString(resId));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Each button's tag holds its mode as text; a tag that does not parse as an integer
            // throws NumberFormatException.
            int value = Integer.parseInt(buttonView.getTag().toString());

            switch (value) {
                case Settings.PUSH_KEYBOARD_ON:
                    // The buttons are unchecked by hand; a button that was checked re-enters this
                    // method with isChecked false, and that call is ignored.
                    mButtonOff.setChecked(false);
                    mButtonAuto.setChecked(false);
                    break;
                case Settings.PUSH_KEYBOARD_OFF:
                    mButtonOn.setChecked(false);
                    mButtonAuto.setChecked(false);
                    break;
                default:
                    mButtonOff.setChecked(false);
                    mButtonOn.setChecked(false);
                    break;
            }

            mValue = value;
        }
    }
}
