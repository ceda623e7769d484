package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.AbsToolBarContentView;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.common.StringUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.util.ArrayList;

/**
 * Emoji panel: a ViewPager of category pages (recents first) over a bar with the ABC key and one
 * tab per page. Tab index and page index are the same number. A tapped emoji is committed to the
 * editor.
 */
public class EmojiPalettesView extends AbsToolBarContentView implements EmojiItemClickListener,
        ViewPager.OnPageChangeListener {
    private static final float ALPHA_TAB_UNSELECTED = 0.5f;

    private final int mCategoryBackgroundRipple;
    private final int mCategoryBackground;
    private final int mBackgroundColor;
    private final int mRecentIcon;
    private final int mAlphabetKeyTextColor;
    private final int mTabBarButton;

    private LatinIME mLatinIME;
    private ViewPager mEmojiPager;
    private EmojiPalettesAdapter mEmojiPalettesAdapter;
    private final ArrayList<View> mTabs = new ArrayList<>();
    private boolean mStarted;

    public EmojiPalettesView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public EmojiPalettesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmojiPalettesView,
                defStyle, R.style.EmojiPalettesView);
        mCategoryBackgroundRipple = a.getResourceId(R.styleable.EmojiPalettesView_categoryBackground, 0);
        mCategoryBackground = a.getColor(R.styleable.EmojiPalettesView_categoryBackgroundColor, 0);
        mBackgroundColor = a.getColor(R.styleable.EmojiPalettesView_emojiBackgroundColor, 0);
        mRecentIcon = a.getResourceId(R.styleable.EmojiPalettesView_iconEmojiRecentsTab, 0);
        mAlphabetKeyTextColor = a.getColor(R.styleable.EmojiPalettesView_emojiTextColor, 0);
        mTabBarButton = a.getResourceId(R.styleable.EmojiPalettesView_tabButtonBackground, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmojiPager = findViewById(R.id.emoji_keyboard_pager);
        mEmojiPager.setBackgroundColor(mBackgroundColor);
        mEmojiPalettesAdapter = new EmojiPalettesAdapter(mEmojiPager, this);
        mEmojiPager.setAdapter(mEmojiPalettesAdapter);
        mEmojiPager.addOnPageChangeListener(this);
        findViewById(R.id.emoji_category_bar).setBackgroundColor(mCategoryBackground);
        initFunctionKeys();
        initCategoryTabs();
        setParams();
    }

    private void initFunctionKeys() {
        final TextView alphabetKeyView = findViewById(R.id.emoji_alphabet);
        alphabetKeyView.setBackgroundResource(mCategoryBackgroundRipple);
        alphabetKeyView.setTextColor(mAlphabetKeyTextColor);
        setTypefaceAndSize(alphabetKeyView, Typeface.NORMAL, 16);
        alphabetKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, v);
                // Back to the alphabet keyboard
                mLatinIME.onCodeInput(Constants.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
            }
        });
    }

    /**
     * The recents tab is an icon, each category tab its first emoji.
     */
    private void initCategoryTabs() {
        final LinearLayout tabBar = findViewById(R.id.emoji_category_tabs);
        final int tabWidth = getResources().getDimensionPixelSize(R.dimen.emoji_category_tab_width);
        for (int i = 0; i < mEmojiPalettesAdapter.getCount(); i++) {
            final View tab;
            if (i == 0) {
                final ImageView recentTab = new ImageView(getContext());
                recentTab.setImageResource(mRecentIcon);
                recentTab.setScaleType(ImageView.ScaleType.CENTER);
                recentTab.setContentDescription(getResources().getString(
                        R.string.spoken_descrption_emoji_category_recents));
                tab = recentTab;
            } else {
                final TextView categoryTab = new TextView(getContext());
                categoryTab.setText(mEmojiPalettesAdapter.getPageTitle(i));
                categoryTab.setGravity(Gravity.CENTER);
                categoryTab.setTextColor(mAlphabetKeyTextColor);
                setTypefaceAndSize(categoryTab, Typeface.NORMAL, 18);
                tab = categoryTab;
            }
            tab.setBackgroundResource(mTabBarButton);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, v);
                    mEmojiPager.setCurrentItem(position);
                }
            });
            tabBar.addView(tab, new LinearLayout.LayoutParams(tabWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mTabs.add(tab);
        }
    }

    /**
     * The pages take the keyboard height minus the category bar.
     */
    private void setParams() {
        final int keyboardHeight = ResourceUtils.getKeyboardHeight(getResources(),
                Settings.getInstance().getCurrent());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = keyboardHeight
                - (int) getResources().getDimension(R.dimen.keyboard_category_height);
        mEmojiPager.setLayoutParams(params);
    }

    private void setTypefaceAndSize(TextView textView, int style, int size) {
        textView.setTypeface(null, style);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * Once after inflation, before the palette is shown.
     */
    public void setLatinIME(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    /**
     * Each time the palette is shown. The first time it opens on recents, or on the first category
     * when there are none yet; later on the page last shown. The search bar may have changed the
     * recents meanwhile, so they are redrawn and stored.
     */
    public void startEmojiPalettes() {
        setParams();
        mEmojiPalettesAdapter.updateRecents();
        mEmojiPalettesAdapter.saveRecents();
        if (!mStarted) {
            mStarted = true;
            mEmojiPager.setCurrentItem(mEmojiPalettesAdapter.hasRecents() ? 0 : 1, false);
        }
        selectTab(mEmojiPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            final View tab = mTabs.get(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : ALPHA_TAB_UNSELECTED);
        }
    }

    /**
     * The tapped emoji is already first in the recents (EmojiRecyclerAdapter moved it); it is
     * committed as its output text when the code is -4, else as its code point.
     */
    @Override
    public void sendEmoji(int code, String outputText) {
        final String text;
        if (code == -4) {
            text = outputText;
        } else {
            text = StringUtils.newSingleCodePointString(code);
        }
        mLatinIME.hapticAndAudioFeedback(0, 0);
        mLatinIME.getCurrentInputConnection().commitText(text, 1);
        mEmojiPalettesAdapter.saveRecents();
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        // Recents are redrawn when their page is shown, so emoji sent from other pages show up.
        if (position == 0) {
            mEmojiPalettesAdapter.updateRecents();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Emoji sent from the search bar change the recents without telling this view: store them
        // when the keyboard goes away.
        if (visibility != VISIBLE) {
            mEmojiPalettesAdapter.saveRecents();
        }
    }

    @Override
    public void gone() {
        setVisibility(GONE);
    }

    @Override
    public void visible() {
        setVisibility(VISIBLE);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public boolean isViewShown() {
        return isShown();
    }

    @Override
    public boolean canShowSearchToolBar() {
        return true;
    }

    @Override
    public boolean canShowToolBar() {
        return false;
    }

    @Override
    public String getKey() {
        return "EmojiPalettesView";
    }
}
