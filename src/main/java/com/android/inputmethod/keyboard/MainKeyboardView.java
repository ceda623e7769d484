/*
 * Draws the current Keyboard's keys as rounded rectangles and turns touches into key codes. On
 * touch-down it picks the key under the finger, gives haptic and audio feedback, and may show a
 * preview or start a long-press timer for the key's sub-character. On touch-up it sends the key's
 * code, unless a long press already sent the hint character or a language switch is under way.
 * Moving past the touch slop on the space bar hands the gesture to SwitchLanguageView. The touch
 * handler, the posted runnables and onDraw share the press, preview and switching fields, and
 * cancelAllOngoingEvents resets them.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.keyboard.internal.SwitchLanguageView;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.utils.LanguageOnSpacebarUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.vinsmart.vboard.R;

import java.util.List;
import java.util.Locale;

/**
 * Draws the keys of a keyboard in the theme's colours and sends the touched key's code to the IME.
 * A horizontal drag on the space bar, with two or more languages enabled, switches the language.
 */
public class MainKeyboardView extends View {
    /**
     * Both ratios scale with key height: a 100-pixel key gets 6 pixels of padding and 12-pixel
     * corners.
     */
    private static final float KEY_PADDING_RATIO = 0.06f;
    private static final float KEY_CORNER_RATIO = 0.12f;

    /**
     * The colours come from the style attributes, with fixed fallbacks when the theme does not set
     * them.
     */
    private final int mBackgroundColor;
    private final int mKeyColor;
    private final int mKeyTextColor;
    private final int mKeyPressedColor;
    private final Paint mKeyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mTouchSlop;
    private final int mLongPressTimeout;

    private Keyboard mKeyboard;
    private LatinIME mLatinIME;
    private SwitchLanguageView mSwitchLanguageView;
    private int mKeyBackgroundAlpha = 255;
    private boolean mKeyPreviewPopupOn;
    private int mKeyPreviewDismissDelay;
    private boolean mShortcutKeyAvailable = true;
    private int mLanguageOnSpacebarFormatType = LanguageOnSpacebarUtils.FORMAT_TYPE_NONE;

    /**
     * Set on touch-down, cleared on touch-up or cancel, and drawn in the pressed colour.
     */
    private Key mPressedKey;
    /**
     * The key drawn enlarged as a preview; mDismissPreview clears it after the dismiss delay.
     */
    private Key mPreviewKey;
    private int mDownX;
    /**
     * Set once the long-press runnable has sent the hint character, so the following touch-up
     * sends nothing more.
     */
    private boolean mLongPressDone;
    private boolean mSwitchingLanguage;
    private final Runnable mLongPress = this::onLongPress;
    private final Runnable mDismissPreview = () -> {
        mPreviewKey = null;
        invalidate();
    };

    public MainKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.mainKeyboardViewStyle);
    }

    /**
     * The TypedArray is recycled once the four colours have been read.
     */
    public MainKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainKeyboardView, defStyle,
                R.style.KeyboardView);
        mBackgroundColor = a.getColor(R.styleable.MainKeyboardView_keyboardViewBackgroundColor, Color.LTGRAY);
        mKeyColor = a.getColor(R.styleable.MainKeyboardView_keyViewBackgroundColor, Color.WHITE);
        mKeyTextColor = a.getColor(R.styleable.MainKeyboardView_keyViewTextColor, Color.BLACK);
        mKeyPressedColor = a.getColor(R.styleable.MainKeyboardView_keyViewPressedColor, Color.GRAY);
        a.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLongPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public void setLatinIME(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    public void setSwitchLanguageView(SwitchLanguageView switchLanguageView) {
        mSwitchLanguageView = switchLanguageView;
    }

    /**
     * Cancels any touch in progress first, so a key from the old keyboard is neither sent nor
     * drawn.
     */
    public void setKeyboard(Keyboard keyboard) {
        cancelAllOngoingEvents();
        mKeyboard = keyboard;
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    /**
     * The opacity of the keys' background, 0 to 255.
     */
    public void setKeyBackgroundAlpha(int alpha) {
        mKeyBackgroundAlpha = alpha;
        invalidate();
    }

    /**
     * The delay is in milliseconds and is used when the preview dismissal is posted after
     * touch-up.
     */
    public void setKeyPreviewPopupEnabled(boolean previewEnabled, int delay) {
        mKeyPreviewPopupOn = previewEnabled;
        mKeyPreviewDismissDelay = delay;
    }

    /**
     * The preview is drawn in place over the key, with no show-up or dismiss animation.
     */
    public void setKeyPreviewAnimationParams(boolean hasCustomAnimationParams, float showUpStartXScale,
            float showUpStartYScale, int showUpDuration, float dismissEndXScale, float dismissEndYScale,
            int dismissDuration) {
    }

    public void updateShortcutKey(boolean available) {
        mShortcutKeyAvailable = available;
        invalidate();
    }

    public void startDisplayLanguageOnSpacebar(boolean subtypeChanged, int languageOnSpacebarFormatType,
            boolean hasMultipleEnabledIMEsOrSubtypes) {
        // Stores the format that getSpacebarLabel reads, then redraws.
        mLanguageOnSpacebarFormatType = languageOnSpacebarFormatType;
        invalidate();
    }

    public void setHardwareAcceleratedDrawingEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /**
     * Removing both runnables keeps a pending long press from typing after the touch has ended.
     * The language view is hidden only when a switch was active, and starting one requires that
     * view to be non-null.
     */
    public void cancelAllOngoingEvents() {
        removeCallbacks(mLongPress);
        removeCallbacks(mDismissPreview);
        mPressedKey = null;
        mPreviewKey = null;
        if (mSwitchingLanguage) {
            mSwitchingLanguage = false;
            mSwitchLanguageView.setVisibility(GONE);
        }
        invalidate();
    }

    /**
     * The view keeps no buffers; what it holds for a touch is let go.
     */
    public void deallocateMemory() {
        cancelAllOngoingEvents();
    }

    public void closing() {
        cancelAllOngoingEvents();
    }

    /**
     * The text on the space bar: the language of the keyboard, as the format type asks.
     */
    public String getSpacebarLabel() {
        final InputMethodSubtype subtype = mKeyboard == null ? null : mKeyboard.mId.mSubtype;
        if (subtype == null || mLanguageOnSpacebarFormatType == LanguageOnSpacebarUtils.FORMAT_TYPE_NONE) {
            return "";
        }
        // The full-locale format shows the name of the whole subtype locale; any other format that
        // is not none shows only the language's name.
        if (mLanguageOnSpacebarFormatType == LanguageOnSpacebarUtils.FORMAT_TYPE_FULL_LOCALE) {
            return SubtypeLocaleUtils.getSubtypeLocaleDisplayName(subtype.getLocale());
        }
        final Locale locale = SubtypeLocaleUtils.constructLocale(subtype.getLocale());
        return SubtypeLocaleUtils.getSubtypeLocaleDisplayName(locale.getLanguage());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a keyboard, the default View measuring applies. With one, the size is the
        // keyboard's size plus padding, whatever the parent's constraints.
        if (mKeyboard == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(mKeyboard.mOccupiedWidth + getPaddingLeft() + getPaddingRight(),
                mKeyboard.mOccupiedHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackgroundColor);
        if (mKeyboard == null) {
            return;
        }
        // Keys are drawn in list order, then the preview last, so it covers its neighbours.
        for (final Key key : mKeyboard.getKeys()) {
            drawKey(canvas, key, key == mPressedKey, 0);
        }
        if (mPreviewKey != null) {
            // A lift of one key height stretches the rectangle upward by a row, with its top
            // clamped at 0, while the bottom stays at the key's bottom.
            drawKey(canvas, mPreviewKey, true, mPreviewKey.getHeight());
        }
    }

    private void drawKey(Canvas canvas, Key key, boolean pressed, int lift) {
        final float padding = key.getHeight() * KEY_PADDING_RATIO;
        mRect.set(key.getX() + padding, Math.max(0, key.getY() - lift) + padding,
                key.getX() + key.getWidth() - padding, key.getY() + key.getHeight() - padding);
        mKeyPaint.setColor(pressed ? mKeyPressedColor : mKeyColor);
        // Pressed keys are fully opaque. Otherwise the colour's own alpha is scaled by
        // mKeyBackgroundAlpha. Example: a colour with alpha 255 and a background alpha of 128
        // gives 255 * 128 / 255 = 128.
        mKeyPaint.setAlpha(pressed ? 255 : Color.alpha(mKeyColor) * mKeyBackgroundAlpha / 255);
        final float corner = key.getHeight() * KEY_CORNER_RATIO;
        canvas.drawRoundRect(mRect, corner, corner, mKeyPaint);

        final String label = key.getCode() == Constants.CODE_SPACE ? getSpacebarLabel() : key.getLabel();
        mTextPaint.setColor(mKeyTextColor);
        // The shortcut key's text is dimmed to alpha 100 when the shortcut is unavailable.
        mTextPaint.setAlpha(key.getCode() == Constants.CODE_SHORTCUT && !mShortcutKeyAvailable ? 100 : 255);
        // Labels of zero or one character use 45% of the key height and longer ones 30%.
        mTextPaint.setTextSize(key.getHeight() * (label.length() > 1 ? 0.3f : 0.45f));
        // Subtracting half of descent plus ascent centres the glyphs vertically on the rectangle.
        canvas.drawText(label, mRect.centerX(), mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2,
                mTextPaint);
        if (mKeyboard.showsSubCharacters() && key.getHintLabel() != null) {
            mTextPaint.setTextSize(key.getHeight() * 0.22f);
            mTextPaint.setAlpha(160);
            // The hint sits at the top right, three paddings in from the right edge; subtracting
            // ascent puts its baseline below the top edge.
            canvas.drawText(key.getHintLabel(), mRect.right - padding * 3, mRect.top - mTextPaint.ascent(),
                    mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mKeyboard == null) {
            return false;
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press cancels a pending preview dismissal. A touch in a gap leaves
                // mPressedKey null, so touch-up sends nothing.
                removeCallbacks(mDismissPreview);
                mPressedKey = mKeyboard.getKey(x, y);
                mDownX = x;
                mLongPressDone = false;
                if (mPressedKey != null) {
                    // The preview is shown only for one-character labels, so ?123, ABC and the
                    // empty space label get none.
                    mPreviewKey = mKeyPreviewPopupOn && mPressedKey.getLabel().length() == 1 ? mPressedKey : null;
                    if (mLatinIME != null) {
                        mLatinIME.hapticAndAudioFeedback(mPressedKey.getCode(), 0);
                    }
                    // The timer is started only when this key has a hint, so onLongPress never
                    // reads a null hint label.
                    if (mKeyboard.showsSubCharacters() && mPressedKey.getHintLabel() != null) {
                        postDelayed(mLongPress, mLongPressTimeout);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSwitchingLanguage) {
                    mSwitchLanguageView.setScrollPosition(x, y);
                } else if (Math.abs(x - mDownX) > mTouchSlop) {
                    removeCallbacks(mLongPress);
                    // If startSwitchingLanguage declines, mSwitchingLanguage stays false and later
                    // moves repeat the check.
                    if (mPressedKey != null && mPressedKey.getCode() == Constants.CODE_SPACE) {
                        startSwitchingLanguage(x);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(mLongPress);
                if (mSwitchingLanguage) {
                    mSwitchingLanguage = false;
                    mSwitchLanguageView.dismissView(mLatinIME);
                } else if (mPressedKey != null && !mLongPressDone && mLatinIME != null) {
                    mLatinIME.onCodeInput(mPressedKey.getCode(), x, y, false);
                }
                mPressedKey = null;
                // The preview stays up for the dismiss delay after release, while mPressedKey is
                // cleared at once.
                postDelayed(mDismissPreview, mKeyPreviewDismissDelay);
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelAllOngoingEvents();
                return true;
        }
        return false;
    }

    /**
     * Runs from the view's handler after the timeout. It sends the first code point of the hint
     * label at the key's top-left corner and marks the press so touch-up adds nothing.
     */
    private void onLongPress() {
        if (mPressedKey != null && mLatinIME != null) {
            mLongPressDone = true;
            mLatinIME.onCodeInput(mPressedKey.getHintLabel().codePointAt(0), mPressedKey.getX(),
                    mPressedKey.getY(), false);
        }
    }

    /**
     * Needs a language view, an IME and at least two enabled subtypes; otherwise nothing changes.
     * The start index is the current language's position in the selected list, -1 if it is absent,
     * and the key preview is dropped while the language view takes over.
     */
    private void startSwitchingLanguage(int x) {
        final RichInputMethodManager richImm = RichInputMethodManager.getInstance();
        final List<InputMethodSubtype> subtypes = richImm.getEnabledSubtypes();
        if (mSwitchLanguageView == null || mLatinIME == null || subtypes.size() < 2) {
            return;
        }
        mSwitchingLanguage = true;
        mPreviewKey = null;
        mSwitchLanguageView.init(subtypes, richImm.getSelectedLanguagesList().indexOf(richImm.getCurrentLanguage()),
                mKeyTextColor, mKeyColor);
        mSwitchLanguageView.showView(mPressedKey, mDownX, x);
    }
}
