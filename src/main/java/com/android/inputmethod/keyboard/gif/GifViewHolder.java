/*
 * Holds the two image views of one grid cell: the GIF itself, and a source mark that the adapter
 * shows once loading succeeds.
 */
package com.android.inputmethod.keyboard.gif;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vinsmart.vboard.R;

public class GifViewHolder extends RecyclerView.ViewHolder {
    ImageView imgItem;
    ImageView markItem;

    public GifViewHolder(View itemView) {
        super(itemView);
        this.imgItem = itemView.findViewById(R.id.gif_image);
        this.markItem = itemView.findViewById(R.id.gif_source_mark);
    }
}
