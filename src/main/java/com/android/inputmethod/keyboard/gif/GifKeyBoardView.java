/*
 * Shows a GIF panel in the keyboard: a row of category tabs plus a recent icon, above a staggered
 * grid of GIFs. Inflation sets up the grid, creates the local GIF folders and sizes the grid.
 * startGifKeyboardView then builds the tab row once and fills the grid, either from saved .gif
 * files on the device or from a remote search. Searches run through DownloadCategoriesDetail,
 * which reports back via setListDetailCategory; mAwaitedPosition ties each result to the tab last
 * asked for, so late results are dropped. setLatinIME must be called before startGifKeyboardView,
 * because the adapter and the alphabet button use that instance.
 */
package com.android.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.inputmethod.keyboard.AbsToolBarContentView;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Comparator;

public final class GifKeyBoardView extends AbsToolBarContentView {

    private static final String TAG = "GifKeyBoardView";
    /**
     * Value sent as the limit parameter of each search, so at most this many results are requested
     * per category.
     */
    private static final int MAX_GIF_CATEGORY = 20;
    /**
     * Cap on the saved GIFs that are listed; sortData deletes the files of any beyond the newest
     * this many.
     */
    private static final int MAX_ITEMS_CACHE = 20;

    private Context mContext;

    /**
     * Theme values read once in the constructor and applied as the views are set up.
     */
    private int mCategoryBackground;
    private int mAlphabetKeyTextColor;
    private int mRecentIcon;
    private int mTabBarButton;
    private int mBackgroundColor;
    private final int mCategoryBackgroundRipple;

    /**
     * List shown for saved GIFs, rebuilt on each loadGifFromDevice; search results go to the
     * adapter directly and never enter it.
     */
    private ArrayList<GifItem> mLstGifData;
    private GifRecyclerAdapter mGifAdapter;
    private TextView mNotFoundText;
    private RecyclerView mRecyclerView;
    /**
     * Category tab currently shown in bold; set to the first tab when the bar is built and
     * replaced on each tab tap.
     */
    private TextView mCategorySelected;
    private ImageView mRecentItem;
    /**
     * Null until initCategoryBar runs; startGifKeyboardView relies on that to build the tab row
     * only once.
     */
    LinearLayout categoryBar;

    private LatinIME mLatinIME;
    /**
     * Height given to the grid in setParams and reused for the not-found text, so the panel keeps
     * its size.
     */
    private int mRecyclerViewHeight;
    /**
     * Position of the last search asked for; a result of any other is late and dropped. The saved
     * GIFs set it to a position no search has.
     */
    private int mAwaitedPosition;

    private SettingsValues mSettingsValues;

    /**
     * Uses the emoji palette style attribute as the default style, so the GIF panel shares that
     * theme.
     */
    public GifKeyBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public GifKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        // An absent attribute yields 0.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmojiPalettesView, defStyle, R.style.EmojiPalettesView);
        mCategoryBackground = a.getColor(R.styleable.EmojiPalettesView_categoryBackgroundColor, 0);
        mAlphabetKeyTextColor = a.getColor(R.styleable.EmojiPalettesView_emojiTextColor, 0);
        mRecentIcon = a.getResourceId(R.styleable.EmojiPalettesView_iconEmojiRecentsTab, 0);
        mTabBarButton = a.getResourceId(R.styleable.EmojiPalettesView_tabButtonBackground, 0);
        mBackgroundColor = a.getColor(R.styleable.EmojiPalettesView_emojiBackgroundColor, 0);
        mCategoryBackgroundRipple = a.getResourceId(R.styleable.EmojiPalettesView_categoryBackground, 0);
        a.recycle();
    }


    /**
     * initRecyclerView must run before setParams and before anything else that touches
     * mRecyclerView or mNotFoundText. checkGifFolder creates the folders that later listings
     * read.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSettingsValues = Settings.getInstance().getCurrent();
        initFunctionKeys();
        initRecyclerView();
        checkGifFolder();
        setParams();
    }

    private void checkGifFolder() {
        // mkdirs return values are ignored; if a folder is still absent, listFiles later yields
        // null and the not-found text is shown.
        String dir = "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif_temp/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        dir = "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif/";
        file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private void downloadDetail(String link, int position) {
        // Each request gets its own downloader carrying the tab position, which comes back with
        // the result to setListDetailCategory.
        DownloadCategoriesDetail downloadCategoriesDetail = new DownloadCategoriesDetail(this, position);
        downloadCategoriesDetail.execute(link);
    }

    private void initRecyclerView() {
        mLstGifData = new ArrayList<>();
        mGifAdapter = new GifRecyclerAdapter(mContext);
        mRecyclerView = findViewById(R.id.gif_recycler_view);
        mNotFoundText = findViewById(R.id.text_none);
        mNotFoundText.setTextColor(mAlphabetKeyTextColor);
        // The column count comes from resources; the adapter is given the default keyboard width
        // and that count to size its items.
        int column = mContext.getResources().getInteger(R.integer.config_gif_keyboard_column_number);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL));
        int width = ResourceUtils.getDefaultKeyboardWidth(getResources());
        mGifAdapter.setItemWidth(width, column);
        mRecyclerView.setBackgroundColor(mBackgroundColor);
        mRecyclerView.setAdapter(mGifAdapter);
    }

    private void setParams() {
        int kh = ResourceUtils.getKeyboardHeight(getResources(), Settings.getInstance().getCurrent());

        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Grid height is the keyboard height minus the category bar, e.g. 800 px minus a 120 px
        // bar leaves 680 px; recomputed on each start because the keyboard height follows the
        // current settings.
        mRecyclerViewHeight = kh - (int) getResources().getDimension(R.dimen.keyboard_category_height);
        recyclerParams.height = mRecyclerViewHeight;
        mRecyclerView.setLayoutParams(recyclerParams);
    }


    private void initFunctionKeys() {
        final TextView alphaButton = findViewById(R.id.gif_alphabet);
        alphaButton.setTextColor(mAlphabetKeyTextColor);
        setTypefaceAndSize(alphaButton, Typeface.NORMAL, 16);
        alphaButton.setBackgroundResource(mCategoryBackgroundRipple);
        alphaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click needs mLatinIME, which stays null until setLatinIME runs.
                AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, view);
                // Switch back to the alphabet keyboard
                mLatinIME.onCodeInput(Constants.CODE_GIF, -1, -1, false);
            }
        });
    }

    private void initCategoryBar() {
        categoryBar = findViewById(R.id.gif_category_detail);
        // One params object is shared by the recent icon and every tab: full bar height, content
        // width and a 40 px gap on the right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT); // (Width, Height)
        params.rightMargin = 40;
        // The recent icon is added first, so it sits before all category tabs.
        categoryBar.addView(addRecentItem(params));
        String[] categories = getResources().getStringArray(R.array.gif_search_key_array);
        ImageView imageView = findViewById(R.id.divider_1st);
        imageView.setBackgroundColor(mCategoryBackground);
        for (int index = 0; index < categories.length; index++) {
            String key = categories[index];
            TextView textView = new TextView(mContext);
            textView.setText(key);
            textView.setClickable(true);
            // The tag holds the tab's index in the array; it becomes the search position that
            // setListDetailCategory checks results against.
            textView.setTag(index);
            setTypefaceAndSize(textView, Typeface.NORMAL, 15);
            textView.setPadding(15, 15, 15, 15);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(mTabBarButton);
            textView.setTextColor(mAlphabetKeyTextColor);
            textView.setHapticFeedbackEnabled(true);
            textView.setSoundEffectsEnabled(false);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unbold the previous tab before bolding the tapped one, and clear the recent
                    // icon, so only one selection is marked.
                    setTypefaceAndSize(mCategorySelected, Typeface.NORMAL, 15);
                    TextView tv = (TextView) view;
                    setTypefaceAndSize(tv, Typeface.BOLD, 16);
                    mCategorySelected = tv;
                    mRecentItem.setSelected(false);
                    AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, view);
                    String name = tv.getText().toString();
                    loadGifFromGiphy(name, (int) view.getTag());
                }
            });

            // Only the first tab is kept here, giving startGifKeyboardView a default search when
            // no GIFs are saved.
            if (mCategorySelected == null) {
                mCategorySelected = textView;
            }
            categoryBar.addView(textView);
        }
        LinearLayout gifCategoryBar = findViewById(R.id.gif_category_bar);
        gifCategoryBar.setBackgroundColor(mCategoryBackground);
    }

    private ImageView addRecentItem(LinearLayout.LayoutParams params) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent, so the layout params are set explicitly below.
        mRecentItem = (ImageView) inflater.inflate(R.layout.emoji_keyboard_tab_icon, null);
        mRecentItem.setImageResource(mRecentIcon);
        mRecentItem.setScaleType(ImageView.ScaleType.CENTER);
        mRecentItem.setBackgroundResource(mCategoryBackgroundRipple);
        mRecentItem.setLayoutParams(params);
        mRecentItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, view);
                // Marks the recent icon and unbolds the tab before listing saved GIFs; the listing
                // may find none and show the not-found text.
                view.setSelected(true);
                setTypefaceAndSize(mCategorySelected, Typeface.NORMAL, 15);
                String dir = "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif/";
                File file = new File(dir);
                loadGifFromDevice(file);
            }
        });
        return mRecentItem;
    }

    private void setTypefaceAndSize(TextView textView, int style, int size) {
        textView.setTypeface(null, style);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * With refresh false this only makes sure the bar exists, resizes the grid and hands mLatinIME
     * to the adapter, leaving the current content. With refresh true, saved GIFs are preferred; if
     * the folder is missing or empty, the remembered tab is bolded and searched.
     */
    public void startGifKeyboardView(boolean refresh) {
        if (categoryBar == null) {
            initCategoryBar();
        }
        setParams();
        mGifAdapter.setLatinIME(mLatinIME);
        if (refresh) {
            String dir = "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif/";
            File file = new File(dir);
            if (file.exists() && file.list().length > 0) {
                loadGifFromDevice(file);
            } else {
                updateVisibility(false);
                mRecentItem.setSelected(false);
                setTypefaceAndSize(mCategorySelected, Typeface.BOLD, 16);
                String name = mCategorySelected.getText().toString();
                loadGifFromGiphy(name, (int) mCategorySelected.getTag());
            }
        }
    }

    public void loadGifFromDevice(File file) {
        // Integer.MIN_VALUE matches no tab index, so a search still under way is dropped when it
        // returns instead of replacing the saved list.
        mAwaitedPosition = Integer.MIN_VALUE;
        mLstGifData.clear();
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".gif");
            }
        });

        // listFiles gives null when the folder can't be listed; both that and an empty array lead
        // to the not-found text.
        if (files != null && files.length > 0) {
            mRecentItem.setSelected(true);
            if (mCategorySelected != null) {
                setTypefaceAndSize(mCategorySelected, Typeface.NORMAL, 15);
            }

            for (File value : files) {
                String name = value.getName();
                // Only the header is decoded, to get the width and height for the item; trueName
                // drops the four-character extension, e.g. cat.gif becomes cat.
                BitmapFactory.Options options = getDetailFile(value.getPath());
                String trueName = name.substring(0, name.length() - 4);
                mLstGifData.add(new GifItem(trueName,"",true,"GIF",options.outWidth,options.outHeight, value.lastModified()));
            }
        } else {
            updateVisibility(true);
        }
        // Sorting precedes setData so the adapter gets the trimmed, newest-first list; checkScroll
        // returns the grid to the top for the new content.
        sortData();
        checkScroll();
        mGifAdapter.setData(mLstGifData);
    }

    private void sortData() {
        // Newest first
        mLstGifData.sort(new Comparator<GifItem>() {
            @Override
            public int compare(GifItem gifItem, GifItem t1) {
                return Long.compare(t1.getDate(),gifItem.getDate());
            }
        });

        // Drop and delete everything past the cache limit
        int trash = mLstGifData.size() - MAX_ITEMS_CACHE;
        // With 25 items trash is 5: each pass deletes the file at the path of the item at index 20
        // and removes that item, shifting the next one into index 20. With 20 or fewer items,
        // trash is zero or negative and nothing is removed.
        for (int i = 0;i<trash;i++) {
            GifItem item = mLstGifData.get(MAX_ITEMS_CACHE);
            new File(item.getPath()).delete();
            mLstGifData.remove(MAX_ITEMS_CACHE);
        }
    }

    private BitmapFactory.Options getDetailFile(String path) {
        // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
        // pixels, so the returned bitmap is not needed.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public void loadGifFromGiphy(String name, int position) {
        updateVisibility(false);
        // The query carries the language of the current input subtype, the URL-encoded tab text
        // and MAX_GIF_CATEGORY as the limit, appended to the base URL from settings.
        String locale = RichInputMethodManager.getInstance().getCurrentSubtypeLocale().getLanguage();
        String link = Settings.getInstance().getCurrent().mGiphyBaseUrl + "v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&rating=G" + "&lang=" +locale+"&q=" + Uri.encode(name) + "&limit=" + MAX_GIF_CATEGORY;
        // Set before the download starts, so the result for this tab is the only one
        // setListDetailCategory accepts.
        mAwaitedPosition = position;
        downloadDetail(link, position);
    }

    private void updateVisibility(boolean notFound) {
        if (notFound) {
            // The text takes the grid's height so the panel does not shrink while the grid is
            // hidden.
            mNotFoundText.setHeight(mRecyclerViewHeight);
            mNotFoundText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNotFoundText.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Result of a category download. A late one, of a search no longer shown, is dropped.
     * Otherwise it shows a toast on error or an empty result, but the adapter is updated in every
     * case.
     */
    public void setListDetailCategory(int position, ArrayList<GifItem> data, boolean error) {
        // E.g. tapping tab 2 then tab 5 leaves 5 awaited; when the result for tab 2 arrives, it is
        // ignored.
        if (position != mAwaitedPosition) {
            return;
        }
        if (error) {
            mLatinIME.showToast(mContext, getResources().getString(R.string.gif_load_fail));
        } else if (data.size() == 0) {
            mLatinIME.showToast(mContext, getResources().getString(R.string.gif_load_null));
        }
        checkScroll();
        mGifAdapter.setData(data);
    }

    private void checkScroll() {
        // Only scrolls when the grid is not already at the top; jumping to the first item and then
        // scrolling by the most negative amount pins it to the very top.
        if (mRecyclerView.computeVerticalScrollOffset() > 0) {
            mRecyclerView.scrollToPosition(0);
            mRecyclerView.scrollBy(0, Integer.MIN_VALUE);
        }
    }

    /**
     * Unbolds the remembered tab without forgetting it, so a later refresh can still search it.
     */
    public void clearSelected() {
        if (mCategorySelected != null) {
            setTypefaceAndSize(mCategorySelected, Typeface.NORMAL, 15);
        }
    }

    public void setLatinIME(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    /**
     * isVisible checks this view's own flag only, while isViewShown also requires every ancestor
     * to be visible.
     */
    @Override
    public void gone() {
        setVisibility(View.GONE);
    }

    @Override
    public void visible() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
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
    public boolean canShowToolBar() { return false; }

    @Override
    public String getKey() {
        return TAG;
    }
}
