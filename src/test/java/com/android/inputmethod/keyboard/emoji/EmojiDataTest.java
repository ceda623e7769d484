/*
 * Checks the emoji resources the palette and search read. Every search entry must be one lowercase
 * keyword and a ";"-separated spec list joined by "::". Every spec, in the search data and in each
 * category array, must be comma-joined lowercase hex that CodesArrayParser turns into a non-empty
 * label.
 */
package com.android.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * The search bar splits its data on "::" and ";", lowercases what is typed and the recents are
 * joined with "#": every spec must parse and hold none of these, every keyword be lowercase.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiDataTest {

    private static void assertSpec(String spec) {
        // The pattern admits only lowercase hex groups joined by single commas: "1f600" passes,
        // while "1F600", "1f600;" or an empty string fail, so no ":", ";" or "#" can slip in.
        assertTrue(spec, spec.matches("[0-9a-f]+(,[0-9a-f]+)*"));
        // Parsing must also yield at least one character, so a spec the parser cannot use fails
        // here.
        assertTrue(spec, CodesArrayParser.parseLabel(spec).length() > 0);
    }

    @Test
    public void searchDataAndCategoriesHoldParsableSpecs() {
        final Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String entry : res.getStringArray(R.array.emoji_search_data)) {
            final String[] parts = entry.split("::");
            // Exactly two parts: an entry missing "::", or holding it twice, fails with the entry
            // as the message.
            assertEquals(entry, 2, parts.length);
            // The keyword must equal its own Locale.ROOT lowercase form.
            assertEquals(entry, parts[0].toLowerCase(Locale.ROOT), parts[0]);
            for (String spec : parts[1].split(";")) {
                assertSpec(spec);
            }
        }
        final TypedArray categories = res.obtainTypedArray(R.array.emoji_categories);
        for (int i = 0; i < categories.length(); i++) {
            // Each item of emoji_categories must refer to a string array; an item that is not a
            // reference gives the default 0, and getStringArray then fails.
            for (String spec : res.getStringArray(categories.getResourceId(i, 0))) {
                assertSpec(spec);
            }
        }
        // The TypedArray is recycled once all categories are read.
        categories.recycle();
    }
}
