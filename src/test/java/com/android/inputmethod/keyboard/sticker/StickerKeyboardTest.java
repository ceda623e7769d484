/*
 * Opens the sticker keyboard through the IME under Robolectric and checks its tabbed pager,
 * sending a built-in sticker, the recents page and the return to letters. It also calls two
 * StickerPagerAdapter methods directly. openStickers must run first: it starts an editor accepting
 * image/png, sends code -21, and stores the panel in mStickers, which pager, shownGrid and
 * emptyPage search. Committed stickers are read back from the rule's committedContent list.
 */
package com.android.inputmethod.keyboard.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.ImeRule;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class StickerKeyboardTest {
    private ImeRule mRule;
    private StickerKeyboardView mStickers;

    private void openStickers() {
        mRule = ImeRule.start("image/png");
        // Code -21 switches the input view to the sticker panel; layout must run before its views
        // can be searched.
        mRule.ime.onCodeInput(-21, -1, -1, false);
        mRule.layout();
        mStickers = mRule.currentInputView().findViewById(R.id.sticker_keyboard_view);
    }

    private ViewPager pager() {
        return mStickers.findViewById(R.id.sticker_keyboard_pager);
    }

    /** The grid of the page the pager shows. */
    private RecyclerView shownGrid() {
        final ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View page = pager.getChildAt(i);
            // The pager lays pages side by side and scrolls to the current one, so the shown page
            // is the child whose left edge equals the scroll offset.
            if (page.getLeft() == pager.getScrollX()) {
                return page.findViewById(R.id.sticker_recycler_view);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The page that shows "none": before anything is sent, the recents. */
    private StickerRecyclerView emptyPage() {
        final ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            final View page = pager.getChildAt(i);
            // Returns the first child whose none text is visible, cast as a whole to
            // StickerRecyclerView. It throws when no child is empty.
            if (page.findViewById(R.id.text_none).getVisibility() == View.VISIBLE) {
                return (StickerRecyclerView) page;
            }
        }
        throw new AssertionError("no empty page");
    }

    @Test
    public void stickerCodeShowsTabsAndBuiltInStickers() {
        openStickers();
        assertEquals(View.VISIBLE, mStickers.getVisibility());
        final TabHost tabs = mStickers.findViewById(R.id.sticker_category_tabhost);
        // recents, vinid, cricket, bear, duck, penguin, rabbit: one page per tab
        assertEquals(7, pager().getAdapter().getCount());
        // getSpecByTag finds a tab spec for the rabbit tag, so the last category exists as a tab.
        assertEquals("rabbit", shadowOf(tabs).getSpecByTag("rabbit").getTag());
        // The tab shown first is vinid, not recents, and its page holds three cells.
        assertEquals("vinid", tabs.getCurrentTabTag());
        assertEquals(3, shownGrid().getChildCount());
    }

    @Test
    public void tappedStickerIsCommittedAndFirstOnRecents() {
        openStickers();
        // The recents grid is captured before the tap, while it is still the empty page.
        final RecyclerView recentGrid = emptyPage().findViewById(R.id.sticker_recycler_view);
        // Child 1 of the vinid grid is its second sticker, so vinid_2.png is committed under a
        // sticker folder.
        shownGrid().getChildAt(1).performClick();
        assertEquals(1, mRule.committedContent.size());
        assertEquals("image/png", mRule.committedContent.get(0).getDescription().getMimeType(0));
        assertTrue(mRule.committedContent.get(0).getContentUri().getPath().endsWith("/sticker/vinid_2.png"));

        // Selecting recents reloads them from the cache folder. Not laid out again: Robolectric's
        // ImageDecoder makes no decoder for a file (what recents show) at this SDK.
        ((TabHost) mStickers.findViewById(R.id.sticker_category_tabhost)).setCurrentTab(0);
        // Selecting tab 0 moves the pager to page 0, the recents.
        assertEquals(0, pager().getCurrentItem());
        assertEquals(View.VISIBLE, recentGrid.getVisibility());
        final StickerRecyclerAdapter recents = (StickerRecyclerAdapter) recentGrid.getAdapter();
        // One sent sticker gives exactly one recent, under the same file name.
        assertEquals(1, recents.getItemCount());
        assertEquals("vinid_2.png", recents.getStickerList().get(0).getName());
    }

    @Test
    public void alphabetKeyReturnsToAlphabet() {
        openStickers();
        // Leaving hides the sticker panel, clears the switcher's sticker mode and shows the key
        // view again.
        mStickers.findViewById(R.id.sticker_alphabet).performClick();
        assertEquals(View.GONE, mStickers.getVisibility());
        assertFalse(KeyboardSwitcher.getInstance().isStickerKeyboardMode());
        assertEquals(View.VISIBLE, mRule.keyboardView().getVisibility());
    }

    @Test
    public void copyMakesTheRecentsFolder() throws IOException {
        openStickers();
        final File source = new File(mRule.ime.getFilesDir(), "store_1.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[] {1, 2, 3});
        }
        final File dest = new File(mRule.ime.getCacheDir(), "sticker/store_1.png");
        // The sticker folder does not exist yet, so copy must create it before it writes the three
        // bytes.
        assertFalse(dest.getParentFile().exists());
        ((StickerPagerAdapter) pager().getAdapter()).copy(source, dest);
        assertEquals(3, dest.length());
    }

    @Test
    public void missingAssetIsNotSent() {
        openStickers();
        ((StickerPagerAdapter) pager().getAdapter()).onSendImageItemClick(new StickerItem.Builder()
                .withName("none.png").withCategory("sticker/vinid/").build());
        // An item whose asset file does not exist commits nothing.
        assertEquals(0, mRule.committedContent.size());
    }
}
