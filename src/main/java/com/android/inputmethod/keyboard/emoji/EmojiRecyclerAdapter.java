/*
 * Feeds one emoji category grid: each cell is sized square from the keyboard width and labeled
 * from the emoji string. A tap parses the string into a code and output text for the
 * EmojiItemClickListener. Before that, it moves the emoji to the front of the recents list held by
 * EmojiPalettesAdapter.mRecentAdapter. setSizeItem must run before binding and before the column
 * count is read.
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

class EmojiRecyclerAdapter extends RecyclerView.Adapter<EmojiRecyclerAdapter.ViewHolder> {
    private final String TAG = EmojiRecyclerAdapter.class.getSimpleName();
    private ArrayList<String> mLstEmoji;
    private EmojiItemClickListener mEmojiItemClickListener;
    private Context mContext;
    private int mColumnNumber;
    private int mItemBackground;
    public EmojiRecyclerAdapter (Context context, ArrayList<String> lstEmoji, EmojiItemClickListener clickEvent, int itemBackground){
        mContext = context;
        // The list is held by reference; EmojiKeyboardRecyclerView refills it in place and then
        // notifies.
        mLstEmoji = lstEmoji;
        mEmojiItemClickListener = clickEvent;
        mItemBackground = itemBackground;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.emoji_item_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String emoji = mLstEmoji.get(position);
        holder.setItemClickListener(() -> {
            int code = CodesArrayParser.parseCode(emoji);
            String outputText = CodesArrayParser.parseOutputText(emoji);
            // A tap in any category grid edits the shared recents adapter's list directly; if that
            // adapter is null, the move is skipped.
            EmojiRecyclerAdapter recentAdapter = EmojiPalettesAdapter.mRecentAdapter;
            if (recentAdapter != null){
                ArrayList<String> lstEmojiRecent =  recentAdapter.getLstEmoji();
                // A repeat tap moves the existing entry rather than adding a second copy.
                int index = lstEmojiRecent.indexOf(emoji);
                if (index != -1){
                    lstEmojiRecent.remove(index);
                }
                lstEmojiRecent.add(0, emoji);
                // Caps recents at 45: with 45 entries and a new emoji, the insert makes 46 and the
                // last entry is dropped, while a moved emoji leaves the size unchanged.
                if (lstEmojiRecent.size() > 45){
                    lstEmojiRecent.remove(lstEmojiRecent.size() - 1);
                }
                // The recents grid is told of the move, also when it is the grid tapped.
                recentAdapter.notifyDataSetChanged();
            }
            mEmojiItemClickListener.sendEmoji(code, outputText);
        });
        TextView itemView = holder.emojiItem;
        // Width and height are 0 until setSizeItem has run.
        itemView.setWidth(mItemWidth);
        itemView.setHeight(mItemHeight);
        itemView.setText(CodesArrayParser.parseLabel(emoji));
    }

    @Override
    public int getItemCount() {
        return mLstEmoji.size();
    }

    /**
     * Set only by setSizeItem and read at each bind.
     */
    private int mItemWidth;
    private int mItemHeight;

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        TextView emojiItem;
        private ItemClickListener itemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            emojiItem = itemView.findViewById(R.id.emoji_item);
            emojiItem.setBackgroundResource(mItemBackground);
            itemView.setOnClickListener(this);
        }

        public void setItemClickListener(ItemClickListener listener){
            itemClickListener = listener;
        }
        @Override
        public void onClick(View v) {
           itemClickListener.onClick();
        }
    }

    /**
     * Integer division drops the remainder: 1080 / 9 gives square 120 px items. A column count of
     * 0 throws ArithmeticException.
     */
    public void setSizeItem(int width){
        mColumnNumber = mContext.getResources().getInteger(R.integer.config_emoji_column_number);
        mItemWidth = width / mColumnNumber;
        mItemHeight = mItemWidth;
    }

    public int getmColumnNumber() {
        return mColumnNumber;
    }

    /**
     * Returns the live list, not a copy; callers edit it and must then notify this adapter.
     */
    public ArrayList<String> getLstEmoji(){
        return mLstEmoji;
    }

    public interface ItemClickListener{
        void onClick();
    }

}
