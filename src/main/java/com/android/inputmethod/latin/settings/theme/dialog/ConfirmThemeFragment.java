/*
 * Shows a panel inside the theme settings screen with two seek bars for key and background
 * transparency, plus Apply and Cancel buttons. Slider moves are forwarded live to the parent
 * ThemeSettingsFragment. Cancel and onKeyboardHide both call the parent's cancelChoosingTheme. The
 * parent must be a ThemeSettingsFragment, or the casts throw ClassCastException. A static weak
 * reference holds the current instance and is cleared in onStop.
 */
package com.android.inputmethod.latin.settings.theme.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.lang.ref.WeakReference;

public class ConfirmThemeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Weak, so the static field alone does not keep a fragment alive; it is null before the first
     * getInstance call and after onStop.
     */
    private static WeakReference<ConfirmThemeFragment> INSTANCE;
    /**
     * Lets setDefaultProgress reach the key-alpha bar after onCreateView; it is null before the
     * view exists.
     */
    private WeakReference<SeekBar> mSbKeyAlpha;

    /**
     * Builds a new fragment when no reference is held or the held one was collected; onStop clears
     * INSTANCE, so the first call after a stop gets a fresh fragment.
     */
    public static ConfirmThemeFragment getInstance() {
        ConfirmThemeFragment instance = INSTANCE == null ? null : INSTANCE.get();
        if (instance == null) {
            synchronized (ConfirmThemeFragment.class) {
                instance = new ConfirmThemeFragment();
                INSTANCE = new WeakReference<>(instance);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_theme, container, false);
        // Swallow touches so they don't reach views underneath
        view.setOnTouchListener(this);

        Button buttonApply = view.findViewById(R.id.btn_apply);
        Button buttonCancel = view.findViewById(R.id.btn_cancel);
        SeekBar sbBackgroundAlpha = view.findViewById(R.id.sb_background_alpha);
        // Bottom padding is the total height that ResourceUtils reports for the current settings
        // minus the parent's bottom navigation height. For example, 800 px total and a 150 px nav
        // give 650 px of padding.
        view.setPadding(0, 0, 0, ResourceUtils.getTotalHeight(getResources(),
                Settings.getInstance().getCurrent()) - ThemeSettingsFragment.bottomNavHeight);

        mSbKeyAlpha = new WeakReference<>(view.findViewById(R.id.sb_key_alpha));
        // Set before the listener is attached, so this first value of 255 does not notify the
        // parent.
        mSbKeyAlpha.get().setProgress(255);
        mSbKeyAlpha.get().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // fromUser is ignored, so any value change, including the one setDefaultProgress
            // causes, reaches the parent's onKeyAlphaChange.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((ThemeSettingsFragment) getParentFragment()).onKeyAlphaChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbBackgroundAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ((ThemeSettingsFragment) getParentFragment()).onBackgroundAlphaChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        buttonApply.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setDefaultProgress() {
        // Skips the reset when the view has not been created yet or the bar has been collected.
        if (mSbKeyAlpha != null && mSbKeyAlpha.get() != null) {
            mSbKeyAlpha.get().setProgress(255);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the reference makes the next getInstance call build a new fragment.
        INSTANCE = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button has a case; every other id is ignored here.
        switch (v.getId()) {
            case R.id.btn_cancel:
                ((ThemeSettingsFragment) getParentFragment()).cancelChoosingTheme();
                break;
            default:
                break;
        }
    }

    /**
     * Hiding the keyboard is handled the same way as pressing Cancel.
     */
    public void onKeyboardHide() {
        ((ThemeSettingsFragment) getParentFragment()).cancelChoosingTheme();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
