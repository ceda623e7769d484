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

/**
 * A three-way setting stored as an int under the preference key: 1 is on, 2 is off, and any other
 * value is auto.
 */
public class RadioDialogPreference extends CustomDialogPreference implements RadioButton.OnCheckedChangeListener {

    private RadioButton mButtonOn;
    private RadioButton mButtonOff;
    private RadioButton mButtonAuto;
    private SharedPreferences mPrefs;
    private int mValue = 0;

    public RadioDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.radio_dialog);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        mButtonOn = (RadioButton) view.findViewById(R.id.push_on);
        mButtonOn.setOnCheckedChangeListener(this);

        mButtonOff = (RadioButton) view.findViewById(R.id.push_off);
        mButtonOff.setOnCheckedChangeListener(this);

        mButtonAuto = (RadioButton) view.findViewById(R.id.push_auto);
        mButtonAuto.setOnCheckedChangeListener(this);

        LinearLayout mAutoLayout = (LinearLayout) view.findViewById(R.id.title_auto);
        // Tapping the auto row checks the auto button.
        mAutoLayout.setOnClickListener(v -> mButtonAuto.performClick());

        // The default when nothing is stored is 0 (auto), or 2 (off) on low models, where the auto
        // choice is hidden.
        int mValueNew = 0;
        if (ConfigUtils.isLowModel()) {
            mButtonAuto.setVisibility(View.GONE);
            mAutoLayout.setVisibility(View.GONE);
            mValueNew = 2; // Off as default
        }

        // setSharedPreferences must be called before the dialog view is bound.
        mValue = mPrefs.getInt(getKey(), mValueNew);
        initTitle(mValue);

        switch (mValue) {
            case 1:
                mButtonOn.setChecked(true);
                break;
            case 2:
                mButtonOff.setChecked(true);
                break;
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
            // Only the positive button writes mValue to preferences and updates the summary.
            initTitle(mValue);
            mPrefs.edit().putInt(key, mValue).apply();
        }
    }

    public void setSharedPreferences(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public void initTitle(int value) {
        mValue = value;
        int resId;
        switch (mValue) {
            case 1:
                resId = R.string.radio_push_on;
                break;
            case 2:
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
            // Each button's tag must be an integer string. 1 is on, 2 is off, and anything else is
            // auto.
            int price = Integer.parseInt(buttonView.getTag().toString());

            // Unchecking the other two keeps exactly one button checked.
            switch (price) {
                case 1:
                    mButtonOff.setChecked(false);
                    mButtonAuto.setChecked(false);
                    break;
                case 2:
                    mButtonOn.setChecked(false);
                    mButtonAuto.setChecked(false);
                    break;
                default:
                    mButtonOff.setChecked(false);
                    mButtonOn.setChecked(false);
                    break;
            }

            // The choice is only held here; it is saved when the positive button is clicked.
            mValue = price;
        }
    }
}
