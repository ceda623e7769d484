/*
 * Shows the device's images in a grid inside the keyboard, with a tab bar of folder names that
 * filters the grid, and commits a chosen image to the editor through LatinIME. onFinishInflate
 * creates the adapter and the grid layout, and setLatinIME must be called before the alphabet key
 * or a send button is pressed. startImageSendView then queries MediaStore, fills mLstData and
 * mLstFolder, and builds the tabs. mLstShown mirrors the list handed to the adapter, so a position
 * passed back on send indexes the right item.
 */
package com.android.inputmethod.keyboard.image;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.AbsToolBarContentView;
import com.android.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.LogUtil;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ImageSendView extends AbsToolBarContentView implements OnImageItemClickListener {
    private static final String TAG = "ImageSendView";
    private LinearLayout mImageCategory;
    private TextView mCategorySelected;
    private RecyclerView mImageRecycler;
    private ImageSendAdapter mImageAdapter;
    private List<SendImageItem> mLstData;
    /** Items currently shown by the adapter (all images or one folder) */
    private List<SendImageItem> mLstShown;
    private int mKeyboardHeight;
    private final int mColumnCount;
    private LatinIME mLatinIME;
    private Context mContext;
    private Resources mRes;
    private int mTextSize;
    private String mAll;
    private final int mCategoryBackground;
    private int mBackgroundColor;
    private int mAlphabetKeyTextColor;
    private int mTabBarButton;
    private int mCategoryHeight;
    private ArrayList<String> mLstFolder;


    public ImageSendView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public ImageSendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        mContext = context;
        mRes = mContext.getResources();
        mLstFolder = new ArrayList<>();
        mLstData = new ArrayList<>();
        // Until the first load, the shown list is the full list, which is the list the adapter is
        // created with.
        mLstShown = mLstData;
        // Colors and drawables come from the EmojiPalettesView styleable and default to 0 when the
        // theme omits them; the TypedArray is recycled once all reads are done.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EmojiPalettesView, defStyle,
                R.style.EmojiPalettesView);
        mBackgroundColor = a.getColor(R.styleable.EmojiPalettesView_categoryBackgroundColor, 0);
        mAlphabetKeyTextColor = a.getColor(R.styleable.EmojiPalettesView_emojiTextColor, 0);
        mTabBarButton = a.getResourceId(R.styleable.EmojiPalettesView_tabButtonBackground, 0);
        mCategoryBackground = a.getResourceId(R.styleable.EmojiPalettesView_categoryBackground, 0);

        mCategoryHeight = (int) mRes.getDimension(R.dimen.keyboard_category_height);
        mAll = mRes.getString(R.string.image_all);
        mTextSize = (int) mRes.getDimension(R.dimen.text_size_normal);
        mColumnCount = mRes.getInteger(R.integer.config_image_column_number);
        a.recycle();
    }

    public void setLatinIME(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mImageRecycler = findViewById(R.id.rv_images);
        mImageAdapter = new ImageSendAdapter(mContext, mLstData, this);
        // The grid has mColumnCount columns; the adapter is attached later, and only when
        // startImageSendView finds images.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, mColumnCount);
        mImageRecycler.setLayoutManager(gridLayoutManager);

    }

    public void startImageSendView(KeyVisualAttributes keyVisualAttributes) {
        final TextView tvNone = findViewById(R.id.text_none);
        mImageCategory = findViewById(R.id.img_category_detail);
        updateKeyboardHeight();
        // Re-querying here also rebuilds mLstFolder, so the tabs reflect the gallery as it is when
        // the view is started.
        mLstData = getImagesPath(mContext);
        mLstShown = mLstData;
        // This is the space left under the category bar. For example, a 600 px keyboard with a 40
        // px bar leaves 560 px, used for the grid or for the empty-state text.
        int height = mKeyboardHeight - mCategoryHeight;
        initBackground();
        if (mLstData.size() > 0) {
            mImageAdapter.setData(mLstData);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            mImageRecycler.setLayoutParams(lp);
            mImageRecycler.setAdapter(mImageAdapter);
            initCategory();
            tvNone.setVisibility(GONE);
            mImageRecycler.setVisibility(VISIBLE);
        } else {
            // With no images, the empty-state text takes the grid's height and the folder tabs are
            // cleared.
            tvNone.setHeight(height);
            tvNone.setVisibility(VISIBLE);
            tvNone.setTextColor(mAlphabetKeyTextColor);
            mImageRecycler.setVisibility(GONE);
            mImageCategory.removeAllViews();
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
    public boolean canShowToolBar() {
        // The toolbar is shown unless the hide-function-bar setting is on.
        return !Settings.getInstance().getCurrent().mHideFunctionBarEnabled;
    }

    @Override
    public boolean canShowSearchToolBar() {
        return false;
    }

    @Override
    public String getKey() {
        return TAG;
    }

    @Override
    public boolean isViewShown() {
        return this.isShown();
    }

    /**
     * Rebuilds the folder tab bar from mLstFolder, which getImagesPath must have filled first.
     */
    private void initCategory() {
        mImageCategory.removeAllViews();
        mCategorySelected = null;
        // Setup category views
        LinearLayout.LayoutParams lpCategory = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins and padding here are raw pixels, not scaled by screen density.
        lpCategory.rightMargin = 40;
        sortFolder();
        // The all-images label is inserted after sorting, so it becomes the first tab.
        mLstFolder.add(0, mAll);
        for (String category : mLstFolder) {
            final TextView tvCategory = new TextView(mContext);
            setTypefaceAndSize(tvCategory, Typeface.NORMAL, mTextSize);
            tvCategory.setText(category);
            tvCategory.setTextColor(mAlphabetKeyTextColor);
            tvCategory.setPadding(15, 0, 15, 0);
            tvCategory.setGravity(Gravity.CENTER);
            tvCategory.setLayoutParams(lpCategory);
            tvCategory.setBackgroundResource(mTabBarButton);
            tvCategory.setHapticFeedbackEnabled(true);
            tvCategory.setSoundEffectsEnabled(false);
            tvCategory.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    final TextView v = (TextView)view;
                    AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, view);
                    // The previous tab returns to normal weight and size. mCategorySelected is not
                    // null here because the first tab was selected while the bar was built.
                    setTypefaceAndSize(mCategorySelected,
                            Typeface.NORMAL,mTextSize);
                    setTypefaceAndSize(v,
                            Typeface.BOLD, mTextSize + 1);
                    mCategorySelected = v;
                    // Filtering goes by the tab's visible text, which is either a folder name or
                    // the all-images label.
                    loadImageRecycler(v.getText().toString());
                }
            });

            // Only the first tab, the all-images one, finds no selection yet, so it starts bold at
            // one pixel larger and marks the initial selection.
            if (mCategorySelected == null) {
                setTypefaceAndSize(tvCategory,
                        Typeface.BOLD, mTextSize + 1);
                mCategorySelected = tvCategory;
            }
            mImageCategory.addView(tvCategory);
            mImageCategory.setBackgroundColor(mBackgroundColor);
        }
    }

    private void sortFolder() {
        // Case-insensitive order, so "camera" sorts before "Download".
        mLstFolder.sort(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
    }

    private void initBackground() {
        final LinearLayout categoryBar = findViewById(R.id.img_category_bar);
        categoryBar.setBackgroundColor(mBackgroundColor);
        final ImageView divider = findViewById(R.id.divider_1st);
        divider.setBackgroundColor(mBackgroundColor);
        final TextView imgAlphabet = findViewById(R.id.img_alphabet);
        imgAlphabet.setBackgroundResource(mCategoryBackground);
        imgAlphabet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        imgAlphabet.setTextColor(mAlphabetKeyTextColor);
        // Sends the emoji-to-alphabet key code with no coordinates (-1, -1) through mLatinIME,
        // which must be set before the tap.
        imgAlphabet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, v);
                // Switch back to the alphabet keyboard
                mLatinIME.onCodeInput(Constants.CODE_ALPHA_FROM_EMOJI, -1,
                        -1, false /* isKeyRepeat */);
            }
        });
    }

    /**
     * Returns each image MediaStore reports, with the most recently modified first. As a side
     * effect it refills mLstFolder with distinct bucket names in first-seen order. If the query
     * returns no cursor, both the result and mLstFolder are empty.
     */
    public ArrayList<SendImageItem> getImagesPath(Context context) {
        LogUtil.i("VBOARD_PERFORMANCE", "getImagesPath: ");
        ArrayList<SendImageItem> listOfAllImages = new ArrayList<>();
        Uri uri;
        Cursor cursor;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Column order matters: getData reads by index, so indexes 0 to 7 must line up with the
        // SendImageItem constructor arguments, and index 6 is the bucket name used as the folder.
        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DESCRIPTION,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE};
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED;
        cursor = context.getContentResolver().query(uri, projection, null,
                null, orderBy + " DESC");
        mLstFolder.clear();
        if (cursor == null) {
            return listOfAllImages;
        }
        try {
            while (cursor.moveToNext()) {
                String folder = getData(cursor, 6);
                SendImageItem item = new SendImageItem(getData(cursor, 0),
                        getData(cursor, 1),
                        getData(cursor, 2),
                        getData(cursor, 3),
                        getData(cursor, 4),
                        getData(cursor, 5),
                        folder,
                        getData(cursor, 7));
                listOfAllImages.add(item);
                // contains is a linear scan that keeps only the first occurrence of each folder
                // name.
                if (!mLstFolder.contains(folder)){
                    mLstFolder.add(folder);
                }
            }
        } finally {
            // finally closes the cursor even if building an item throws.
            cursor.close();
        }

        return listOfAllImages;
    }

    /**
     * A null column value becomes the literal text "null", so items never hold null, and images
     * with no bucket name are grouped under a folder tab with that label.
     */
    private String getData(Cursor cursor, int index) {
        String value = cursor.getString(index);
        if (value == null) {
            value = "null";
        }
        return value;
    }

    @Override
    public void onSendImageItemClick(int position) {
        // position indexes mLstShown, which is the list the adapter was last given and not
        // necessarily the full list.
        String uriPath = mLstShown.get(position).getUrl();
        File file = new File(uriPath);
        // The MIME type is the one the file's own MIME type column gives.
        mLatinIME.doCommitContent(file.getName(),
                mLstShown.get(position).getMimeType(),
                file);
    }

    private void updateKeyboardHeight() {
        final SettingsValues currentSettingsValues = Settings.getInstance().getCurrent();
        // Keyboard height follows the current settings, so it is read again on every start.
        mKeyboardHeight = ResourceUtils.getKeyboardHeight(mContext.getResources(), currentSettingsValues);
    }

    private void setTypefaceAndSize(TextView tv, int typeface, int size) {
        // A null typeface with a style picks the default family in that style; the size is in
        // pixels.
        tv.setTypeface(null, typeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private void loadImageRecycler(String folder) {
        // A folder whose name equals the all-images label is treated as the all tab.
        if (folder.equals(mAll)) {
            mLstShown = mLstData;
            mImageAdapter.setData(mLstData);
        }else {
            // Filtering keeps the newest-first order of mLstData. setData resets the adapter's
            // selection, and mLstShown is updated alongside it so send positions stay in step.
            ArrayList<SendImageItem> lst = new ArrayList<>();
            for (SendImageItem i:
                 mLstData) {
                if (folder.equals(i.getFolder())){
                    lst.add(i);
                }
            }
            mLstShown = lst;
            mImageAdapter.setData(lst);
        }
    }
}
