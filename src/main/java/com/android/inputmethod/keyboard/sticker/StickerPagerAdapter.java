/*
 * Supplies one page per shown category, and page 0 holds recently sent stickers read from a
 * sticker folder in the app cache. Store categories are read from files in external storage, and
 * preloaded ones are listed from the app assets. The adapter is also the click listener for every
 * page. Sending a sticker makes sure a copy is in the cache folder, moves or inserts it at the
 * head of the recent list, refreshes that page and commits the file through LatinIME. init must
 * run before any page is created, since page 0 reads mRecentAdapter and every page uses the IME's
 * assets.
 */
package com.android.inputmethod.keyboard.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class StickerPagerAdapter extends PagerAdapter implements StickerItemClickListener {
    private static final String TAG = StickerPagerAdapter.class.getSimpleName();
    /**
     * The recent list keeps at most this many stickers, and sortData deletes the files of any
     * beyond it.
     */
    private static final int MAX_STICKER_ITEM_RECENT = 21;
    private StickerCategory mStickerCategory;
    private Context mContext;
    private LatinIME mLatinIME;

    private StickerRecyclerView mRecentView;
    /**
     * Static, so one recent adapter is shared by every instance of this class, and each new page 0
     * replaces it.
     */
    private static StickerRecyclerAdapter mRecentAdapter;

    StickerPagerAdapter(StickerCategory stickerCategory) {
        mStickerCategory = stickerCategory;
    }

    public void init(LatinIME latinIME, Context context) {
        mContext = context;
        mLatinIME = latinIME;
        // Cell width is the default keyboard width divided by the column count, for example 1080 /
        // 4 = 270 px in portrait.
        int itemWidth = ResourceUtils.getDefaultKeyboardWidth(mContext.getResources()) / columnsCount();
        mRecentAdapter = new StickerRecyclerAdapter(this, mLatinIME.getAssets(), itemWidth);
        // Load list sticker on device for recent
        mRecentAdapter.setData(loadStickerFromDevice(mContext.getCacheDir().getAbsolutePath() + "/sticker", "RECENT", 0));
    }

    @Override
    public int getCount() {
        // Matches the number of tabs, so page index and tab index are the same category.
        return mStickerCategory.getShownCategories();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        StickerCategory.CategoryItem categoryItem = mStickerCategory.getCategoryItem(position);
        List<StickerItem> data = null;
        if(position == 0) {
            // Page 0 takes the recent list that init or update loaded into mRecentAdapter.
            data = mRecentAdapter.getStickerList();
        } else {
            // In case store sticker
            if (!categoryItem.isPreload) {
                String path = "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/sticker/" + categoryItem.name;
                // Type 1 marks store stickers, and StickerRecyclerAdapter reads those from their
                // file path instead of from the assets.
                data = loadStickerFromDevice(path, categoryItem.name, 1);
            } else {
                // In case preload sticker
                data = getData(position);
            }
        }
        StickerRecyclerView stickerPage = (StickerRecyclerView) inflater.inflate(R.layout.sticker_keyboard_page, container, false);
        StickerRecyclerAdapter adapter = stickerPage.initRecyclerView(data, mLatinIME.getAssets(), this);
        if (position == 0) {
            // From here on, the click handler and update() work on this page's adapter and view.
            mRecentAdapter = adapter;
            mRecentView = stickerPage;
        }
        container.addView(stickerPage);
        return stickerPage;
    }

    private ArrayList<StickerItem> sortData(ArrayList<StickerItem> listData, boolean sortByModifiedTime) {
        listData.sort((o1, o2) -> {
            // if in case recently used sticker -> sort by recent time. Else sort by name category
            if (sortByModifiedTime) {
                // Recent stickers are ordered newest first. Other names are ordered by length and
                // then case-insensitively, so "2.png" comes before "10.png".
                return Long.compare(o2.getDate(), o1.getDate());
            } else {
                if (o1.getName().length() == o2.getName().length()) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
                return o1.getName().length() - o2.getName().length();
            }
        });

        // Delete recently used stickers beyond MAX_STICKER_ITEM_RECENT
        if (sortByModifiedTime) {
            // A list of 24 gives sub = 3. Each pass removes index 21, so the three oldest are
            // deleted from disk and from the list. A size of 21 or less gives sub ≤ 0, and nothing
            // is removed.
            int sub = listData.size() - MAX_STICKER_ITEM_RECENT;
            for (int i = 0; i < sub; i++) {
                StickerItem item = listData.get(MAX_STICKER_ITEM_RECENT);
                File file = new File(item.getPath());
                file.delete();
                listData.remove(MAX_STICKER_ITEM_RECENT);
            }
        }
        return listData;
    }

    private ArrayList<StickerItem> loadStickerFromDevice(String path, String category, int sortValue) {
        File directory = new File(path);
        ArrayList<StickerItem> stickerList = new ArrayList<>();
        // Skips the tab icon files that sit in each store category folder.
        File[] listData = directory.listFiles((file, s) -> {
            return !s.contains("ic_sticker_");
        });
        // listFiles gives null when the folder is missing or is not a directory, and that case
        // yields an empty list.
        if (listData != null && listData.length > 0) {
            for (File object : listData) {
                StickerItem.Builder builder = new StickerItem.Builder();
                builder.withPath(object.getPath())
                        .withDate(object.lastModified())
                        .withName(object.getName())
                        .withCategory(category)
                        .withType(sortValue);
                stickerList.add(builder.build());
            }
        }
        // A sortValue of 0 means recent: those stickers are sorted by date and trimmed. Any other
        // value sorts by name and keeps all of them.
        boolean sortByModifiedTime = sortValue == 0;
        stickerList = sortData(stickerList, sortByModifiedTime);
        return stickerList;
    }

    private List<StickerItem> getData(int position) {
        // The category keeps the trailing slash, so copyAssets and the decoder can append the file
        // name to it to get the asset path.
        String categoryPath = "sticker/" + mStickerCategory.getCategoryName(position) + "/";
        List<StickerItem> dataList = new ArrayList<>();
        try {
            String[] stickerFileNames = mLatinIME.getAssets().list(categoryPath);
            for (int i = 0; i < stickerFileNames.length; i++) {
                StickerItem.Builder builder = new StickerItem.Builder();
                builder.withName(stickerFileNames[i])
                        .withCategory(categoryPath);
                dataList.add(builder.build());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataList;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as the key, so the two are compared by
        // identity.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        } else {
            Log.w(TAG, "Warning!!! Emoji palette may be leaking. " + object);
        }
    }

    @Override
    public void onSendImageItemClick(StickerItem item) {
        // Save to ImageView RecentImage view

        String stickerName = item.getName();
        String category = item.getCategory();
        // The position in the recent list is looked up before any copy is made, so a sticker that
        // was sent before is moved instead of added twice.
        int index = getIndex(stickerName);
        File fileRecent;

        // If Image from recent view
        if (category.equals("RECENT")) {
            // A sticker already in the recent list is sent from its cached file without copying.
            fileRecent = new File(item.getPath());
        } else if(mStickerCategory.isStoreSticker(category)) {
            fileRecent = new File("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/sticker/" + category + "/" + stickerName);
            // fileRecent remains the external store file, while the copy in the cache folder is
            // what the next reload of the recent list finds.
            copy(fileRecent, new File(mContext.getCacheDir() + "/sticker/" + stickerName));
        } else {
            // From preloaded asset stickers
            fileRecent = copyAssets(stickerName, category);
            // A failed asset copy ends the click with nothing added and nothing sent.
            if (fileRecent == null) {
                return;
            }
        }

        StickerItem.Builder builder = new StickerItem.Builder();
        builder.withPath(fileRecent.getPath())
                .withDate(fileRecent.lastModified())
                .withName(fileRecent.getPath())
                .withCategory("RECENT");

        // Check if the sticker has not exist yet -> Add sticker to head list. Else move to head list
        if (index == -1) {
            // The list is not trimmed here, and the 21-item cap applies at the next load from the
            // cache folder.
            mRecentAdapter.getStickerList().add(0, builder.build());
        } else {
            mRecentAdapter.getStickerList().remove(index);
            mRecentAdapter.getStickerList().add(0, builder.build());
        }
        mRecentView.updateView();
        mLatinIME.doCommitContent(category, "image/png", fileRecent);
    }

    // Return index of item if in mRecentAdapter.stickerList. Else return -1. Names may be file
    // names or paths, so only their file names are compared: "1.png" does not match "11.png".
    private int getIndex(String stickerName) {
        List<StickerItem> stickerList = mRecentAdapter.getStickerList();
        for (int i = 0; i < stickerList.size(); i++) {
            if (new File(stickerList.get(i).getName()).getName().equals(new File(stickerName).getName())) {
                return i;
            }
        }
        return -1;
    }

    private File copyAssets(String stickerName, String category) {
        AssetManager assetManager = mContext.getAssets();
        InputStream in = null;
        OutputStream out = null;
        File outFile = null;
        try {
            in = assetManager.open(category + stickerName);
            String path = mContext.getCacheDir().getPath();
            File checkDirectory = new File(path + "/sticker");
            if (!checkDirectory.exists()) {
                checkDirectory.mkdirs();
            }
            outFile = new File(mContext.getCacheDir() + "/sticker/" + stickerName);
            // An existing cached copy is truncated by the output stream and rewritten, which also
            // gives it a new modification time and puts it first when recent is sorted.
            outFile.createNewFile();

            out = new FileOutputStream(outFile);
            copyFile(in, out);

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whether the copy succeeds or fails, and close errors are
            // only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outFile;
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Reads in 1 KiB chunks until end of stream, and writes only the bytes that were read in
        // each pass.
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private int columnsCount() {
        return  (ResourceUtils.isPortrait(mContext.getResources())) ? 4 : 6;
    }

    // Update RecentView
    public void update() {
        mRecentAdapter.setData(loadStickerFromDevice(mContext.getCacheDir().getAbsolutePath() + "/sticker", "RECENT", 0));
        mRecentAdapter.notifyDataSetChanged();
    }

    // Copy file with path source and dest path
    public void copy(File source, File dest) {
        try {
            dest.getParentFile().mkdirs();
            // REPLACE_EXISTING overwrites an earlier copy, and because attributes are not copied,
            // the file gets a fresh modification time. A failure is only logged.
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Log.e(TAG, "copy file " + source.getPath() + " fail");
        }
    }
}
