/*
 * Callback receiving the adapter position of an image whose send button was pressed.
 */
package com.android.inputmethod.keyboard.image;

public interface OnImageItemClickListener {
    void onSendImageItemClick(int position);
}
