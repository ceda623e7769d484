/*
 * Builds SettingsActivity with no extra and runs SetupActivity from the intent it starts. Each
 * slide is shown in turn and its title checked; the enable button must then open the system
 * input-method settings.
 */
package com.android.inputmethod.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.settings.SettingsActivity;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opened from the launcher before the keyboard is enabled, the settings activity
 * starts the setup wizard, which shows its four slides and leads on to the system settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    @Test
    public void launcherShowsFourSetupSlides() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // In a fresh Robolectric app the keyboard is not enabled, so the launcher start leads to
        // setup.
        Intent setupIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), setupIntent.getComponent().getClassName());

        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, setupIntent).setup().visible().get();
        ViewPager pager = setup.findViewById(R.id.vp_setup);
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {setup.getString(R.string.setup_1_title), setup.getString(R.string.setup_2_title),
                setup.getString(R.string.setup_3_title), setup.getString(R.string.setup_4_title)};
        for (int i = 0; i < 4; i++) {
            // Passing false skips the scroll animation, so after idling the scroll offset is the
            // page's final one.
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            TextView shown = null;
            // The pager keeps neighbouring pages as children too, so the page that shows is the
            // child whose left edge equals the scroll offset.
            for (int c = 0; c < pager.getChildCount(); c++) {
                TextView title = pager.getChildAt(c).findViewById(R.id.title);
                if (pager.getChildAt(c).getLeft() == pager.getScrollX()) shown = title;
            }
            assertEquals(titles[i], shown.getText().toString());
        }

        setup.findViewById(R.id.btn_enable_keyboard).performClick();
        // Only the action is checked; it must be the system screen that lists input methods.
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
    }
}
