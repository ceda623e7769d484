/*
 * Shows sticker categories as a row of icon tabs above a swipeable pager with one page per
 * category, and the tabs and pages share the current category id held by StickerCategory. The
 * constructor reads style colours and builds that category model, and onFinishInflate creates the
 * pager adapter, which setLatinIME then initialises, so setLatinIME must come after inflation.
 * startView builds the tabs on its first call, later only appends tabs for categories newly found
 * in storage, then sizes the pager and reselects the saved category. The tab and page listeners
 * each move the other, and page 0 reloads the recent stickers whenever it is selected.
 */
package com.android.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.AbsToolBarContentView;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

/**
 * Tab selection and page selection each update the other through onTabChanged and onPageSelected,
 * and both store the chosen index as the current category id.
 */
public class StickerKeyboardView extends AbsToolBarContentView implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "StickerKeyboardView";
    private TabHost mTabHost;
    private int mCategoryBackground;
    private Resources mRes;
    private int mButtonBackground;
    private int mAlphabetKeyTextColor;
    private StickerCategory mStickerCategory;
    private ViewPager mStickerPager;
    private StickerPagerAdapter mStickerPagerAdapter;
    private LatinIME mLatinIME;
    private int mDividerBackgroundColor;
    private Context mContext;
    /**
     * Pager height in pixels, which is the keyboard height minus the category bar height,
     * recomputed by setParams.
     */
    private int mRecyclerViewHeight;
    private int mCategoryHeight;


    public StickerKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.stickerViewStyle);
    }

    public StickerKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mRes = mContext.getResources();
        // Attributes come from the layout, then the defStyle theme attribute, then the
        // KeyboardView style as the fallback.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StickerKeyboardView,
                defStyle, R.style.KeyboardView);
        mDividerBackgroundColor = a.getColor(R.styleable.StickerKeyboardView_stickerDividerColor, Color.TRANSPARENT);
        mCategoryHeight = (int) mRes.getDimension(R.dimen.keyboard_category_height);

        // StickerCategory receives the TypedArray before it is recycled below, so it must not keep
        // using the array after its constructor returns.
        mStickerCategory = new StickerCategory(mContext, mRes, a);

        mCategoryBackground = a.getColor(R.styleable.StickerKeyboardView_stickerCategoryColor, Color.TRANSPARENT);
        // A missing attribute gives 0, and setBackgroundResource(0) on the alphabet key then
        // removes its background.
        mButtonBackground = a.getResourceId(R.styleable.StickerKeyboardView_stickerButtonBackground, 0);
        mAlphabetKeyTextColor = a.getColor(R.styleable.StickerKeyboardView_textColorSticker, Color.TRANSPARENT);
        a.recycle();
    }

    /**
     * Needs onFinishInflate to have run, since setParams uses the pager, and needs setLatinIME
     * when the restored tab differs from the pager's page, because onTabChanged then calls into
     * the IME.
     */
    public void startView() {
        if (mTabHost == null) {
            initTabHost();
        } else {
            updateTabHost();
        }
        setParams();
        // Restores the last category, and through onTabChanged this also moves the pager when it
        // is on a different page.
        mTabHost.setCurrentTab(mStickerCategory.getCurrentCategoryId());
    }

    private void updateTabHost() {
        // The shown-category count is taken before and after the storage scan, and only indices
        // between the two counts get new tabs. For example, 3 before and 5 after adds tabs 3 and
        // 4, so the scan's new categories must come after the existing ones.
        int startPosition = mStickerCategory.getShownCategories();
        String path = "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/sticker/";
        mStickerCategory.getStickerFromStore(path);
        int stopPosition = mStickerCategory.getShownCategories();
        for (int i = startPosition; i < stopPosition; i++) {
            addTab(mTabHost, i);
        }
        // Makes the pager ask getCount again, so pages exist for the newly added tabs.
        mStickerPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run first, because it creates the adapter that setLatinIME and startView depend on.
        initViewPager();
        final LinearLayout stickerCategoryBar = findViewById(R.id.sticker_category_bar);
        stickerCategoryBar.setBackgroundColor(mCategoryBackground);
        initFunctionKeys();
        final ImageView dividerLeft = findViewById(R.id.divider_1st);
        dividerLeft.setBackgroundColor(mDividerBackgroundColor);
    }

    // 初始化ViewPager和PagerAdapter
    private void initViewPager() {
        mStickerPagerAdapter = new StickerPagerAdapter(mStickerCategory);
        mStickerPager = findViewById(R.id.sticker_keyboard_pager);
        mStickerPager.setAdapter(mStickerPagerAdapter);
        mStickerPager.addOnPageChangeListener(this);
        mStickerPager.setOffscreenPageLimit(0);
        mStickerPager.setPersistentDrawingCache(ViewPager.PERSISTENT_NO_CACHE);
        setParams();
    }

    /**
     * Example: a keyboard height of 800 px and a category bar of 120 px give a pager height of 680
     * px. A new LayoutParams replaces the old one on each call, so rotation or a height setting
     * change is picked up by the next startView.
     */
    private void setParams(){
        final int keyboardHeight = ResourceUtils.getKeyboardHeight(this.getResources(),
                Settings.getInstance().getCurrent());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.mRecyclerViewHeight = keyboardHeight - (int)this.getResources().getDimension(
                R.dimen.keyboard_category_height);
        param.height = this.mRecyclerViewHeight;
        mStickerPager.setLayoutParams(param);
    }

    private void initTabHost() {
        mTabHost = findViewById(R.id.sticker_category_tabhost);
        // setup() is required before tabs can be added to a TabHost found with findViewById.
        mTabHost.setup();
        int end = mStickerCategory.getShownCategories();
        for (int i = 0; i < end; i++) {
            addTab(mTabHost, i);
        }
        // Registered only after the tabs exist, so selecting the first tab while adding tabs does
        // not reach onTabChanged.
        mTabHost.setOnTabChangedListener(this);
    }

    private void addTab(TabHost host, int position) {
        StickerCategory.CategoryItem item = mStickerCategory.getCategoryItem(position);
        // The tab tag is the category name, which onTabChanged turns back into an index, so two
        // categories with the same name could not be told apart there.
        TabHost.TabSpec tspec = host.newTabSpec(item.name);
        // Every tab uses the same placeholder content, because the pages are shown by the
        // ViewPager instead.
        tspec.setContent(R.id.emoji_keyboard_dummy);
        final ImageView iconView = (ImageView)LayoutInflater.from(getContext()).inflate(R.layout.sticker_keyboard_tab_icon, null);
        Drawable imgSelected;
        Drawable imgUnselected;
        StateListDrawable stateListDrawable;

        // Check custom category icon
        if (item.icon == -1) {
            // An icon of -1 marks a category whose icons are image files inside its own sticker
            // folder. The selected image covers the pressed, focused and selected states.
            stateListDrawable = new StateListDrawable();
            imgSelected = Drawable.createFromPath("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/sticker/" + item.name + "/ic_sticker_selected.png");
            imgUnselected = Drawable.createFromPath("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/sticker/" + item.name + "/ic_sticker_unselected.png");
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, imgSelected);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, imgSelected);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, imgSelected);
            // The empty state set matches every state, so it must be added last, or it would hide
            // the selected image.
            stateListDrawable.addState(new int[]{}, imgUnselected);
            iconView.setImageDrawable(stateListDrawable);
        } else {
            iconView.setImageResource(item.icon);
        }
        iconView.setContentDescription(mStickerCategory.getAccessibilityDescription(position));
        tspec.setIndicator(iconView);
        host.addTab(tspec);
    }

    private void initFunctionKeys() {
        final TextView alphabetKeyView = findViewById(R.id.sticker_alphabet);
        alphabetKeyView.setBackgroundResource(mButtonBackground);
        alphabetKeyView.setTextColor(mAlphabetKeyTextColor);
        setTypefaceAndSize(alphabetKeyView, Typeface.NORMAL, 16 /* size */);
        alphabetKeyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, v);
                // Sends the sticker key code to the IME, so setLatinIME must have been called
                // before the key can be tapped.
                mLatinIME.onCodeInput(Constants.CODE_STICKER, -1, -1, false);
            }
        });
    }

    public void setLatinIME(LatinIME latinIME) {
        mLatinIME = latinIME;
        // Creates the recent-sticker adapter inside the pager adapter, so it must be called before
        // any page is instantiated.
        mStickerPagerAdapter.init(mLatinIME, mContext);
    }

    private void setTypefaceAndSize(TextView textView, int style, int size) {
        textView.setTypeface(null, style);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void onTabChanged(String tabId) {
        int index = mStickerCategory.getCategoryId(tabId);
        mStickerCategory.setCurrentCategoryId(index);
        Log.d(TAG, "onTabChanged index="+index+", tabId = " + tabId);
        // Feedback and the pager move happen only when the index differs. This also stops the echo
        // from onPageSelected, which then finds the tab already selected.
        if (index != mStickerPager.getCurrentItem()) {
            mLatinIME.hapticAndAudioFeedback(0, 0);
            mStickerPager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mStickerCategory.setCurrentCategoryId(position);
        // Example: swiping from page 1 to page 3 selects tab 3 here. onTabChanged then sees that
        // the pager is already on 3 and does nothing more, and moveScroll brings tab 3 into view.
        if (position != mTabHost.getCurrentTab()) {
            mTabHost.setCurrentTab(position);
            moveScroll(position);
        }

        // Returning to the recent page reloads it from the cache folder, so stickers sent from
        // other pages appear in it.
        if(position == 0) {
            mStickerPagerAdapter.update();
        }
    }

    /**
     * Every tab is assumed to be one icon wide plus padding on both sides, inside a
     * HorizontalScrollView that is the TabHost's first child. If the right edge, width × (page +
     * 1), is past the visible end, it scrolls until that edge is the visible end. Otherwise, if
     * the left edge, width × page, is before scrollX, it scrolls back to it. Example: with 40 px
     * per tab, page 2 and scrollX 100, the left edge of 80 is before 100, so scrollX becomes 80.
     */
    private void moveScroll(int page) {
        HorizontalScrollView hScrollView = (HorizontalScrollView) mTabHost.getChildAt(0);
        int scrollPos = hScrollView.getScrollX();
        Resources res = mContext.getResources();
        int paddingWidth = res.getDimensionPixelSize(R.dimen.padding_sticker_item_category);
        int iconWidth = res.getDimensionPixelSize(R.dimen.common_dimen_24dp);
        int elementWidth = iconWidth + paddingWidth * 2;
        // The visible span is taken as the TabHost's width rather than the scroll view's width.
        int tabWidth = mTabHost.getWidth();
        int visibleRight = scrollPos + tabWidth;
        int checkWidth = elementWidth * (page + 1);
        if (visibleRight < checkWidth) {
            // Example: with 40 px per tab, page 9, a width of 300 and scrollX 0, the right edge of
            // 400 is past 300, so scrollX becomes 100.
            hScrollView.setScrollX(checkWidth - tabWidth);
        } else {
            checkWidth = elementWidth * page;
            if (scrollPos > checkWidth) {
                hScrollView.setScrollX(checkWidth);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
        // Checks this view's own flag only, while isViewShown also requires every ancestor to be
        // visible and the view to be attached to a window.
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
        return "StickerKeyboardView";
    }
}
