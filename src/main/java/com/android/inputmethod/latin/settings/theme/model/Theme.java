/*
 * Theme list entry whose identity is only its theme id. Name and selection state are ignored by
 * equals and hashCode.
 */
package com.android.inputmethod.latin.settings.theme.model;

/**
 * Base of the theme list entries. Two entries are equal when they have the same theme id.
 */
public class Theme {
    private int mThemeId;
    private String mName;
    private boolean mSelected;

    /**
     * Leaves the theme id at 0.
     */
    public Theme() {
    }

    public Theme(int themeId) {
        this.mThemeId = themeId;
    }

    public Theme(int themeId, String name, boolean selected) {
        this.mThemeId = themeId;
        this.mName = name;
        this.mSelected = selected;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @Override
    public int hashCode() {
        // Uses the id itself, which keeps hashCode consistent with equals.
        return mThemeId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Theme)) return false;
        // A selected entry and an unselected one with the same id are equal, so list lookups find
        // either.
        return mThemeId == ((Theme) obj).mThemeId;
    }
}
