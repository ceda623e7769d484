/*
 * Caches two system values for the keyboard: whether edge gestures are on, and the navigation bar
 * height. loadSystemSetting reads both, while updateFullScreenGestureChanged re-reads only the
 * gesture flag.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;

import com.android.inputmethod.latin.utils.ResourceUtils;

public class SystemSettingValues {
    public boolean mIsFullScreenGestureEnable;
    public int mNavigationHeight = 0;

    public void loadSystemSetting(final Context context) {
        mIsFullScreenGestureEnable = isSettingFullScreenGestureEnabled(context);
        mNavigationHeight = getNavigationHeight(context);
    }

    public void updateFullScreenGestureChanged(final Context context) {
        mIsFullScreenGestureEnable = isSettingFullScreenGestureEnabled(context);
    }

    private boolean isSettingFullScreenGestureEnabled(Context context) {
        // Only a stored value of 1 counts as enabled; a missing setting reads as 0, which gives
        // false.
        return android.provider.Settings.Secure.getInt(context.getContentResolver(), "edge_gestures_enabled", 0) == 1;
    }

    private int getNavigationHeight(Context context) {
        return ResourceUtils.getNavigationHeight(context);
    }
}
