package com.android.inputmethod.keyboard.gif;

/**
 * A GIF as a provider returns it.
 */
public class GifModel {
}
