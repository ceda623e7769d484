/*
 * Shows a RecyclerView grid of GIFs, sizing each cell from the item's aspect ratio and loading it
 * with Glide from a local file or from its URL. setItemWidth must run before any bind, because it
 * sets the column width and builds the placeholder bitmaps that getPlaceholderDrawable cycles
 * through. setLatinIME must run before taps or load failures, because both call into it. A tap on
 * an item with no URL commits its file in the gif folder straight away. Any other tap starts
 * SendGif, which copies the GIF's bytes into that file in the background and then commits it.
 */
package com.android.inputmethod.keyboard.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.GlideApp;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.vinsmart.vboard.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class GifRecyclerAdapter extends RecyclerView.Adapter<GifViewHolder> {
    private final String TAG = GifRecyclerAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Starts empty, so getItemCount is zero until setData supplies a list.
     */
    private ArrayList<GifItem> mListItems;
    private Resources mResources;
    /**
     * Column width in pixels, set by setItemWidth and zero until then.
     */
    private int mFixedWidth;
    private Drawable[] mDrawables;
    private int mRadius;
    private LatinIME mLatinIME;
    /**
     * Next placeholder slot, from 0 to 2; getPlaceholderDrawable wraps it back to 0 after 2.
     */
    private int mDrawableIndex;

    public GifRecyclerAdapter(Context context) {
        mContext = context;
        mListItems = new ArrayList<>();
        mDrawableIndex = 0;
        mResources = mContext.getResources();
        // Corner radius in pixels for the RoundedCorners transform that both load paths apply.
        mRadius = (int) mResources.getDimension(R.dimen.radius_bg_img_view);
    }

    /**
     * Builds the three placeholder backgrounds that getPlaceholderDrawable cycles through. It runs
     * again on each setItemWidth call.
     */
    private void generateDrawable() {
        mDrawables = new Drawable[3];
        mDrawables[0] = mResources.getDrawable(R.drawable.background_transparent);
        mDrawables[1] = mResources.getDrawable(R.drawable.background_transparent_2);
        mDrawables[2] = mResources.getDrawable(R.drawable.background_transparent_3);
    }

    public void setLatinIME(LatinIME latinIME) {
        mLatinIME = latinIME;
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.gif_item_view, parent, false);

        return new GifViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, int position) {
        final GifItem item = mListItems.get(position);
        boolean checkFileOnTemp = checkFileOnTemp(item.getId());

        // Fits the item to the column width and keeps its aspect ratio: with mFixedWidth 360 and a
        // 480 by 270 item, ratio is 0.75 and imgHeight is 202.
        float ratio = (float) mFixedWidth / item.getWidth();
        int imgHeight = (int) (item.getHeight() * ratio);

        final ImageView imgItem = holder.imgItem;
        // The tag carries the item of this bind, so the click listener reads it back from the
        // view.
        imgItem.setTag(R.id.gif_image, item);
        // The view gets 97 percent of the cell each way, 349 by 195 in the example above, while
        // Glide still decodes at the full 360 by 202.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (mFixedWidth * 0.97f), (int) (imgHeight * 0.97f));
        imgItem.setLayoutParams(layoutParams);
        imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GifItem source = (GifItem) view.getTag(R.id.gif_image);
                File dest = new File("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif/" + item.getId() + ".gif");
                // An item with a URL goes through SendGif, which does its file work off the main
                // thread; an item with an empty URL is committed from its gif-folder file as it
                // is.
                if (!item.getUrl().equals("")) {
                    new SendGif(source, dest).execute();
                } else {
                    mLatinIME.doCommitContent(source.getTitle(), "image/gif", dest);
                }
            }
        });

        // A gif_temp file takes precedence over the saved gif folder; either way the GIF is loaded
        // from disk by its id.
        if (item.isSaved() || checkFileOnTemp) {
            String path = checkFileOnTemp ? "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif_temp/" : "/storage/emulated/0/Android/data/com" +
                    ".vinsmart.vboard/files/gif/";

            GlideApp.with(mContext).load(path + item.getId() + ".gif")
                    .override(mFixedWidth, imgHeight)
                    .placeholder(getPlaceholderDrawable(mFixedWidth, imgHeight))
                    .error(R.drawable.img_error)
                    .transforms(new FitCenter(), new RoundedCorners(mRadius))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on to show the error drawable after
                            // the toast.
                            e.logRootCauses(TAG);
                            mLatinIME.showToast(mContext, mResources.getString(R.string.gif_load_fail));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The source mark appears only once the image has loaded; returning
                            // false lets Glide put the drawable into the view.
                            holder.markItem.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(imgItem);

        } else {
            // not saved yet, load from the url and keep the data in the disk cache
            GlideApp.with(mContext).load(item.getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(mFixedWidth, imgHeight)
                    .placeholder(getPlaceholderDrawable(mFixedWidth, imgHeight))
                    .error(R.drawable.img_error)
                    .transforms(new FitCenter(), new RoundedCorners(mRadius))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            e.logRootCauses(TAG);
                            mLatinIME.showToast(mContext, mResources.getString(R.string.gif_load_fail));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.markItem.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(imgItem);
        }
    }

    /**
     * True only when a regular file for this id exists in gif_temp; a directory with that name
     * does not count.
     */
    private boolean checkFileOnTemp(String id) {
        File source = new File("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif_temp/" + id + ".gif");
        return source.isFile();
    }

    /**
     * Returns a placeholder as wide as the column and as tall as the w by h shape scaled to that
     * width, taking the three backgrounds in turn. With mFixedWidth 360, w 480 and h 270 give 360
     * by 202; a zero w or h gives a 360 by 360 square.
     */
    private Drawable getPlaceholderDrawable(float w, float h) {
        // The wrap is checked before the read, so the index used is always 0, 1 or 2.
        if (mDrawableIndex == 3)
            mDrawableIndex = 0;

        if (w == 0 || h == 0) {
            w = mFixedWidth;
            h = mFixedWidth;
        }

        int height = (int) (mFixedWidth / w * h);
        // Each background must be a BitmapDrawable or the cast throws; the post-increment points
        // the next call at the following background.
        Bitmap b = ((BitmapDrawable) mDrawables[mDrawableIndex++]).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, mFixedWidth, height, true);
        return new BitmapDrawable(mResources, bitmapResized);
    }

    @Override
    public int getItemCount() {
        return mListItems.size();
    }

    /**
     * Column width is width divided by columnCount, for example 1080 / 3 = 360. The placeholders are
     * rebuilt to match.
     */
    public void setItemWidth(int width, float columnCount) {
        mFixedWidth = (int) (width / columnCount);
        generateDrawable();
    }

    /**
     * Keeps the caller's list by reference, not a copy, and redraws every cell.
     */
    public void setData(ArrayList<GifItem> data) {
        mListItems = data;
        notifyDataSetChanged();
    }

    /**
     * Overwrites dest. Returns false when the copy failed, so that callers send nothing.
     */
    public boolean copy(File source, File dest) {
        try {
            Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy file " + source.getPath() + " fail");
            return false;
        }
    }

    /**
     * Commits the file to the editor through LatinIME; SendGif calls this from its worker thread.
     */
    public void sendFile(String title, String type, File file) {
        mLatinIME.doCommitContent(title, type, file);
    }

    /**
     * Copies a GIF from Glide's cache, or else from gif_temp, and commits it, all on a background
     * thread.
     */
    class SendGif extends AsyncTask<Void, Void, Void> {
        private GifItem item;
        private File dest;

        public SendGif(GifItem item, File dest) {
            this.item = item;
            this.dest = dest;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Declared outside the try so that finally can cancel the request however the lookup
            // ends.
            FutureTarget<File> target = null;
            try {
                // Reads only from cache, never the network. The DATA disk cache set at bind time
                // is what makes the source bytes available here. A cache miss throws
                // ExecutionException.
                target = Glide.with(mContext)
                        .downloadOnly()
                        .load(item.getUrl())
                        .onlyRetrieveFromCache(true)
                        .submit();

                // Blocks this worker thread until Glide hands back the cached file.
                File cacheFile = target.get();
                // Nothing is sent if the copy fails.
                if (copy(cacheFile, dest)) {
                    sendFile(item.getTitle(), "image/gif", dest);
                }

            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                // Not in Glide's cache: the download kept in gif_temp, or else the copy an earlier
                // send left in dest, is sent; with neither, the user is told.
                File temp = new File("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif_temp/" + item.getId() + ".gif");
                if (temp.isFile() ? copy(temp, dest) : dest.isFile()) {
                    sendFile(item.getTitle(), "image/gif", dest);
                } else {
                    // The toast is posted to the main looper because doInBackground runs on a
                    // worker thread.
                    new Handler(Looper.getMainLooper()).post(() -> mLatinIME.showToast(mContext, mResources.getString(R.string.gif_load_fail)));
                }
            } finally {
                // Cancelling releases the Glide request once the file has been used or the lookup
                // has failed.
                if (target != null)
                    target.cancel(true);
            }
            return null;
        }
    }
}
