/*
 * Supplies three theme pages to a view pager and tracks which of them are alive. Each page built
 * in getItem is registered with a shared FragmentObserver and removed in destroyItem, so
 * updateFragments reaches only live pages. Because getItemPosition always returns POSITION_NONE, a
 * data-set change makes the pager destroy and rebuild every page, and the rebuilt pages register
 * again.
 */
package com.android.inputmethod.latin.settings.theme;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.android.inputmethod.latin.settings.theme.color.ColorThemeFragment;
import com.android.inputmethod.latin.settings.theme.listener.OnScrollListener;
import com.android.inputmethod.latin.settings.theme.listener.OnThemeSelected;
import com.android.inputmethod.latin.settings.theme.mine.MineThemeFragment;
import com.android.inputmethod.latin.settings.theme.observe.FragmentObserver;
import com.android.inputmethod.latin.settings.theme.v_theme.DefaultThemeFragment;

import java.util.Observable;
import java.util.Observer;

public class ThemePagerAdapter extends FragmentStatePagerAdapter {
    private Observable mObservers;
    private OnThemeSelected mCallback;
    private OnScrollListener mOnScrollListener;

    public ThemePagerAdapter(FragmentManager fm) {
        super(fm);
        // One observable per adapter, shared by all pages.
        mObservers = new FragmentObserver();
    }

    /**
     * Listeners are read when a page is created, so setThemeSelectedListener and
     * setOnScrollListener must be called before pages are instantiated.
     */
    @Override
    public Fragment getItem(int i) {
        // Page 0 is MineThemeFragment, 1 is ColorThemeFragment and 2 is DefaultThemeFragment; only
        // the first two get the scroll listener. Any other index yields null, which getCount of 3
        // keeps from being requested.
        switch (i) {
            case 0:
                MineThemeFragment mineThemeFragment = new MineThemeFragment(mCallback);
                mineThemeFragment.setOnScrollListener(mOnScrollListener);
                // Each page is registered as an Observer, which the cast in destroyItem relies on.
                mObservers.addObserver(mineThemeFragment);
                return mineThemeFragment;
            case 1:
                ColorThemeFragment colorThemeFragment = new ColorThemeFragment(mCallback);
                colorThemeFragment.setOnScrollListener(mOnScrollListener);
                mObservers.addObserver(colorThemeFragment);
                return colorThemeFragment;
            case 2:
                DefaultThemeFragment defaultThemeFragment = new DefaultThemeFragment(mCallback);
                mObservers.addObserver(defaultThemeFragment);
                return defaultThemeFragment;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A dropped page stops being notified; its new instance registers in getItem.
        mObservers.deleteObserver((Observer) object);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so notifyDataSetChanged rebuilds them all with the
        // current listeners.
        return POSITION_NONE;
    }

    public void updateFragments() {
        // Forwards to the shared FragmentObserver, whose registered observers are exactly the
        // pages created and not yet destroyed.
        mObservers.notifyObservers();
    }

    public void setThemeSelectedListener(OnThemeSelected callback) {
        mCallback = callback;
    }

    public void setOnScrollListener(OnScrollListener callback) {
        mOnScrollListener = callback;
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem.
        return 3;
    }
}
