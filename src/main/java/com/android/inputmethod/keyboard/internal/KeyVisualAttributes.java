package com.android.inputmethod.keyboard.internal;

/**
 * The visual attributes of keys that a panel may take from the keyboard; the panels take none.
 */
public final class KeyVisualAttributes {
    private KeyVisualAttributes() {
    }
}
