package com.android.inputmethod.keyboard;

/**
 * One key: what it types and where it lies on the keyboard.
 */
public class Key {
    private final int mCode;
    private final String mLabel;
    private final String mHintLabel;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;

    public Key(final int code, final String label, final String hintLabel,
            final int x, final int y, final int width, final int height) {
        mCode = code;
        mLabel = label;
        mHintLabel = hintLabel;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The sub-character shown on the key and typed by a long press, or null.
     */
    public String getHintLabel() {
        return mHintLabel;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isOnKey(final int x, final int y) {
        return x >= mX && x < mX + mWidth && y >= mY && y < mY + mHeight;
    }
}
