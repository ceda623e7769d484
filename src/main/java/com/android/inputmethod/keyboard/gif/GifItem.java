package com.android.inputmethod.keyboard.gif;

/**
 * One GIF of the grid: a search result (with its URL) or a GIF saved on the device (saved, with an
 * empty URL). The date is the saved file's last-modified time, 0 for a search result.
 */
public class GifItem {
    private final String mId;
    private final String mUrl;
    private final boolean mSaved;
    private final String mTitle;
    private final int mWidth;
    private final int mHeight;
    private final long mDate;

    public GifItem(String id, String url, boolean saved, String title, int width, int height, long date) {
        mId = id;
        mUrl = url;
        mSaved = saved;
        mTitle = title;
        mWidth = width;
        mHeight = height;
        mDate = date;
    }

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isSaved() {
        return mSaved;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public long getDate() {
        return mDate;
    }

    /**
     * The saved file of this GIF, named by its id in the saved GIF folder.
     */
    public String getPath() {
        return "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif/" + mId + ".gif";
    }
}
