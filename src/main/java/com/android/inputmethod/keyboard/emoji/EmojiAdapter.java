/*
 * Supplies the search-result grid: each cell shows the label CodesArrayParser makes from an emoji
 * string, and a tap hands the raw string to the CallBack. EmojiSearchBarView implements that
 * CallBack to commit the emoji and update recents. setData swaps in a new list and redraws the
 * whole grid.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.vinsmart.vboard.R;

import java.util.ArrayList;

class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.ViewHolder> {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private ArrayList<String> mData;
    private CallBack mCallBack;
    private int mEmojiItemBackgroundId;

    public EmojiAdapter(Context context, CallBack callBack, int emojiItemBackgroundId) {
        mContext = context;
        mCallBack = callBack;
        mEmojiItemBackgroundId = emojiItemBackgroundId;
        // Starts empty, so getItemCount is 0 until setData is first called.
        mData = new ArrayList<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.search_emoji_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String emoji = mData.get(position);
        holder.emoji.setText(CodesArrayParser.parseLabel(emoji));
        // Recycled holders are bound again, so the listener is replaced each time to point at the
        // emoji now shown.
        holder.setItemClickListener( () -> {
            mCallBack.sendEmoji(emoji);
        });
    }

    /**
     * Keeps a reference to the passed list, not a copy, and first empties the list it held before,
     * so that old list must not be one the caller still uses.
     */
    public void setData(ArrayList<String> data) {
        mData.clear();
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView emoji;
        private ItemClickListener itemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            emoji = itemView.findViewById(R.id.emoji_item_view);
            // The background comes from the style's search item resource id, and an id of 0 leaves
            // the item with no background.
            emoji.setBackgroundResource(mEmojiItemBackgroundId);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onClick();
        }
    }
    public interface ItemClickListener{
        void onClick();
    }

    public interface CallBack {
        void sendEmoji(String emoji);
    }
}
