package com.android.inputmethod.latin.settings.languageandsubtype;

/**
 * One row of the subtype chooser: the mode's name, its position in the list and whether it is the
 * mode in use.
 */
public class Subtype {
    private final String mName;
    private final int mIndex;
    private final boolean mIsCurrent;

    public Subtype(String name, int index, boolean isCurrent) {
        this.mName = name;
        this.mIndex = index;
        this.mIsCurrent = isCurrent;
    }

    public String getName() {
        return mName;
    }

    public boolean isCurrentSubType() {
        return mIsCurrent;
    }
}
