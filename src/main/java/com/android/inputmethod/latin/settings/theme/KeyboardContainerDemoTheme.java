/*
 * Shows a preview keyboard for choosing a theme, inside a container whose height animates between
 * collapsed (0) and the preview's measured height. After init, onCreateInputView inflates the
 * preview layout, and onViewCreated wires the keyboard view, the optional toolbar, the background
 * image, the apply and cancel buttons and the key-alpha seek bar. loadKeyboard then builds a
 * KeyboardLayoutSet from current settings and shows its alphabet keyboard. Height changes go from
 * showDemoKeyboard through setDesiredHeight into mCurrentDesiredHeight, which onMeasure reads on
 * each layout pass.
 */
package com.android.inputmethod.latin.settings.theme;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.SeekBar;

import com.android.inputmethod.keyboard.BackgroundKeyboard;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.keyboard.toolbar.AbsKeyboardDemo;
import com.android.inputmethod.keyboard.toolbar.ToolbarDemoView;
import com.android.inputmethod.keyboard.toolbar.ToolbarManager;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.settings.theme.dialog.ConfirmKeyboardView;
import com.android.inputmethod.latin.settings.theme.dialog.CubicBezierInterpolator;
import com.android.inputmethod.latin.utils.LanguageOnSpacebarUtils;
import com.android.inputmethod.latin.utils.LogUtil;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

public class KeyboardContainerDemoTheme extends AbsKeyboardDemo implements View.OnClickListener {

    /**
     * Cubic Bezier with control points (0,0) and (0.2,1): it moves fast at first and settles
     * slowly, and it is used for the height animation.
     */
    public static final Interpolator EASE_OUT_INTERPOLATOR = new CubicBezierInterpolator(0,0,0.2f,1);

    /**
     * Callback for the apply and cancel buttons of the demo keyboard.
     */
    public interface Host {
        void cancelChoosingTheme();
        /**
         * Receives mUrlImage, which is null when no background image was set.
         */
        void applyNewTheme(String urlImageBackground);
    }

    /**
     * Whether the preview should be shown; it drives getDesiredHeight and the one-pixel floor in
     * onMeasure.
     */
    private boolean mExpanded = false;
    private ConfirmKeyboardView mCurrentInputView;
    /**
     * Height in pixels that onMeasure asks for; it is rewritten on each animation frame and starts
     * at 0, so the preview begins collapsed.
     */
    private int mCurrentDesiredHeight;
    private RichInputMethodManager mRichImm;
    private KeyboardLayoutSet mKeyboardLayoutSet;
    private Host mHost;
    /**
     * Weak reference, so getKeyboardView can return null; deallocateMemory and
     * closingMainKeyboardView check for that.
     */
    private WeakReference<MainKeyboardView> mKeyboardView;
    private ToolbarManager mDemoToolbarManager;
    private ToolbarDemoView mToolbarDemoView;
    private BackgroundKeyboard mBackgroundKeyboard;
    private WeakReference<SeekBar> mSbKeyAlpha;
    /**
     * Kept across view re-creation; createAdjustView pushes it into both the seek bar and the
     * keyboard view. It starts at 255.
     */
    private int mKeyBackgroundAlphaProgress = 255;

    public KeyboardContainerDemoTheme(Context context) {
        super(context);
    }

    public KeyboardContainerDemoTheme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardContainerDemoTheme(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHost(Host host) {
        mHost = host;
    }

    @Override
    public void init() {
        initInternal();
    }

    /**
     * Creates the shared RichInputMethodManager only when no instance exists, otherwise reuses it;
     * mRichImm must be set before loadKeyboard or setKeyboard run.
     */
    private void initInternal() {
        mThemeContext = getContext();
        if (RichInputMethodManager.getInstance() == null) {
            RichInputMethodManager.init(getContext());
        }
        mRichImm = RichInputMethodManager.getInstance();
    }

    @Override
    public void showDemoKeyboard(boolean showNew, boolean showAnimation) {
        // A request for the state already held is ignored, so repeated calls do not restart the
        // animation.
        if (showNew == mExpanded) return;
        mExpanded = showNew;
        setDesiredHeight(getDesiredHeight(), showAnimation);
    }

    @Override
    public boolean isShowing() {
        return mExpanded;
    }

    @Override
    public View onCreateInputView() {
        LogUtil.i("VBOARD_PERFORMANCE", "KeyboardSwitcher: onCreateInputView : start");
        // Closes the previous keyboard view, if one is still reachable, before a new layout
        // replaces it.
        if (getKeyboardView() != null) {
            getKeyboardView().closing();
        }

        // Inflated with no parent, so this container's layout params are not applied at inflation.
        mCurrentInputView = (ConfirmKeyboardView) LayoutInflater.from(mThemeContext)
                .inflate(R.layout.keyboard_demo_theme, null);
        LogUtil.i("VBOARD_PERFORMANCE", "KeyboardSwitcher: onCreateInputView : end");
        return mCurrentInputView;
    }

    @Override
    public void onViewCreated() {
        // Order matters: createKeyboardView must run first, because createAdjustView sets key
        // alpha on the keyboard view it finds. mCurrentInputView must already come from
        // onCreateInputView.
        createKeyboardView(mIsHardwareAcceleratedDrawingEnabled);
        createConfirmView();
        createAdjustView();
    }

    private void createKeyboardView(boolean hardwareAccelerated) {
        mToolbarDemoView = mCurrentInputView.findViewById(R.id.suggestion_toolbar);
        // When the function bar is hidden, no ToolbarManager is created here.
        if (Settings.getInstance().getCurrent().mHideFunctionBarEnabled) {
            mToolbarDemoView.setVisibility(GONE);
        } else {
            mDemoToolbarManager = new ToolbarManager(getContext(), mCurrentInputView, true);
            mToolbarDemoView.setVisibility(View.VISIBLE);
        }

        mKeyboardView = new WeakReference<>(mCurrentInputView.findViewById(R.id.keyboard_view));
        getKeyboardView().setHardwareAcceleratedDrawingEnabled(hardwareAccelerated);

        mBackgroundKeyboard = mCurrentInputView.findViewById(R.id.img_background);
        // mUrlImage is inherited; null means no image background, so the image view is hidden.
        if (mUrlImage != null) {
            mBackgroundKeyboard.setImageURI(Uri.parse(mUrlImage));
            mBackgroundKeyboard.setVisibility(View.VISIBLE);
        } else {
            mBackgroundKeyboard.setVisibility(GONE);
        }

    }

    private void createConfirmView() {
        Button btnApply = mCurrentInputView.findViewById(R.id.btn_apply);
        Button btnCancel = mCurrentInputView.findViewById(R.id.btn_cancel);

        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void createAdjustView() {
        mSbKeyAlpha = new WeakReference<>(mCurrentInputView.findViewById(R.id.sb_key_alpha));
        // Restores the saved alpha to both the seek bar and the keyboard so they agree after
        // re-creation; the listener is attached afterwards, so this call does not reach it.
        mSbKeyAlpha.get().setProgress(mKeyBackgroundAlphaProgress);
        getKeyboardView().setKeyBackgroundAlpha(mKeyBackgroundAlphaProgress);

        mSbKeyAlpha.get().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic progress changes are stored and applied
                // too.
                mKeyBackgroundAlphaProgress = progress;
                getKeyboardView().setKeyBackgroundAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public int getKeyBackgroundAlphaProgress() {
        return mKeyBackgroundAlphaProgress;
    }

    /**
     * Only updates the field; the seek bar and keyboard pick up the value at the next
     * createAdjustView.
     */
    public void setKeyBackgroundAlphaProgress(int keyBackgroundAlphaProgress) {
        this.mKeyBackgroundAlphaProgress = keyBackgroundAlphaProgress;
    }


    @Override
    public void updateKeyboardTheme(String themeFolder) {
        super.updateKeyboardTheme(themeFolder);
    }

    public void onStartInputViewInternal(EditorInfo editorInfo) {
        final Settings settings = Settings.getInstance();
        final SettingsValues currentSettingsValues = settings.getCurrent();
        // Starts with auto-caps state 0 and recapitalize state -1, which the alphabet keyboard
        // path below does not read.
        loadKeyboard(editorInfo, currentSettingsValues, 0, -1);
    }

    public void loadKeyboard(final EditorInfo editorInfo, final SettingsValues settingsValues,
                             final int currentAutoCapsState, final int currentRecapitalizeState) {
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(
                mThemeContext, editorInfo);
        final Resources res = mThemeContext.getResources();
        // A label that is literally the text "null" is treated as having no label.
        if (editorInfo.actionLabel != null && editorInfo.actionLabel.equals("null")) {
            editorInfo.actionLabel = null;
        }
        final int keyboardWidth = ResourceUtils.getDefaultKeyboardWidth(res);
        // The default height is scaled by the user's height setting and truncated, e.g. 600 px ×
        // 1.2 gives 720 px.
        final int keyboardHeight = (int) (ResourceUtils.getDefaultKeyboardHeight(res) * settingsValues.mKeyboardHeightScale);

        // When the shortcut IME is ready, the voice key is requested; otherwise the builder is
        // asked for the basic settings key instead.
        boolean supportVoice = mRichImm.isShortcutImeReady();
        boolean needBasicSettingsKey = !supportVoice;

        builder.setKeyboardGeometry(keyboardWidth, keyboardHeight);
        builder.setSubtype(mRichImm.getCurrentSubtype());
        // Multi-language mode is on only when more than one subtype is enabled.
        builder.setMultiLanguagesEnabled(LanguageOnSpacebarUtils.getEnabledSubtypes().size() > 1);
        builder.setNumberRowEnabled(settingsValues.mNumberRowEnabled);
        builder.setPushKeyboardEnabled(settingsValues.mPushKeyboardEnabled);
        builder.setSubCharacterEnabled(settingsValues.mSubCharacterEnabled);
        builder.setHideFunctionBarEnabled(settingsValues.mHideFunctionBarEnabled);
        // Media support and the user split layout are always off in the preview.
        builder.setSupportMedia(false);
        builder.setSupportVoice(supportVoice);
        builder.setBasicSettingsKey(needBasicSettingsKey);
        builder.setSplitLayoutEnabledByUser(false);
        mKeyboardLayoutSet = builder.build();
        // A layout load failure is logged and swallowed, so the settings screen stays up without a
        // new keyboard.
        try {
            onLoadKeyboard(currentAutoCapsState, currentRecapitalizeState);
        } catch (KeyboardLayoutSet.KeyboardLayoutSetException e) {
            Log.w("KeyboardContainerDemoTheme", "Loading the demo keyboard failed", e);
        }
    }

    /**
     * Shows the alphabet keyboard of the current keyboard layout set.
     *
     * @param currentAutoCapsState The auto-caps state at the start of the initial keyboard layout.
     * @param currentRecapitalizeState The recapitalization state at the start of the initial
     *        keyboard layout.
     */
    public void onLoadKeyboard(int currentAutoCapsState, int currentRecapitalizeState) {
        setAlphabetKeyboard(currentAutoCapsState, currentRecapitalizeState);
    }

    /**
     * Both state arguments are ignored; it always shows the alphabet element with toggle state
     * OTHER.
     */
    private void setAlphabetKeyboard(int currentAutoCapsState,
                                     int currentRecapitalizeState) {
        setKeyboard(KeyboardLayoutSet.ELEMENT_ALPHABET, KeyboardSwitcher.KeyboardSwitchState.OTHER);
    }

    /**
     * Needs mKeyboardLayoutSet from loadKeyboard and a live keyboard view; it swaps the keyboard,
     * then applies key preview, shortcut key and spacebar-language settings from the current
     * Settings.
     */
    private void setKeyboard(@Nonnull final int keyboardId, @Nonnull final KeyboardSwitcher.KeyboardSwitchState toggleState) {
        final SettingsValues currentSettingsValues = Settings.getInstance().getCurrent();
        final MainKeyboardView keyboardView = getKeyboardView();
        // Read before the swap so the subtype change below can be detected.
        final Keyboard oldKeyboard = keyboardView.getKeyboard();
        final Keyboard newKeyboard = mKeyboardLayoutSet.getKeyboard(keyboardId);

        keyboardView.setKeyboard(newKeyboard);
        setMainKeyboardFrame(currentSettingsValues, toggleState, newKeyboard.isNumberKeyboard());

        keyboardView.setKeyPreviewPopupEnabled(currentSettingsValues.mKeyPreviewPopupOn, currentSettingsValues.mKeyPreviewPopupDismissDelay);
        keyboardView.setKeyPreviewAnimationParams(currentSettingsValues.mHasCustomKeyPreviewAnimationParams,
                currentSettingsValues.mKeyPreviewShowUpStartXScale,
                currentSettingsValues.mKeyPreviewShowUpStartYScale,
                currentSettingsValues.mKeyPreviewShowUpDuration,
                currentSettingsValues.mKeyPreviewDismissEndXScale,
                currentSettingsValues.mKeyPreviewDismissEndYScale,
                currentSettingsValues.mKeyPreviewDismissDuration);
        keyboardView.updateShortcutKey(mRichImm.isShortcutImeReady());

        // subtypeChanged is true when there was no previous keyboard or its subtype differs, so
        // the first load always counts as a change.
        keyboardView.startDisplayLanguageOnSpacebar(
                oldKeyboard == null || !newKeyboard.mId.mSubtype.equals(oldKeyboard.mId.mSubtype) /* subtypeChanged */,
                LanguageOnSpacebarUtils.getLanguageOnSpacebarFormatType(newKeyboard.mId.mSubtype),
                mRichImm.hasMultipleEnabledIMEsOrSubtypes(true /* include aux subtypes */));
    }

    private void setMainKeyboardFrame(@Nonnull final SettingsValues currentSettingsValues, @Nonnull final KeyboardSwitcher.KeyboardSwitchState toggleState, final boolean isNumberKeyboard) {
        // Only makes the keyboard view visible.
        getKeyboardView().setVisibility(View.VISIBLE);
    }


    /**
     * WRAP_CONTENT is a marker that setDesiredHeight replaces with the measured preview height;
     * collapsed means 0.
     */
    private int getDesiredHeight() {
        if (mExpanded) return ViewGroup.LayoutParams.WRAP_CONTENT;
        else return 0;
    }

    private void setDesiredHeight(final int desiredHeight, final boolean animation) {
        // Animates from the current height, so a reversal partway through starts from the last
        // frame's value.
        final int startHeight = mCurrentDesiredHeight;
        final int targetHeight = desiredHeight == ViewGroup.LayoutParams.WRAP_CONTENT ? measureHeight() : desiredHeight;
        // Cancels any running animation so that two animations never write mCurrentDesiredHeight
        // at once.
        clearAnimation();
        if (animation) {
            final int deltaHeight = targetHeight - startHeight;
            Animation heightAnimation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Linear in interpolated time, e.g. start 0, target 800, time 0.5 gives 400;
                    // requestLayout makes onMeasure read the new value.
                    mCurrentDesiredHeight = (int) (startHeight + deltaHeight * interpolatedTime);
                    requestLayout();
                }
                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // 300 ms, eased by EASE_OUT_INTERPOLATOR.
            heightAnimation.setDuration(300);
            heightAnimation.setInterpolator(EASE_OUT_INTERPOLATOR);
            startAnimation(heightAnimation);
        } else {
            mCurrentDesiredHeight = targetHeight;
            requestLayout();
        }
    }


    private int measureHeight() {
        // 2^30 − 1 is the largest size a MeasureSpec can carry, so the spec does not cap the
        // child; measureChild still combines it with the child's layout params.
        final int measureSpec = View.MeasureSpec.makeMeasureSpec(
                (1 << 30) - 1, View.MeasureSpec.EXACTLY);
        // Returns 0 before onCreateInputView has run.
        if (mCurrentInputView != null) {
            measureChild(mCurrentInputView, measureSpec, measureSpec);
            return mCurrentInputView.getMeasuredHeight();
        }

        return 0;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Clamped to the parent, e.g. desired 800 inside a 600 px parent gives 600.
        int desiredHeight = Math.min(mCurrentDesiredHeight, parentHeight);

        // While expanded, the height never measures 0; on the first frame of an expand from 0 it
        // is bumped to 1.
        if (mExpanded && desiredHeight == 0) {
            desiredHeight = 1;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY);

        if (mCurrentInputView != null) {
            measureChild(mCurrentInputView, widthMeasureSpec, heightMeasureSpec);
        }

        setMeasuredDimension(widthMeasureSpec, desiredHeight);
    }

    @Override
    public void onClick(View v) {
        // mHost must be set with setHost before either button is tapped.
        switch (v.getId()) {
            case R.id.btn_apply:
                mHost.applyNewTheme(mUrlImage);
                break;
            case R.id.btn_cancel:
                mHost.cancelChoosingTheme();
                break;
        }
    }

    public void deallocateMemory() {
        if (getKeyboardView() != null) {
            // Ongoing events are cancelled before the view frees its memory.
            getKeyboardView().cancelAllOngoingEvents();
            getKeyboardView().deallocateMemory();
        }
    }

    public void closingMainKeyboardView() {
        if (getKeyboardView() != null) {
            getKeyboardView().closing();
        }
    }

    /**
     * Null if the view was never created or has been collected.
     */
    private MainKeyboardView getKeyboardView() {
        return mKeyboardView != null ? mKeyboardView.get() : null;
    }
}
