/*
 * Holds one sticker's name, category, path, date and type as read-only values, made only through
 * the nested Builder. Each with-method sets one builder field and returns the same builder, so
 * calls chain, and build() hands the builder to the private constructor, which takes over the
 * values. A field never set keeps its Java default: null for the strings and 0 for the date and
 * type.
 */
package com.android.inputmethod.keyboard.sticker;

/**
 * One sticker of a page. The category is "RECENT", a store folder name or the "sticker/<name>/"
 * asset prefix; the type is 0 for recents and assets, 1 for a store file.
 */
public class StickerItem {
    private final String mName;
    private final String mCategory;
    private final String mPath;
    private final long mDate;
    private final int mType;

    /**
     * Private, so every item comes from Builder.build(); later with-calls on the builder do not
     * change an item already built, because its fields are final and were assigned here.
     */
    private StickerItem(Builder builder) {
        mName = builder.mName;
        mCategory = builder.mCategory;
        mPath = builder.mPath;
        mDate = builder.mDate;
        mType = builder.mType;
    }

    public String getName() {
        return mName;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getPath() {
        return mPath;
    }

    public long getDate() {
        return mDate;
    }

    public int getType() {
        return mType;
    }

    /**
     * A builder may be reused: calling build() again after more with-calls gives a second item
     * with the newer values, while the first keeps its own.
     */
    public static class Builder {
        private String mName;
        private String mCategory;
        private String mPath;
        private long mDate;
        private int mType;

        public Builder withName(String name) {
            mName = name;
            return this;
        }

        public Builder withCategory(String category) {
            mCategory = category;
            return this;
        }

        public Builder withPath(String path) {
            mPath = path;
            return this;
        }

        public Builder withDate(long date) {
            mDate = date;
            return this;
        }

        public Builder withType(int type) {
            mType = type;
            return this;
        }

        public StickerItem build() {
            return new StickerItem(this);
        }
    }
}
