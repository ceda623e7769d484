/*
 * Feeds a grid whose position 0 is always the header cell and whose remaining positions show the
 * stored images shifted by one. Each bind loads the image URI with Glide, shows the check mark
 * when that URL equals mCurrentUri, and sends clicks to the listener. Only setImages triggers a
 * refresh.
 */
package com.android.inputmethod.latin.settings.theme.mine.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.settings.theme.mine.callback.OnMineThemeItemClick;
import com.android.inputmethod.latin.settings.theme.mine.model.MineTheme;
import com.bumptech.glide.Glide;
import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's images after a header cell that adds a new one. The image whose URL equals the
 * current URI is marked.
 */
public class MineThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final Context mContext;
    private final OnMineThemeItemClick mListener;
    /**
     * Holds the caller's list itself, not a copy.
     */
    private List<MineTheme> mImages = new ArrayList<>();
    private String mCurrentUri;

    public MineThemeAdapter(Context context, OnMineThemeItemClick listener) {
        mContext = context;
        mListener = listener;
    }

    public void setImages(List<MineTheme> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the check mark moves only when the rows are next bound.
     */
    public void setCurrentURI(String uri) {
        mCurrentUri = uri;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header for any list, including an empty one.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_mine_theme_header, parent, false));
        }
        return new MineViewHolder(inflater.inflate(R.layout.item_mine_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            // The listener is set again on every bind because recycled header views may be
            // rebound.
            holder.itemView.setOnClickListener(v -> mListener.onHeaderClick());
            return;
        }
        // Position minus one skips the header. For example, with 3 images positions 1 to 3 map to
        // indices 0 to 2.
        final MineTheme mineTheme = mImages.get(position - 1);
        final MineViewHolder mineHolder = (MineViewHolder) holder;
        Glide.with(mContext).load(Uri.parse(mineTheme.getUrl())).into(mineHolder.imgTheme);
        // When mCurrentUri is null, equals is false, so no image is marked.
        mineHolder.imgChoose.setVisibility(mineTheme.getUrl().equals(mCurrentUri)
                ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(v -> mListener.onMineThemeClick(mineTheme));
    }

    @Override
    public int getItemCount() {
        // Plus one for the header, so an empty list still yields one cell.
        return mImages.size() + 1;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            // Clips the cell's content to its outline, so the content follows the background's
            // shape.
            itemView.setClipToOutline(true);
        }
    }

    static class MineViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgTheme;
        final ImageView imgChoose;

        MineViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setClipToOutline(true);
            imgTheme = itemView.findViewById(R.id.img_mine_theme);
            imgChoose = itemView.findViewById(R.id.img_choose);
        }
    }
}
