/*
 * Starts the IME with the keyboard push-up set to automatic, then flips the secure
 * "edge_gestures_enabled" setting. It checks that the IME's system setting value and the push-up
 * height follow the setting while the IME runs, and stop following it once its service is
 * destroyed.
 */
package com.android.inputmethod.latin.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenGestureEnabledSettingObserverTest {

    private static int pushUpHeight(final Resources res) {
        return ResourceUtils.getPushUpHeight(res, Settings.getInstance().getCurrent());
    }

    private static void setEdgeGestures(final ContentResolver resolver, final int value) {
        // Robolectric's settings provider notifies the observers of the changed setting.
        Secure.putInt(resolver, "edge_gestures_enabled", value);
        // The observer's callback is delivered through the main looper, so idling it applies the
        // change before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void edgeGestureSettingReachesRunningImeAndAutoPushUpHeight() {
        final Application app = RuntimeEnvironment.getApplication();
        final ContentResolver resolver = app.getContentResolver();
        // Written before the IME starts, so its settings read the auto mode, under which the
        // push-up height depends on the gesture setting.
        ApplicationUtils.getDefaultSharedPreferences(app).edit()
                .putInt(Settings.PREF_PUSH_KEYBOARD, Settings.PUSH_KEYBOARD_AUTO).commit();
        final ImeRule rule = ImeRule.start();
        final Resources res = rule.ime.getResources();
        assertFalse(Settings.getInstance().getSystemSettingValues().mIsFullScreenGestureEnable);
        assertEquals(0, pushUpHeight(res));

        setEdgeGestures(resolver, 1);
        assertTrue(Settings.getInstance().getSystemSettingValues().mIsFullScreenGestureEnable);
        assertTrue(pushUpHeight(res) > 0);
        // With gestures on, the auto push-up equals ResourceUtils' navigation height; with them
        // off it is 0.
        assertEquals(ResourceUtils.getNavigationHeight(app), pushUpHeight(res));

        setEdgeGestures(resolver, 0);
        assertFalse(Settings.getInstance().getSystemSettingValues().mIsFullScreenGestureEnable);
        assertEquals(0, pushUpHeight(res));

        // Once the IME is gone, the setting no longer reaches it.
        rule.controller.destroy();
        // The value stays false, from the last change seen before destroy, so the observer no
        // longer updates the settings.
        setEdgeGestures(resolver, 1);
        assertFalse(Settings.getInstance().getSystemSettingValues().mIsFullScreenGestureEnable);
    }
}
