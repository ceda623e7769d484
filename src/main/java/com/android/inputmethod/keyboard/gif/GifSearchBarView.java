/*
 * Lays out and draws a one-row GIF search bar at the bottom of the space the keyboard leaves
 * inside the input view, with a left icon, a middle text field and a right icon. Turning search
 * mode on gives LatinIME an input connection built from the field, so keystrokes land there.
 * Turning it off hides the bar and hands LatinIME null instead. The back button hides the bar and
 * switches to the GIF keyboard. setLatinIME and setInputView must be called before the bar is
 * measured or its mode changes, because onMeasure reads the input view and the mode switch calls
 * LatinIME.
 */
package com.android.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageButton;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.keyboard.toolbar.SearchEditText;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.settings.theme.KeyboardThemeManager;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

public class GifSearchBarView extends ViewGroup implements View.OnClickListener, SearchEditText.OnSelectionChanged {
    private static final float LINE_DIVIDER_WIDTH = 1.0f;
    /**
     * Default value passed to TypedArray.getColor, marking an attribute that was not set;
     * createPaint then falls back to half-transparent white for the background.
     */
    private static final int COLOR_DEFAULT = -2;
    protected int mIconSize;
    protected int mRowOneHeight;
    protected SettingsValues mSettingsValues;
    protected int mBackgroundColor;
    protected int mTextColor;
    protected int mHintTextColor;
    protected Paint mBackGround;
    protected Paint mLinePaint;
    protected Resources mResources;
    /**
     * Extra height from the settings, subtracted from the measured height; updateKeyboardSetting
     * refreshes it.
     */
    protected int mPushUpHeight = 0;
    private LatinIME mLatinIME;
    private int mToolBarIconColor;
    private View mInputView;
    /**
     * Toolbar top padding in pixels, also subtracted from the measured height.
     */
    private int mToolBarExpand = 0;
    private ImageButton mBack, mClear;
    private SearchEditText mText;
    private boolean mSearchModeEnabled = false;

    public GifSearchBarView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.suggestionStripViewStyle);
    }

    public GifSearchBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mResources = getResources();
        final TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.ToolbarView, defStyle, R.style.ToolBarView);

        // For theme type 2 the background comes from keyboard_color_colors, indexed by the theme
        // id minus THEME_ID_FIRST_COLOR, so that id must fall inside the array.
        if (KeyboardThemeManager.getInstance().getThemeType() == 2) {
            mBackgroundColor = mResources.getIntArray(R.array.keyboard_color_colors)[KeyboardThemeManager.getInstance().getThemeId() - KeyboardTheme.THEME_ID_FIRST_COLOR];
        } else {
            mBackgroundColor = b.getColor(R.styleable.ToolbarView_toolbarBackgroundColor, COLOR_DEFAULT);
        }

        mTextColor = b.getColor(R.styleable.ToolbarView_toolbarTextColor, COLOR_DEFAULT);
        mHintTextColor = b.getColor(R.styleable.ToolbarView_toolbarHintTextColor, COLOR_DEFAULT);
        // Recycled only after all three colors have been read.
        b.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Settings are read first and dimensions before any layout; initButton must run before
        // initTextSearch because the text watcher shows and hides mClear.
        initKeyboardSetting();
        createPaint();
        initDimen();
        initButton();
        initTextSearch();
    }

    private void initTextSearch() {
        mText = findViewById(R.id.gif_search_text);
        mText.setOnSelectionChanged(this);

        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows only while the field holds text, and this also fires for
                // setText calls from code.
                if (charSequence.length() == 0)
                    mClear.setVisibility(GONE);
                else
                    mClear.setVisibility(VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initButton() {
        mBack = findViewById(R.id.gif_search_back_btn);
        mBack.setOnClickListener(this);
        // The filter takes mToolBarIconColor as it stands when inflation finishes;
        // setToolBarIconColor does not recolor buttons that are already set up.
        mBack.setColorFilter(mToolBarIconColor);

        mClear = findViewById(R.id.gif_search_clear_btn);
        mClear.setOnClickListener(this);
        mClear.setColorFilter(mToolBarIconColor);
    }

    private void initKeyboardSetting() {
        mSettingsValues = Settings.getInstance().getCurrent();
        mPushUpHeight = ResourceUtils.getPushUpHeight(mResources, mSettingsValues);
    }

    protected void createPaint() {
        mBackGround = new Paint();
        if (mBackgroundColor != COLOR_DEFAULT) {
            mBackGround.setColor(mBackgroundColor);
        } else {
            mBackGround.setColor(Color.argb(127, 255, 255, 255));
        }

        mLinePaint = new Paint();
        mLinePaint.setColor(Color.rgb(179, 179, 179));
        mLinePaint.setStrokeWidth(LINE_DIVIDER_WIDTH);
    }

    public void updateKeyboardSetting(SettingsValues value) {
        mSettingsValues = value;
        mPushUpHeight = ResourceUtils.getPushUpHeight(mResources, mSettingsValues);
    }

    public void setInputView(View inputView) {
        mInputView = inputView;
    }

    protected void initDimen() {
        mRowOneHeight = (int) mResources.getDimension(R.dimen.config_suggestions_strip_height);
        // An icon slot is the icon size plus padding on both sides, for example 24 + 2 times 8 =
        // 40 pixels.
        mIconSize = (int) ((int) mResources.getDimension(R.dimen.top_line_toolbar_icon_size) + (2 * mResources.getDimension(R.dimen.row_one_tool_bar_padding)));
        mToolBarExpand = (int) mResources.getDimension(R.dimen.toolbar_keyboard_padding_top);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        final int w = getMeasuredWidth() - getPaddingRight();
        final int h = getMeasuredHeight() - getPaddingBottom();
        int left = getPaddingLeft();
        // Children sit in one row mRowOneHeight tall at the bottom of the view, running from top
        // down to h.
        int top = h - mRowOneHeight;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // The loop stops at the first GONE child, so no child after it is laid out in this
            // pass.
            if (child.getVisibility() == GONE)
                return;

            // Children are placed by index: 0 goes in the left icon slot, 1 fills the middle and 2
            // takes the right icon slot; no further child is placed. With w 1080 and mIconSize 40,
            // the middle runs from 200 to 1016 and the right slot from 1016 to 1056.
            if (i == 0) {
                int start = left + 24;
                child.layout(start, top, mIconSize + 24, h);
            } else if (i == 1) {
                int start = left + 200;
                int dx = w - mIconSize - 24;

                // The middle child is measured exactly to its slot here, because onMeasure never
                // measures children.
                child.measure(MeasureSpec.makeMeasureSpec(dx - start, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mRowOneHeight, MeasureSpec.EXACTLY));

                int dyChildHeight = child.getMeasuredHeight();
                // Centers the child vertically in the row; after an exact height measure the
                // offset is normally zero.
                int dyStart = top + (mRowOneHeight - dyChildHeight) / 2;
                child.layout(start, dyStart, dx, h);
            } else if (i == 2) {
                int start = w - mIconSize - 24;
                child.layout(start, top, w - 24, h);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = ResourceUtils.getDefaultKeyboardWidth(mResources) + getPaddingLeft() + getPaddingRight();
        int iHeightKeyBoard = ResourceUtils.getKeyboardHeight(mResources, Settings.getInstance().getCurrent());
        int h = iHeightKeyBoard + getPaddingTop() + getPaddingBottom();

        // The height is what remains of the input view after the keyboard, the toolbar padding and
        // the push-up, for example 1200 - 700 - 20 - 0 = 480. The parent's specs are ignored, and
        // mInputView must be set before the first measure.
        setMeasuredDimension(width, mInputView.getHeight() - h - mToolBarExpand - mPushUpHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getMeasuredWidth() - getPaddingRight();
        int paddingBottom = getMeasuredHeight() - getPaddingBottom();
        int paddingTop = paddingBottom - mRowOneHeight;
        canvas.save();
        // Paints the background only behind the bottom row, then draws a divider along its top
        // edge and another one line-width above its bottom edge.
        canvas.drawRect(paddingLeft, paddingTop, paddingRight, paddingBottom, mBackGround);
        canvas.drawLine(paddingLeft, paddingTop, paddingRight - paddingLeft, paddingTop, mLinePaint);
        canvas.drawLine(paddingLeft, paddingTop + mRowOneHeight - LINE_DIVIDER_WIDTH, paddingRight - paddingLeft, paddingTop + mRowOneHeight - LINE_DIVIDER_WIDTH, mLinePaint);
        canvas.restore();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public int getHeightOfGifSearchView() {
        // Reports only the row height, not the full measured height, and zero while the bar is
        // hidden.
        if (isVisible())
            return mRowOneHeight;
        return 0;
    }

    public void setSearchMode(boolean status) {
        mSearchModeEnabled = status;
        if (mSearchModeEnabled) {
            setVisibility(VISIBLE);

            mText.setTextColor(mTextColor);
            mText.setHintTextColor(mHintTextColor);
            mText.requestFocus();

            // The connection is built from a fresh EditorInfo, and LatinIME uses it to send
            // keystrokes into the search field.
            InputConnection conn = mText.onCreateInputConnection(new EditorInfo());
            mLatinIME.setSearchInputConnection(conn);

            // Emptying the field also hides the clear button through the text watcher.
            mText.setText("");
            KeyboardSwitcher.getInstance().setAlphabetKeyboard(true);
        } else {
            setVisibility(GONE);
            // LatinIME is handed null, so it no longer holds the field's connection.
            mLatinIME.setSearchInputConnection(null);
        }
    }

    public void setLatinIME(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gif_search_back_btn:
                AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, v);
                // Back leaves search mode directly instead of through setSearchMode, and it
                // switches to the GIF keyboard rather than the alphabet one.
                mSearchModeEnabled = false;
                mText.setText("");

                setVisibility(GONE);
                KeyboardSwitcher.getInstance().setGifKeyboard(true);
                mLatinIME.toggleToolBarAndSuggestionBar(false, true);
                break;
            case R.id.gif_search_clear_btn:
                AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, v);
                mText.setText("");
                // LatinIME is told the search input has ended once the field is empty.
                mLatinIME.finishInputSearch();
                mClear.setVisibility(GONE);
                break;
        }
    }

    public boolean isGifSearchMode() {
        return mSearchModeEnabled;
    }

    public void setToolBarIconColor(int color) {
        mToolBarIconColor = color;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Selection changes in the field are forwarded so LatinIME can follow the cursor in search
        // mode.
        mLatinIME.updateSelectionOnSearchMode(selStart, selEnd);
    }
}
