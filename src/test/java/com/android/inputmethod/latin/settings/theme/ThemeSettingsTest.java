/*
 * Tests drive the theme settings screen inside SettingsActivity. A tap on a theme cell previews it
 * on a demo keyboard and sets ThemeSettingsFragment.mCurrentTheme; Apply stores the preview as the
 * keyboard's theme and hides the demo; Back hides the demo and returns to the applied id.
 * mCurrentTheme is static and KeyboardThemeManager is reached through getInstance(), so each
 * assert depends on what the earlier steps of the same test set. The second test covers a screen
 * rebuilt by recreate(), where picks must still reach the rebuilt fragment.
 */
package com.android.inputmethod.latin.settings.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.settings.SettingsActivityTest;
import com.android.inputmethod.latin.settings.theme.color.ColorThemeFragment;
import com.android.inputmethod.latin.settings.theme.v_theme.DefaultThemeFragment;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Observable;

/**
 * The keyboard's theme item opens the theme screen; a colour theme previews,
 * Apply saves it, Back drops a later preview.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {

    /**
     * Drains the main looper so pager pages and fragment commits exist before their views are
     * read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickColorTheme(ThemeSettingsFragment fragment, int position) {
        clickTheme(fragment, ColorThemeFragment.class, position);
    }

    /**
     * Scans the child fragments for a page of the given class and takes its theme list; if several
     * pages match, the last one wins.
     */
    private static void clickTheme(ThemeSettingsFragment fragment, Class<?> pageClass, int position) {
        RecyclerView list = null;
        for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(page)) list = page.getView().findViewById(R.id.rv_theme);
        }
        // A view holder exists only for a position the RecyclerView has laid out, so the position
        // must be on screen. The tap goes to the cell's cl_root view.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cl_root).performClick();
        // The preview keyboard grows over 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void colorThemePreviewApplyAndBack() throws Exception {
        // Item 256 must start SettingsActivity with ThemeSettingsFragment named in its fragment
        // extra.
        Intent intent = SettingsActivityTest.clickToolbarItem(256);
        assertEquals(ThemeSettingsFragment.class.getName(),
                intent.getStringExtra(SettingsActivity.EXTRA_FRAGMENT));
        // visible() attaches the window, so the pager and the lists lay out and their view holders
        // exist.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent)
                .setup().visible().get();
        idle();
        ThemeSettingsFragment fragment = (ThemeSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        ViewPager pager = fragment.getView().findViewById(R.id.vp_themes);
        // Moving to page 1 and idling makes the pager create the pages around it, including the
        // colour-theme page the clicks below look for.
        pager.setCurrentItem(1);
        idle();

        clickColorTheme(fragment, 0);
        // A pick shows the demo keyboard and sets the manager's theme id at once, before anything
        // is applied.
        assertFalse(fragment.isDemoKeyboardNotShowing());
        assertEquals(101, KeyboardThemeManager.getInstance().getThemeId());
        fragment.getView().findViewById(R.id.btn_apply).performClick();
        idle();
        // Apply hides the demo and stores the id, so KeyboardTheme.getKeyboardTheme now returns it
        // for the activity.
        assertTrue(fragment.isDemoKeyboardNotShowing());
        assertEquals(101, KeyboardTheme.getKeyboardTheme(activity).mThemeId);

        // A second pick changes only the previewed id; the applied theme stays 101.
        clickColorTheme(fragment, 3);
        assertEquals(104, ThemeSettingsFragment.mCurrentTheme);
        // Back closes the preview first, not the activity, and the previewed id falls back to the
        // applied 101.
        activity.onBackPressed();
        idle();
        assertTrue(fragment.isDemoKeyboardNotShowing());
        assertFalse(activity.isFinishing());
        assertEquals(101, ThemeSettingsFragment.mCurrentTheme);
        assertEquals(101, KeyboardTheme.getKeyboardTheme(activity).mThemeId);

        // Pages that the pager drops and builds anew leave no stale observers behind.
        pager.getAdapter().notifyDataSetChanged();
        idle();
        // mObservers is private, so it is read through reflection. Its Observable must still count
        // 3 after the pages are rebuilt.
        Field observers = ThemePagerAdapter.class.getDeclaredField("mObservers");
        observers.setAccessible(true);
        assertEquals(3, ((Observable) observers.get(pager.getAdapter())).countObservers());
    }

    @Test
    public void aThemeScreenRecreatedByTheSystemStillPreviewsAPick() {
        // Opens the theme screen directly through the fragment extra, with no toolbar click.
        Intent intent = new Intent().putExtra(SettingsActivity.EXTRA_FRAGMENT, ThemeSettingsFragment.class.getName());
        // recreate() destroys and rebuilds the activity as a configuration change does, so the
        // fragment and its pages are restored rather than newly added.
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().recreate();
        idle();
        ThemeSettingsFragment fragment = (ThemeSettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        // Picks from the default-theme page first and then from the colour page, so both kinds of
        // page are shown to reach the restored fragment.
        clickTheme(fragment, DefaultThemeFragment.class, 1);
        assertFalse(fragment.isDemoKeyboardNotShowing());
        assertEquals(4, ThemeSettingsFragment.mCurrentTheme);
        clickColorTheme(fragment, 2);
        assertEquals(103, ThemeSettingsFragment.mCurrentTheme);
    }
}
