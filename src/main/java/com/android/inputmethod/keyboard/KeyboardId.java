package com.android.inputmethod.keyboard;

import android.view.inputmethod.InputMethodSubtype;

/**
 * What a keyboard was built for: the language and the element of the layout set.
 */
public final class KeyboardId {
    public final InputMethodSubtype mSubtype;
    public final int mElementId;

    public KeyboardId(final InputMethodSubtype subtype, final int elementId) {
        mSubtype = subtype;
        mElementId = elementId;
    }
}
