/*
 * Builds the ordered list of sticker categories that the sticker keyboard shows as tabs. The
 * preloaded categories come first, taken from fixed names and icon attributes; on a low model only
 * the first two are used. After them comes one category for each new subdirectory of the store
 * folder. Every category's id is the list size at the moment it is added, so ids match list
 * positions. Tabs are looked up by position or by name, and the current category id starts at
 * STORE.
 */
package com.android.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.common.ConfigUtils;
import com.android.inputmethod.latin.settings.Settings;
import com.vinsmart.vboard.R;

import java.io.File;
import java.util.ArrayList;

public class StickerCategory {
    private final String TAG = "StickerCategory";

    private final Context mContext;
    private final Resources mRes;

    public static final int ID_RECENTS = 0;

    public static final int STORE = 1;

    /**
     * Index i here and in sCategoryTabIconAttr belong to the same category, so both arrays must
     * keep the same order and length.
     */
    private static final String[] sCategoryName = {
            "recents",
            "vinid",
            "cricket",
            "bear",
            "duck",
            "penguin",
            "rabbit",
    };


    // Keyboard attribute indices of the tab icons, in the order of sCategoryName
    private final int[] sCategoryTabIconAttr = {
            R.styleable.StickerKeyboardView_stickerRecentsIcon,
            R.styleable.StickerKeyboardView_stickerVinidIcon,
            R.styleable.StickerKeyboardView_stickerCricketIcon,
            R.styleable.StickerKeyboardView_stickerBearIcon,
            R.styleable.StickerKeyboardView_stickerDuckIcon,
            R.styleable.StickerKeyboardView_stickerPenguinIcon,
            R.styleable.StickerKeyboardView_stickerRabbitIcon,
    };

    private int mCurrentCategoryId;

    private ArrayList<CategoryItem> mCategoryList = new ArrayList<>();

    public StickerCategory(final Context context, final Resources res, final TypedArray keyboardAttrs) {
        mContext = context;
        mRes = res;

        int nPreCategory = sCategoryName.length;

        // cho máy yếu chỉ hiển thị cat recents với store
        if (ConfigUtils.isLowModel()) {
            nPreCategory = 2;
        }

        for (int i = 0; i < nPreCategory; i++) {
            // A missing icon attribute yields 0.
            final int iconId = keyboardAttrs.getResourceId(sCategoryTabIconAttr[i], 0);
            mCategoryList.add(new CategoryItem(i, sCategoryName[i], iconId, true));
        }

        // Store categories are appended after the preloads, so their ids continue from
        // nPreCategory.
        getStickerFromStore("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/sticker/");

        mCurrentCategoryId = STORE;
    }

    /**
     * Each subdirectory whose name is not already listed becomes a non-preload category with icon
     * -1. A name that matches a preload is skipped, so adding the store twice does not duplicate
     * entries. The folder's last-modified time is saved only when the path is a directory.
     */
    public void getStickerFromStore(String storePath) {
        File root = new File(storePath);
        if (root.isDirectory()) {
            String[] listSticker = root.list();
            for (int i = 0; i < listSticker.length; i++) {
                // The child path is built by plain concatenation, so storePath must end with a
                // separator.
                File dirItem = new File(storePath + listSticker[i]);
                if (dirItem.isDirectory() && !isAdded(dirItem.getName())) {
                    mCategoryList.add(new CategoryItem(mCategoryList.size(), dirItem.getName(), -1, false));
                }
            }

            Settings.writeLastModifiedStickerStore(PreferenceManager.getDefaultSharedPreferences(mContext), root.lastModified());
        }
    }

    // check cat is data preload exist in List store
    private boolean isAdded(String catName) {
        for (CategoryItem item : mCategoryList) {
            if (item.name.equals(catName))
                return true;
        }
        return false;
    }

    public void setCurrentCategoryId(final int categoryId) {
        mCurrentCategoryId = categoryId;
    }

    public int getCurrentCategoryId() {
        return mCurrentCategoryId;
    }

    /**
     * Counts preloaded and store categories together.
     */
    public int getShownCategories() { return mCategoryList.size(); }

    public CategoryItem getCategoryItem(final int pos) {
        return mCategoryList.get(pos);
    }

    public String getCategoryName(final int pos) {
        return mCategoryList.get(pos).name;
    }

    public int getCategoryTabIcon(final int pos) {
        return mCategoryList.get(pos).icon;
    }

    /**
     * An unknown name returns 0, the same value as ID_RECENTS.
     */
    public int getCategoryId(final String catName) {
        for (CategoryItem item : mCategoryList) {
            if (item.name.equals(catName)) {
                return item.id;
            }
        }

        return 0;
    }

    /**
     * Returns false both for preloaded categories and for names not found.
     */
    public boolean isStoreSticker(final String catName) {
        for (CategoryItem item : mCategoryList) {
            if (item.name.equals(catName)) {
                return !item.isPreload;
            }
        }
        return false;
    }

    /**
     * Position 0 gets the recents description, and every other position shares one description.
     */
    public String getAccessibilityDescription(final int pos) {
        if (pos == 0) {
            // Spoken description for first category.
            return mRes.getString(R.string.spoken_descrption_emoji_category_recents);
        }
        return mRes.getString(R.string.spoken_descrption_emoji_category_eight_smiley_people);
    }

    /**
     * One tab entry: id equals its list position, and store entries have icon -1 and isPreload
     * false.
     */
    class CategoryItem {
        int id;
        String name;
        int icon;
        boolean isPreload;

        public CategoryItem(int id, String catName, int icon, boolean isPreLoad) {
            this.id = id;
            this.name = catName;
            this.icon = icon;
            this.isPreload = isPreLoad;
        }
    }
}
