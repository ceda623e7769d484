/*
 * Keeps one static StringBuilder shared by all callers; getComposingText and append create it on
 * demand, while delete and clear do nothing until it exists. clear empties that same object, so
 * references held elsewhere see it emptied.
 */
package com.android.inputmethod.latin.inputlogic;

/**
 * Holds a shared static composing-text buffer that other classes can read and change.
 */
public class ComposingText {
    private static StringBuilder mComposingText;

    public static StringBuilder getComposingText() {
        if(mComposingText == null) {
            mComposingText = new StringBuilder();
        }
        return mComposingText;
    }

    public static void append(char key) {
        if(mComposingText != null) {
            mComposingText.append(key);
        }
        else {
            mComposingText = new StringBuilder().append(key);
        }
    }

    /**
     * A count larger than the current length is ignored instead of clearing the buffer.
     */
    public static void delete(int count) {
        if (mComposingText != null && count <= mComposingText.length()) {
            mComposingText.setLength(mComposingText.length() - count);
        }
    }

    public static void setComposingText(StringBuilder newComposingText) {
        mComposingText = newComposingText;
    }

    public static void clear() {
        if (mComposingText != null) {
            mComposingText.setLength(0);
        }
    }
}
