/*
 * Contract for a paged GIF source: trending lists and keyword searches.
 */
package com.android.inputmethod.keyboard.gif;

import java.util.List;

public interface GifProviderProtocol {
    List<GifModel> getTrendingGifs(int pageNumber);
    List<GifModel> searchGifs(int pageNumber, String keyword);
}
