/*
 * Passes editing calls to the input method service's current editor connection, looking the
 * connection up again on each call instead of keeping it. When no editor is connected, writes do
 * nothing and getTextBeforeCursor returns null.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/**
 * The editor's input connection, as the service currently has it.
 */
public final class RichInputConnection {
    private final InputMethodService mParent;

    public RichInputConnection(final InputMethodService parent) {
        mParent = parent;
    }

    /**
     * Asked for on every call because the service replaces its connection as editors come and go,
     * and the result may be null.
     */
    private InputConnection getConnection() {
        return mParent.getCurrentInputConnection();
    }

    public CharSequence getTextBeforeCursor(final int n, final int flags) {
        final InputConnection ic = getConnection();
        return ic == null ? null : ic.getTextBeforeCursor(n, flags);
    }

    public void setComposingText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = getConnection();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    public void finishComposingText() {
        final InputConnection ic = getConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public void commitText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = getConnection();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }
}
