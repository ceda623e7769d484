/*
 * Downloads one GIF and saves its bytes under its GifItem's id in a gif_temp directory. The saved
 * file is decoded into a Drawable scaled to a fixed width and shown in a GifViewHolder's image
 * view. doInBackground passes the item's URL to get, which checks the HTTP status and calls parser
 * to read the body, write the file and decode it. Any failure yields null, and onPostExecute then
 * leaves the view as it is. On success the item becomes the view's tag, an animated result is
 * started, and a click commits the tagged item's title and path to LatinIME as image/gif content.
 */
package com.android.inputmethod.keyboard.gif;

import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Size;
import android.view.View;

import com.android.inputmethod.latin.LatinIME;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class DownloadGifTask extends AsyncTask<GifItem, Integer, Drawable> {
    private static final String TAG = "DownloadGifTask";

    /**
     * Replaced by the first execute argument in doInBackground; that item supplies the URL, the
     * file name and the tag.
     */
    private GifItem item;

    private GifViewHolder gifViewHolder;
    /**
     * Target width in pixels for the decoded image; the height follows from the aspect ratio.
     */
    private int mFixedWidth;
    private LatinIME mLatinIME;

    public DownloadGifTask(
            GifItem item,
            GifViewHolder gifViewHolder,
            int size,
            LatinIME latinIME
    ) {
        this.item = item;
        this.gifViewHolder = gifViewHolder;
        mFixedWidth = size;
        mLatinIME = latinIME;
    }

    @Override
    protected Drawable doInBackground(GifItem... items) {
        Drawable drawable = null;
        try {
            // Needs at least one GifItem argument; only the first is used.
            item = items[0];
            drawable = this.get(item.getUrl());
        } catch (Exception e) {
            Log.d(TAG, "doInBackground " + e.getMessage());
            e.printStackTrace();
        }
        return drawable;
    }

    private Drawable get(String path) throws JSONException {
        HttpURLConnection connection = null;
        Drawable gifDrawable;
        try {
            URL url = new URL(path);

            connection = (HttpURLConnection) url.openConnection();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_CREATED) {
                String errorMessage = String.format("HTTP Code: '%1$s' from '%2$s'", responseCode, path);
                throw new ConnectException(errorMessage);
            }

            gifDrawable = this.parser(connection);
        } catch (Exception e) {
            Log.d(TAG, "Get " + e.getMessage());
            e.printStackTrace();
            gifDrawable = null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return gifDrawable;
    }

    private Drawable parser(HttpURLConnection connection) throws JSONException {
        InputStream in = null;
        Drawable drawable;
        try {
            in = connection.getInputStream();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // The 1 MiB buffer is reused on each read, while outputStream accumulates every chunk,
            // so the whole GIF is held in memory before it is written.
            byte[] buffer = new byte[1024 * 1024];

            while (true) {
                int readBytes = in.read(buffer, 0, buffer.length);
                if (readBytes == -1) {
                    break;
                }
                outputStream.write(buffer, 0, readBytes);
            }

            File gifDir = new File("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif_temp/");
            File file = new File("/storage/emulated/0/Android/data/com.vinsmart.vboard/files/gif_temp/"
                    + item.getId() + ".gif");
            // An id such as "../x" resolves to the files directory itself, outside gif_temp, and
            // is rejected. The trailing separator stops a sibling directory such as "gif_temp2"
            // from passing the prefix test.
            if (!file.getCanonicalPath().startsWith(gifDir.getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid GIF id: " + item.getId());
            }
            // gif_temp is not created here; if it is missing, FileOutputStream throws
            // FileNotFoundException and no drawable is returned. An existing file with the same id
            // is overwritten.
            // The stream is closed even when the write fails, for example on a full storage.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(outputStream.toByteArray());
                fos.flush();
            }

            in.close();

            // Scale the GIF to the fixed width while keeping its aspect ratio.
            ImageDecoder.OnHeaderDecodedListener decodedListener = new ImageDecoder.OnHeaderDecodedListener() {
                @Override
                public void onHeaderDecoded(
                        ImageDecoder decoder,
                        ImageDecoder.ImageInfo info,
                        ImageDecoder.Source source
                ) {
                    Size originalSize = info.getSize();
                    // For example, a fixed width of 200 and a 400x300 GIF give a scale of 0.5 and
                    // a target of 200x150.
                    float scale = (float) mFixedWidth / originalSize.getWidth();
                    int targetHeight = (int)(originalSize.getHeight() * scale);
                    decoder.setTargetSize(
                            (int)(originalSize.getWidth() * scale), targetHeight
                    );
                }
            };

            Log.d(TAG, "size " + file.length());
            // Decodes from the saved file rather than from the bytes in memory, so the write above
            // must have succeeded first.
            drawable = ImageDecoder.decodeDrawable(
                    ImageDecoder.createSource(file),
                    decodedListener
            );
        } catch (IOException e) {
            Log.d(TAG, "Parser " + e.getMessage());
            e.printStackTrace();
            drawable = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // The tag is set before the listener because the click reads the item from the tag.
        gifViewHolder.imgItem.setTag(item);
        gifViewHolder.imgItem.setImageDrawable(drawable);
        // A GIF of one frame decodes as a still picture, which has nothing to start.
        if (drawable instanceof AnimatedImageDrawable) {
            ((AnimatedImageDrawable) drawable).start();
        }
        gifViewHolder.imgItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the tag at click time, so if the view is later tagged with another item,
                // the click commits that newer item.
                GifItem item = (GifItem) view.getTag();
                mLatinIME.doCommitContent(item.getTitle(), "image/gif", new File(item.getPath()));
            }
        });
    }
}
