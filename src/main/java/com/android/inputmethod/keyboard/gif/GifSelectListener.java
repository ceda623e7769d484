/*
 * Callback that receives the GifModel of a GIF the user picks.
 */
package com.android.inputmethod.keyboard.gif;

public interface GifSelectListener {
    void onGifSelected(GifModel gifModel);
}
