/*
 * Derives the pixel heights of the image keyboard parts from the current keyboard height and
 * default width, computed once in the constructor and then only read through fields and getters.
 * The action bar gets one row's share of a four-row keyboard. The recycler gets what is left after
 * the action bar and the page-id strip. The image keyboard height is one pixel less than the
 * recycler's.
 */
package com.android.inputmethod.keyboard.image;

import android.content.res.Resources;

import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

public class ImageSendLayoutParams {
    /** Height of the image keyboard */
    public final int mImageKeyboardHeight;
    public final int mRecyclerHeight;
    private final int mRecyclerBottomMargin;
    private final int mEmojiCategoryPageIdViewHeight;
    /** Height of the image action bar */
    public final int mImageActionBarHeight;
    public final int mKeyVerticalGap ;
    private final int mKeyHorizontalGap;
    private final int mBottomPadding;
    private final int mTopPadding;

    /** Rows of the alphabet keyboard; the action bar takes the height of one. */
    private static final int DEFAULT_KEYBOARD_ROWS = 4;
    public int getmRecyclerHeight() {
        return mRecyclerHeight;
    }

    public int getmRecyclerBottomMargin() {
        return mRecyclerBottomMargin;
    }

    public int getmImageKeyboardHeight() {
        return mImageKeyboardHeight;
    }

    public int getmEmojiCategoryPageIdViewHeight() {
        return mEmojiCategoryPageIdViewHeight;
    }

    public int getmImageActionBarHeight() {
        return mImageActionBarHeight;
    }

    public int getmKeyVerticalGap() {
        return mKeyVerticalGap;
    }

    public int getmKeyHorizontalGap() {
        return mKeyHorizontalGap;
    }

    public int getmBottomPadding() {
        return mBottomPadding;
    }

    public int getmTopPadding() {
        return mTopPadding;
    }

    public static int getDefaultKeyboardRows() {
        return DEFAULT_KEYBOARD_ROWS;
    }

    public ImageSendLayoutParams(final Resources res) {
        final SettingsValues currentSettingsValues = Settings.getInstance().getCurrent();
        final int keyboardHeight = ResourceUtils.getKeyboardHeight(res, currentSettingsValues);
        final int defaultKeyboardWidth = ResourceUtils.getDefaultKeyboardWidth(res);
        // getFraction scales each configured fraction by the base size, so a fraction of 0.05 with
        // a 600 px keyboard gives a 30 px gap. The horizontal gap scales by the default keyboard
        // width instead, and each cast truncates toward zero.
        mKeyVerticalGap = (int)res.getFraction(R.fraction.config_key_vertical_gap_holo,
                keyboardHeight, keyboardHeight);
        mBottomPadding = (int)res.getFraction(R.fraction.config_keyboard_bottom_padding_holo,
                keyboardHeight, keyboardHeight);
        mTopPadding = (int)res.getFraction(R.fraction.config_keyboard_top_padding_holo,
                keyboardHeight, keyboardHeight);
        mKeyHorizontalGap = (int)res.getFraction(R.fraction.config_key_horizontal_gap_holo,
                defaultKeyboardWidth, defaultKeyboardWidth);
        mEmojiCategoryPageIdViewHeight = (int)res.getDimension(R.dimen.config_emoji_category_page_id_height);

        final int baseRows = DEFAULT_KEYBOARD_ROWS;
        // This is the height of one row out of baseRows. For example, with height 600, top 12,
        // bottom 8 and gap 16: (600-8-12+16)/4 = 149, then 149 - (16-8)/2 = 145.
        mImageActionBarHeight = (keyboardHeight - mBottomPadding - mTopPadding + mKeyVerticalGap) / baseRows - (mKeyVerticalGap - mBottomPadding) / 2;
        // With the 600 px height and 145 px action bar from the example above and a 20 px page-id
        // strip, the recycler gets 600 - 145 - 20 = 435 px.
        mRecyclerHeight = keyboardHeight - mImageActionBarHeight - mEmojiCategoryPageIdViewHeight;
        mRecyclerBottomMargin = 0;
        // With the zero bottom margin this is the recycler height minus one, which is 434 px in
        // the same example.
        mImageKeyboardHeight = mRecyclerHeight - mRecyclerBottomMargin - 1;
    }
}
