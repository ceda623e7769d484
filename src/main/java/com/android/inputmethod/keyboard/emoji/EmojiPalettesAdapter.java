package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.android.inputmethod.latin.settings.Settings;
import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Pages of the emoji palette: page 0 is recents, then one page per category of
 * R.array.emoji_categories. The recents page is built once, up front, so that its adapter is in
 * mRecentAdapter before any emoji is tapped or the search bar opens; the other pages are built
 * when the pager asks for them.
 */
public class EmojiPalettesAdapter extends PagerAdapter {
    private static final String TAG = EmojiPalettesAdapter.class.getSimpleName();
    private static final String RECENTS_SEPARATOR = "#";

    /**
     * Adapter of the recents page. Emoji sent from any page or from the search bar are moved to
     * the front of its list.
     */
    static EmojiRecyclerAdapter mRecentAdapter;

    private final Context mContext;
    private final EmojiItemClickListener mListener;
    private final SharedPreferences mPrefs;
    private final ArrayList<ArrayList<String>> mCategories = new ArrayList<>();
    private final EmojiKeyboardRecyclerView mRecentView;

    public EmojiPalettesAdapter(ViewGroup pager, EmojiItemClickListener listener) {
        mContext = pager.getContext();
        mListener = listener;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        final TypedArray categories = mContext.getResources().obtainTypedArray(R.array.emoji_categories);
        for (int i = 0; i < categories.length(); i++) {
            final String[] specs = mContext.getResources().getStringArray(categories.getResourceId(i, 0));
            mCategories.add(new ArrayList<>(Arrays.asList(specs)));
        }
        categories.recycle();

        final ArrayList<String> recents = new ArrayList<>();
        final String recentKeys = Settings.readEmojiRecentKeys(mPrefs);
        if (!"".equals(recentKeys)) {
            recents.addAll(Arrays.asList(recentKeys.split(RECENTS_SEPARATOR)));
        }
        mRecentView = inflatePage(pager);
        mRecentAdapter = mRecentView.setListDetailCategory(0, recents);
    }

    private EmojiKeyboardRecyclerView inflatePage(ViewGroup container) {
        final EmojiKeyboardRecyclerView page = (EmojiKeyboardRecyclerView) LayoutInflater
                .from(mContext).inflate(R.layout.emoji_keyboard_page, container, false);
        page.init(mListener);
        return page;
    }

    /**
     * Shows the recents as they are now: the lists are changed in place by the taps, so the page
     * is redrawn and its "none" text toggled.
     */
    public void updateRecents() {
        mRecentView.updateView();
        mRecentAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the recents, "#"-joined, where the next start reads them.
     */
    public void saveRecents() {
        Settings.writeEmojiRecentKeys(mPrefs,
                TextUtils.join(RECENTS_SEPARATOR, mRecentAdapter.getLstEmoji()));
    }

    public boolean hasRecents() {
        return mRecentAdapter.getItemCount() > 0;
    }

    @Override
    public int getCount() {
        return mCategories.size() + 1;
    }

    /**
     * A category's first emoji, shown on its tab; null for recents, whose tab is an icon.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return null;
        }
        return CodesArrayParser.parseLabel(mCategories.get(position - 1).get(0));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final EmojiKeyboardRecyclerView page;
        if (position == 0) {
            page = mRecentView;
        } else {
            page = inflatePage(container);
            page.setListDetailCategory(position, mCategories.get(position - 1));
        }
        container.addView(page);
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        } else {
            Log.w(TAG, "Warning!!! Emoji palette may be leaking. " + object);
        }
    }
}
