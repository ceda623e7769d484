/*
 * Shows stickers as square cells, decoding each one when it is bound, either from a file for
 * recent or store items (type 1) or from the assets for the rest. The adapter is the header
 * listener for every decode, so each image is scaled to 95% of the cell and clipped to rounded
 * corners, and animated images are started. A tap goes from the holder to the item click listener
 * with the item bound at that moment. StickerPagerAdapter edits the list returned by
 * getStickerList directly.
 */
package com.android.inputmethod.keyboard.sticker;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PostProcessor;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vinsmart.vboard.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerRecyclerAdapter extends RecyclerView.Adapter<StickerRecyclerAdapter.ViewHolder> implements ImageDecoder.OnHeaderDecodedListener {
    /**
     * Holds whatever list setData last received rather than a copy, so edits made through
     * getStickerList show up after the view is refreshed.
     */
    private List<StickerItem> mStickerList;
    private StickerItemClickListener mItemClickListener;
    private int mItemSize;
    private AssetManager mAssets;

    public StickerRecyclerAdapter(StickerItemClickListener onClickItem, AssetManager assets, int itemSize) {
        mStickerList = new ArrayList<>();
        mItemClickListener = onClickItem;
        mAssets = assets;
        mItemSize = itemSize;
    }

    public void setData(List<StickerItem> itemList) {
        mStickerList = itemList;
        notifyDataSetChanged();
    }

    public List<StickerItem> getStickerList() {
        return mStickerList;
    }

    interface OnItemClickListener {
        void onClick();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StickerItem item = mStickerList.get(position);
        ImageDecoder.Source src;
        Drawable dr ;
        // Recent and store stickers are files on the device, the rest are assets
        if(item.getCategory().equals("RECENT") || item.getType() == 1) {
            src = ImageDecoder.createSource(new File(item.getPath()));
        } else {
            src = ImageDecoder.createSource(mAssets, item.getCategory() + item.getName());
        }
        try {
            // Passing this adapter makes onHeaderDecoded set the size, memory policy and corner
            // clipping before the pixels are decoded.
            dr = ImageDecoder.decodeDrawable(src, this);
            holder.imgItem.setImageDrawable(dr);
            // Animated images do not play until start() is called.
            if (dr instanceof AnimatedImageDrawable) {
                ((AnimatedImageDrawable) dr).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A recycled holder shows nothing rather than the previous sticker.
            holder.imgItem.setImageDrawable(null);
        }

        // Replaced on every bind, so a recycled holder sends the item it now shows.
        holder.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick() {
                mItemClickListener.onSendImageItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStickerList.size();
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source src) {
        decoder.setPostProcessor(new PostProcessor() {
            @Override
            public int onPostProcess(Canvas canvas) {
                // Clear everything outside a rounded rectangle
                Path path = new Path();
                // An inverse fill covers everything outside the rounded rectangle. SRC with a
                // transparent colour then clears those pixels, and returning TRANSLUCENT marks the
                // result as having transparency.
                path.setFillType(Path.FillType.INVERSE_EVEN_ODD);

                // The radius is in pixels of the canvas, which already has the target size set
                // below.
                float cornerRadius = 20f;
                float rectLeft = 0;
                float rectTop = 0;
                float rectRight = canvas.getWidth();
                float rectBottom = canvas.getHeight();

                path.addRoundRect(rectLeft, rectTop, rectRight, rectBottom, cornerRadius, cornerRadius, Path.Direction.CW);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(Color.TRANSPARENT);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                canvas.drawPath(path, paint);
                return PixelFormat.TRANSLUCENT;
            }
        });

        // Lets the decoder pick a smaller pixel format to save memory.
        decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
        // resize Drawable
        float scale = 0.95f;
        // Example: a cell size of 270 gives (int) 256.5 = 256, so the image is decoded at 256 ×
        // 256 inside a 270 px cell.
        int resizeValue = (int) (mItemSize * scale);
        decoder.setTargetSize(resizeValue, resizeValue);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgItem;
        private OnItemClickListener itemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            imgItem = itemView.findViewById(R.id.sticker_item);
            // Each cell is forced to a square of the item size from the pager adapter's column
            // count.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(mItemSize, mItemSize));
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The listener is set in onBindViewHolder, so a tap reaches the item that was last
            // bound to this holder.
            itemClickListener.onClick();
        }
    }
}
