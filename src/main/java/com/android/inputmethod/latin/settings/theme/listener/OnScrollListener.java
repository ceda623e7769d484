/*
 * Callback, with no arguments, for a list's scroll-state changes.
 */
package com.android.inputmethod.latin.settings.theme.listener;

public interface OnScrollListener {
    void onScrollStateChanged();
}
