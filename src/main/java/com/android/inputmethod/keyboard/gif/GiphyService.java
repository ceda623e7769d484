/*
 * Holds only the base URL constant of the GIF web API.
 */
package com.android.inputmethod.keyboard.gif;

public interface GiphyService {
    String GIPHY_BASE_URL = "http://api.giphy.com/";
}
