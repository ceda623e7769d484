/*
 * Hosts the keyboard theme picker: a ViewPager of theme pages driven by a bottom navigation bar,
 * plus a demo keyboard that previews a picked theme before it is saved. A page reports a pick
 * through onThemeSelected. The pick is then written to static fields that the pages read, the
 * theme manager switches to it, and the demo keyboard is shown. applyNewTheme then writes the
 * theme id, image URI and key alpha to the default shared preferences. Swipes, list scrolls, back
 * presses and cancel hide the demo and reload the static selection from preferences, so the pages
 * fall back to the saved theme. The demo view's memory is freed by a delayed main-thread message.
 */
package com.android.inputmethod.latin.settings.theme;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.settings.theme.listener.OnScrollListener;
import com.android.inputmethod.latin.settings.theme.listener.OnThemeSelected;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.vinsmart.vboard.R;

import java.util.Objects;

public final class ThemeSettingsFragment extends Fragment
        implements BottomNavigationView.OnNavigationItemSelectedListener, ViewPager.OnPageChangeListener,
        OnThemeSelected, OnScrollListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        KeyboardContainerDemoTheme.Host {

    /**
     * Values for mThemeSettingStatus; within this class the status is only ever set to
     * STATE_CONTINUE, when the demo keyboard is shown.
     */
    private static final int STATE_NORMAL = 1;
    private static final int STATE_CHANGING = 2;
    private static final int STATE_CONTINUE = 3;

    /**
     * The deallocation runs 300 ms after it is posted; callers check hasPendingDeallocateMemory
     * first, so at most one such message is queued at a time.
     */
    private static final int MSG_DEALLOCATE_MEMORY = 9;
    static final long DELAY_DEALLOCATE_MEMORY_MILLIS = 300;
    /**
     * Rewritten on every layout pass of the bottom bar by onGlobalLayout; it is public static so
     * other classes can read it without a reference to this fragment.
     */
    public static int bottomNavHeight;
    private KeyboardContainerDemoTheme mKeyboardDemoView;
    private final String TAG = ThemeSettingsFragment.class.getName();
    private ViewPager mThemesPager;
    /**
     * These statics hold the pick in progress, which can differ from the saved theme until
     * resetSelectedToCurrentTheme reloads them; page fragments read mCurrentTheme to draw their
     * check marks.
     */
    public static int mCurrentTheme;
    public static String mCurrentUrlImage;
    public static int mThemeSettingStatus = STATE_NORMAL;
    private MenuItem mPrevMenuItem;
    private BottomNavigationView mBottomMenu;
    private ThemePagerAdapter mPagerAdapter;
    /**
     * Bound to the main looper, so the deallocation runs on the UI thread; the null check covers a
     * message that arrives when no demo view is held.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == MSG_DEALLOCATE_MEMORY && mKeyboardDemoView != null) {
                mKeyboardDemoView.deallocateMemory();
            }
        }
    };
    private void postDeallocateMemory() {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DEALLOCATE_MEMORY),
                DELAY_DEALLOCATE_MEMORY_MILLIS);
    }

    private boolean hasPendingDeallocateMemory() {
        return mHandler.hasMessages(MSG_DEALLOCATE_MEMORY);
    }

    public ThemeSettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the selection from the saved theme and image URI before any page is built, because
        // pages read these statics when they create their lists.
        mCurrentTheme = KeyboardTheme.getKeyboardTheme(getContext()).mThemeId;
        mCurrentUrlImage = getSharedPreferences().getString("image_background_uri", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_custom_theme, container, false);
        mBottomMenu = view.findViewById(R.id.bnv_theme);
        mThemesPager = view.findViewById(R.id.vp_themes);
        // Records the bar height on each layout; the listener is removed again in onDestroyView.
        mBottomMenu.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // A null tint list keeps the menu icons in their own colors instead of the bar's tint.
        mBottomMenu.setItemIconTintList(null);
        // Pages are created with the child fragment manager, so their getParentFragment is this
        // fragment, which ColorThemeFragment uses as its fallback callback.
        mPagerAdapter = new ThemePagerAdapter(getChildFragmentManager());
        mThemesPager.setAdapter(mPagerAdapter);
        mPagerAdapter.setThemeSelectedListener(this);
        mPagerAdapter.setOnScrollListener(this);
        mBottomMenu.setOnNavigationItemSelectedListener(this);
        mThemesPager.addOnPageChangeListener(this);
        mThemesPager.setOffscreenPageLimit(3);

        mKeyboardDemoView = view.findViewById(R.id.child_fragment_container);
        // Lets the demo keyboard view call back into this fragment.
        mKeyboardDemoView.setHost(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws if the fragment is not attached to an activity at this point.
        Objects.requireNonNull(getActivity()).setTitle(getResources().getString(R.string.settings_screen_theme));
    }

    @Override
    public void onDestroyView() {
        // The layout listener is detached, the demo's main keyboard view is closed, and its memory
        // release is queued unless one is already pending.
        mBottomMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        mKeyboardDemoView.closingMainKeyboardView();
        if (!hasPendingDeallocateMemory()) {
            postDeallocateMemory();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (mKeyboardDemoView != null && mKeyboardDemoView.isShowing()) {
            // Reapply the theme the user picked while the confirm keyboard is visible
            KeyboardThemeManager.getInstance().setThemeType(mCurrentTheme);
            Log.d(TAG, "Confirm theme is showing so we restore theme to user selected theme : id="
                    + mCurrentTheme + " url=" + mCurrentUrlImage);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Image maps to page 0, color to page 1 and default to page 2; returning true lets the bar
        // show the item as selected.
        switch (item.getItemId()) {
            case R.id.action_color_theme:
                mThemesPager.setCurrentItem(1);
                break;
            case R.id.action_image_theme:
                mThemesPager.setCurrentItem(0);
                break;
            case R.id.action_default_theme:
                mThemesPager.setCurrentItem(2);
                break;
            default:
                break;
        }
        return true;
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires repeatedly during any swipe, so swiping hides the preview and drops an unconfirmed
        // pick back to the saved theme.
        hideKeyboardDemo();
        resetSelectedToCurrentTheme();
    }

    @Override
    public void onPageSelected(int position) {
        // The first time no item is remembered, so item 0 is unchecked; swiping from page 0 to
        // page 2 then unchecks item 0 and checks item 2, whose index equals the page position.
        mPagerAdapter.updateFragments();
        if (mPrevMenuItem != null)
            mPrevMenuItem.setChecked(false);
        else
            mBottomMenu.getMenu().getItem(0).setChecked(false);

        mBottomMenu.getMenu().getItem(position).setChecked(true);
        mPrevMenuItem = mBottomMenu.getMenu().getItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onThemeSelected(int id, String selectImageUrl) {
        // Order matters: the statics and theme manager are updated before the demo is shown, so
        // the preview and the page check marks both reflect the new id; color pages pass a null
        // URL.
        if (!hasPendingDeallocateMemory()) {
            postDeallocateMemory();
        }
        ThemeSettingsFragment.mCurrentTheme = id;
        ThemeSettingsFragment.mCurrentUrlImage = selectImageUrl;
        KeyboardThemeManager.getInstance().setThemeType(id);
        showConfirmThemeFragment(selectImageUrl);
        mPagerAdapter.updateFragments();

    }

    @Override
    public void cancelChoosingTheme() {
        hideKeyboardDemo();
        resetSelectedToCurrentTheme();
    }

    private void hideKeyboardDemo() {
        if (mKeyboardDemoView != null && mKeyboardDemoView.isShowing()) {
            mKeyboardDemoView.showDemoKeyboard(false, true);
        }
    }

    @Override
    public void applyNewTheme(String selectedImageUrl) {
        // Hides the preview, saves the chosen theme and image, then stores the demo's key alpha.
        hideKeyboardDemo();
        themeConfirmed(selectedImageUrl);
        saveKeyBackgroundAlphaProgress();
    }

    private void saveKeyBackgroundAlphaProgress() {
        // Stores the demo keyboard's key background alpha progress so it survives after the
        // preview closes.
        getSharedPreferences().edit()
                .putInt("KEY_BROAD_BACKGROUND_ALPHA", mKeyboardDemoView.getKeyBackgroundAlphaProgress())
                .apply();
    }

    private void themeConfirmed(String selectedImageUrl) {
        // Saves the theme manager's current id, which onThemeSelected set; a null URL leaves the
        // previously stored image URI in place.
        KeyboardTheme.saveKeyboardThemeId(KeyboardThemeManager.getInstance().getThemeId(), getSharedPreferences());
        if (selectedImageUrl != null) {
            getSharedPreferences().edit()
                    .putString("image_background_uri", selectedImageUrl)
                    .apply();
        }
        mPagerAdapter.updateFragments();
    }

    private int getOpacity() {
        // Every branch returns 255, so the preview always starts at full key background alpha.
        switch (mCurrentTheme) {
            case 3:
            case 4:
            case 101:
                return 255;
            default:
                return 255;
        }
    }



    private void showConfirmThemeFragment(String urlImage) {
        // The demo is prepared with alpha and theme, started against a blank EditorInfo, and only
        // then made visible.
        setThemeSettingsState(STATE_CONTINUE);
        mKeyboardDemoView.setKeyBackgroundAlphaProgress(getOpacity());
        mKeyboardDemoView.updateKeyboardTheme(urlImage);
        mKeyboardDemoView.onStartInputViewInternal(new EditorInfo());
        mKeyboardDemoView.showDemoKeyboard(true, true);
    }


    public boolean isDemoKeyboardNotShowing() {
        // Also true when the demo view does not exist yet or has been released.
        return mKeyboardDemoView == null || !mKeyboardDemoView.isShowing();
    }

    private void setThemeSettingsState(int state) {
        ThemeSettingsFragment.mThemeSettingStatus = state;
        Log.d(TAG, "setThemeSettingsState new state = " + state);
    }

    public void onBackgroundAlphaChange(int progress) {
    }

    public void onKeyAlphaChange(int progress) {
        // Applies the alpha to the live main keyboard view reached through KeyboardSwitcher, not
        // to the demo view.
        KeyboardSwitcher.getInstance().getMainKeyboardView().setKeyBackgroundAlpha(progress);
    }

    @Override
    public void onGlobalLayout() {
        bottomNavHeight = mBottomMenu.getHeight();
    }

    /**
     * Returns true when the back press was consumed by closing the preview; false leaves the press
     * to the caller.
     */
    public boolean onBackPressed() {

        if (mKeyboardDemoView != null
                && mKeyboardDemoView.isShowing()) {
            hideKeyboardDemo();
            resetSelectedToCurrentTheme();
            return true;
        }
        return false;
    }

    private void resetSelectedToCurrentTheme() {
        // Reloads the statics from the saved theme and image URI, then refreshes the pages so
        // their check marks move back.
        mCurrentTheme = KeyboardTheme.getKeyboardTheme(getContext()).mThemeId;
        mCurrentUrlImage = getSharedPreferences().getString("image_background_uri", null);
        mPagerAdapter.updateFragments();
    }

    @Override
    public void onScrollStateChanged() {
        // Called by the pages' list scrolling; an open preview is closed and the unconfirmed pick
        // discarded.
        if (mKeyboardDemoView != null
                && mKeyboardDemoView.isShowing()) {
            mKeyboardDemoView.showDemoKeyboard(false, true);
            resetSelectedToCurrentTheme();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
