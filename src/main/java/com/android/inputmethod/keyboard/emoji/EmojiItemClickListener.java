/*
 * Receives a tapped emoji as a parsed code plus output text, from EmojiRecyclerAdapter.
 */
package com.android.inputmethod.keyboard.emoji;

public interface EmojiItemClickListener {
    void sendEmoji(int code, String outputText);
}
