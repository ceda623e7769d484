package com.android.inputmethod.keyboard.image;

/**
 * One gallery image, built from the MediaStore columns in projection order. The url is the file
 * path (DATA) and the folder its bucket display name.
 */
public class SendImageItem {
    private final String mPath;
    private final String mFolder;
    private final String mMimeType;
    private boolean mOverlay;

    public SendImageItem(String path, String size, String displayName, String description,
                         String width, String height, String folder, String mimeType) {
        mPath = path;
        mFolder = folder;
        mMimeType = mimeType;
    }

    public String getUrl() {
        return mPath;
    }

    public String getFolder() {
        return mFolder;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setOverlay(boolean overlay) {
        mOverlay = overlay;
    }
}
