/*
 * Binds gallery image items to grid cells: each cell loads its picture through Glide, cropped and
 * rounded, and can be tapped to show an overlay with a send button. At most one cell is selected
 * at a time, held as an adapter position in currentSelected, and each selection change rebinds the
 * whole list so the old overlay hides. Pressing send passes the position to the
 * OnImageItemClickListener, which reads the item from its own list, so that list and arrImages
 * must stay in the same order.
 */
package com.android.inputmethod.keyboard.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.GlideApp;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.vinsmart.vboard.R;

import java.util.List;

public class ImageSendAdapter extends RecyclerView.Adapter<ImageSendAdapter.ViewHolder> {
    private Context mContext;
    private List<SendImageItem> arrImages;
    private OnImageItemClickListener itemClickListener;
    /**
     * Position whose overlay is shown; NO_POSITION means no cell is selected.
     */
    private int currentSelected = RecyclerView.NO_POSITION;
    private final int mRadius;

    public ImageSendAdapter(Context context, List<SendImageItem> lstImages, OnImageItemClickListener clickListener) {
        mContext = context;
        arrImages = lstImages;
        itemClickListener = clickListener;
        // Corner radius in pixels, read once from a dimension resource and reused for every bound
        // image.
        mRadius = (int) context.getResources().getDimension(R.dimen.radius_bg_img_view);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.image_send_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Glide target that wraps the loaded bitmap in a RoundedBitmapDrawable with the given corner
     * radius before putting it in the view.
     */
    public BitmapImageViewTarget getRoundedImageTarget(Context context, ImageView imageView, float radius) {
        return new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                roundedBitmapDrawable.setCornerRadius(radius);
                imageView.setImageDrawable(roundedBitmapDrawable);
            }
        };
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SendImageItem item = arrImages.get(position);
        // Center-crop runs before the corner rounding, so the corners are cut from the cropped
        // frame rather than from the full image.
        GlideApp.with(mContext).load(item.getUrl()).override(holder.imgItem.getWidth(), holder.imgItem.getHeight()).transforms(new CenterCrop(), new RoundedCorners(mRadius)).into(holder.imgItem);

        if (position == currentSelected) {
            holder.llOverLay.setVisibility(View.VISIBLE);
        } else {
            holder.llOverLay.setVisibility(View.GONE);
        }

        holder.imgItem.setOnClickListener((View v) -> {
            AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(0, v);
            // Tapping the selected cell again clears the selection, and tapping another cell moves
            // the selection there; notifyDataSetChanged rebinds all cells so only one overlay
            // stays visible.
            if (position != currentSelected) {
                currentSelected = position;
            } else {
                currentSelected = RecyclerView.NO_POSITION;
            }
            notifyDataSetChanged();
        });

        holder.btnSend.setOnClickListener(v -> {
            itemClickListener.onSendImageItemClick(position);
            item.setOverlay(false);
            // Selection is cleared after sending, so the overlay hides on the rebind.
            currentSelected = RecyclerView.NO_POSITION;
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return arrImages.size();
    }

    public void setData(List<SendImageItem> data) {
        arrImages = data;
        // The old position may not exist in the new list, so the selection is reset.
        currentSelected = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imgItem;
        LinearLayout llOverLay;
        Button btnSend;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgItem = itemView.findViewById(R.id.img_item);
            llOverLay = itemView.findViewById(R.id.ll_overlay_image);
            btnSend = itemView.findViewById(R.id.btn_send_image);
        }
    }
}
