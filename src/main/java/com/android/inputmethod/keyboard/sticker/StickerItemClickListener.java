/*
 * Callback that receives a clicked sticker item so it can be sent as an image.
 */
package com.android.inputmethod.keyboard.sticker;

public interface StickerItemClickListener {
    public void onSendImageItemClick(StickerItem sticker);
}
