/*
 * Robolectric tests of the emoji palette inside a running IME. Tapped emoji are committed in order
 * and listed first on the recents page, and a tap on recents moves that emoji to the front. The
 * search bar lists matches for the typed keyword and commits the tapped one. Recents are kept
 * across an IME restart. The helpers open the palette through a code input, pick the page in view
 * by comparing each page's left edge with the pager's scroll, and tap grid cells by their text.
 */
package com.android.inputmethod.keyboard.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.internal.CodesArrayParser;
import com.android.inputmethod.latin.ImeRule;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmojiPalettesTest {
    /**
     * Labels are built by the same parser the resources are read with, so they compare exactly
     * with the cells' text.
     */
    private static final String GRINNING = CodesArrayParser.parseLabel("1f600");
    private static final String SMILEY = CodesArrayParser.parseLabel("1f603");
    private static final String CAT = CodesArrayParser.parseLabel("1f431");

    /**
     * Each test assigns this before using the helpers, which all read it.
     */
    private ImeRule mRule;

    private EmojiPalettesView openPalette() {
        // Sends this key code to the IME, then lays out so the palette view is in the hierarchy
        // before it is looked up.
        mRule.ime.onCodeInput(-11, -1, -1, false);
        mRule.layout();
        return mRule.currentInputView().findViewById(R.id.emoji_palettes_view);
    }

    /** The grid of the page the pager shows. */
    private static RecyclerView shownGrid(EmojiPalettesView palette) {
        final ViewPager pager = palette.findViewById(R.id.emoji_keyboard_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View page = pager.getChildAt(i);
            // Only the page whose left edge equals the pager's horizontal scroll is in view; other
            // children are neighbouring pages the pager keeps.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.emoji_recycler_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Runs the pager's smooth scroll to its end, as the frames drawn meanwhile would. */
    private void settle(View view) {
        // Advances the main looper by one second so work posted for the pager's scroll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Draws the view into an off-screen bitmap of its own size, since ViewPager advances a
        // smooth scroll from computeScroll, which runs during draw; layout then places the pages
        // at their new positions.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        mRule.layout();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the root itself first and returns the first view of the
        // type, or null when none is found.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView cell(RecyclerView grid, int position) {
        // Each grid item is a ViewGroup whose first child is the TextView showing the emoji.
        return (TextView) ((ViewGroup) grid.getChildAt(position)).getChildAt(0);
    }

    private static void tap(RecyclerView grid, String label) {
        // Only children the grid has laid out are searched, so a label scrolled out of view throws
        // an AssertionError.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.equals(cell(grid, i).getText().toString())) {
                // The click goes to the whole item, not its TextView.
                grid.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    @Test
    public void tappedEmojiIsCommittedAndFirstOnRecents() {
        mRule = ImeRule.start();
        final EmojiPalettesView palette = openPalette();
        assertEquals(View.VISIBLE, palette.getVisibility());
        final RecyclerView smileys = shownGrid(palette);
        tap(smileys, GRINNING);
        tap(smileys, SMILEY);
        // Both taps commit, in tap order.
        assertEquals(GRINNING + SMILEY, mRule.text());

        ((ViewGroup) palette.findViewById(R.id.emoji_category_tabs)).getChildAt(0).performClick();
        // Tab 0 leads to recents; settle lets the pager finish scrolling there before shownGrid
        // reads the page in view.
        settle(palette);
        final RecyclerView recents = shownGrid(palette);
        // Newest first: SMILEY, tapped last, leads and GRINNING follows.
        assertEquals(SMILEY, cell(recents, 0).getText().toString());
        assertEquals(GRINNING, cell(recents, 1).getText().toString());

        // a tap on the recents grid itself moves the emoji first there
        tap(recents, GRINNING);
        // Layout rebinds the grid so the reordered recents can be read from its cells.
        mRule.layout();
        assertEquals(GRINNING, cell(recents, 0).getText().toString());
        assertEquals(SMILEY, cell(recents, 1).getText().toString());
    }

    @Test
    public void searchListsTypedKeywordAndCommitsToEditor() {
        mRule = ImeRule.start();
        final EmojiPalettesView palette = openPalette();
        // Clicking this child of the search toolbar, then laying out, brings up the
        // EmojiSearchBarView found just below.
        mRule.currentInputView().findViewById(R.id.suggestion_search_toolbar).findViewById(8192).performClick();
        mRule.layout();
        // The search bar is found by its type anywhere in the input view.
        final EmojiSearchBarView searchBar = find(mRule.currentInputView(), EmojiSearchBarView.class);
        // Keys typed while the bar is up fill its field rather than the editor.
        mRule.type("cat");
        mRule.layout();
        final TextView field = searchBar.findViewById(R.id.emoji_search_text);
        assertEquals("cat", field.getText().toString());
        final RecyclerView results = searchBar.findViewById(R.id.search_recycler_view);
        // Exactly one result is expected for the keyword "cat".
        assertEquals(1, results.getChildCount());
        results.getChildAt(0).performClick();
        assertEquals(CAT, mRule.text());
        // Committing a result leaves the typed query in the field.
        assertEquals("cat", field.getText().toString());

        searchBar.findViewById(R.id.emoji_search_clear_btn).performClick();
        assertEquals("", field.getText().toString());
        searchBar.findViewById(R.id.emoji_search_back_btn).performClick();
        // Back hides the bar and returns to emoji mode with the palette visible again.
        assertEquals(View.GONE, searchBar.getVisibility());
        assertTrue(KeyboardSwitcher.getInstance().isEmojiKeyboardMode());
        assertEquals(View.VISIBLE, palette.getVisibility());
    }

    @Test
    public void recentsSurviveRestart() {
        mRule = ImeRule.start();
        tap(shownGrid(openPalette()), SMILEY);
        // Destroying the controller ends this IME instance, so the recents shown after the next
        // start can only come from stored data.
        mRule.controller.destroy();

        mRule = ImeRule.start();
        final RecyclerView recents = shownGrid(openPalette());
        // Exactly one recent: the single emoji tapped before the restart.
        assertEquals(1, recents.getChildCount());
        assertEquals(SMILEY, cell(recents, 0).getText().toString());
    }
}
