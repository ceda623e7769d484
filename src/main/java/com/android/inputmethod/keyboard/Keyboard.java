/*
 * Holds a built keyboard's keys and pixel size and finds the key under a touch point. The layout
 * set creates it, and the main view measures, draws and hit-tests with it.
 */
package com.android.inputmethod.keyboard;

import java.util.List;

/**
 * A laid-out keyboard: its keys in pixels.
 */
public class Keyboard {
    public final KeyboardId mId;
    public final int mOccupiedWidth;
    public final int mOccupiedHeight;
    private final List<Key> mKeys;
    private final boolean mShowsSubCharacters;

    public Keyboard(final KeyboardId id, final int width, final int height, final List<Key> keys,
            final boolean showsSubCharacters) {
        mId = id;
        mOccupiedWidth = width;
        mOccupiedHeight = height;
        mKeys = keys;
        mShowsSubCharacters = showsSubCharacters;
    }

    public List<Key> getKeys() {
        return mKeys;
    }

    /**
     * Returns the first key in list order whose rectangle contains the point, or null when the
     * point falls in a gap or outside all keys.
     */
    public Key getKey(final int x, final int y) {
        for (final Key key : mKeys) {
            if (key.isOnKey(x, y)) {
                return key;
            }
        }
        return null;
    }

    public boolean showsSubCharacters() {
        return mShowsSubCharacters;
    }

    /**
     * The layout set stamps ELEMENT_NUMBER into the id for any number or phone editor, whatever
     * element was asked for.
     */
    public boolean isNumberKeyboard() {
        return mId.mElementId == KeyboardLayoutSet.ELEMENT_NUMBER;
    }
}
