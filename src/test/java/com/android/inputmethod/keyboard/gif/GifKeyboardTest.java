package com.android.inputmethod.keyboard.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;
import com.vinsmart.vboard.stub.LocalGifService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The GIF panel against the local stand-in of the GIF service. Sending a GIF, the recent tab and
 * DownloadGifTask write under the fixed /storage/emulated/0/... folders, which on the test host
 * are real paths outside the build, so they are not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class GifKeyboardTest {
    private LocalGifService mService;
    private ImeRule mRule;
    private GifKeyBoardView mGifs;

    @Before
    public void setUp() throws Exception {
        mService = LocalGifService.start(0);
        setBaseUrl(mService.getBaseUrl());
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    private static void setBaseUrl(String url) {
        ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Settings.PREF_GIPHY_BASE_URL, url).commit();
    }

    /** Runs the main looper and lays out until the background work has posted what is awaited. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            mRule.layout();
        }
        assertTrue(done.getAsBoolean());
    }

    private void openGifs() {
        mRule = ImeRule.start("image/gif");
        mRule.ime.onCodeInput(Constants.CODE_GIF, -1, -1, false);
        mRule.layout();
        mGifs = mRule.currentInputView().findViewById(R.id.gif_keyboard_view);
    }

    private RecyclerView grid() {
        return mGifs.findViewById(R.id.gif_recycler_view);
    }

    private TextView tab(int index) {
        return (TextView) ((LinearLayout) mGifs.findViewById(R.id.gif_category_detail)).getChildAt(index + 1);
    }

    private String shownIds() {
        final StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid().getChildCount(); i++) {
            ids.append(i > 0 ? " " : "").append(((GifItem) grid().getChildAt(i)
                    .findViewById(R.id.gif_image).getTag(R.id.gif_image)).getId());
        }
        return ids.toString();
    }

    /** Waits until the grid shows these GIFs, in this order. */
    private void awaitIds(String ids) throws InterruptedException {
        await(() -> ids.equals(shownIds()));
    }

    @Test
    public void gifCodeShowsTabsAndLoadsEachCategory() throws Exception {
        openGifs();
        assertTrue(mGifs.isShown());
        final LinearLayout tabs = mGifs.findViewById(R.id.gif_category_detail);
        assertEquals(1 + 8, tabs.getChildCount());
        assertEquals("Happy", tab(0).getText().toString());
        awaitIds("happyDance01 happyCat02");
        // Glide shows each GIF from the service and then marks it
        await(() -> grid().getChildAt(1).findViewById(R.id.gif_source_mark).getVisibility() == View.VISIBLE);

        tab(4).performClick();
        awaitIds("happyCat02 catNap09");

        mGifs.findViewById(R.id.gif_alphabet).performClick();
        mRule.layout();
        assertFalse(KeyboardSwitcher.getInstance().isGifKeyboardMode());
        assertFalse(mGifs.isShown());
        assertTrue(mRule.keyboardView().isShown());
    }

    @Test
    public void requestGoesToTheSetBaseAsWritten() throws Exception {
        openGifs();
        awaitIds("happyDance01 happyCat02");
        tab(6).performClick();
        awaitIds("thankYou11");
        assertTrue(mService.getRequests().contains(
                "GET /v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&rating=G&lang=en&q=Thank%20you&limit=20"));
    }

    @Test
    public void serviceErrorToastsLoadFail() throws Exception {
        setBaseUrl(mService.getBaseUrl() + "missing/");
        openGifs();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mGifs.getResources().getString(R.string.gif_load_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void emptyResultToastsLoadNull() throws Exception {
        openGifs();
        awaitIds("happyDance01 happyCat02");
        mRule.ime.loadGifFromGiphy("xyzzy", -1);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mGifs.getResources().getString(R.string.gif_load_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void searchBarLoadsTypedQueryAndBackReturnsToGifs() throws Exception {
        openGifs();
        awaitIds("happyDance01 happyCat02");
        mRule.currentInputView().findViewById(R.id.suggestion_search_toolbar).findViewById(8192).performClick();
        mRule.layout();
        final GifSearchBarView bar = (GifSearchBarView) mRule.currentInputView().findViewById(R.id.gif_search_text).getParent();
        assertTrue(bar.isShown());
        mRule.type("dog");
        final TextView field = bar.findViewById(R.id.gif_search_text);
        assertEquals("dog", field.getText().toString());
        bar.findViewById(R.id.gif_search_back_btn).performClick();
        mRule.layout();
        assertFalse(bar.isShown());
        assertTrue(KeyboardSwitcher.getInstance().isGifKeyboardMode());
        awaitIds("happyDance01 happyCat02");

        mRule.currentInputView().findViewById(R.id.suggestion_search_toolbar).findViewById(8192).performClick();
        mRule.layout();
        mRule.type("dog");
        mRule.tapKey(Constants.CODE_ENTER);
        mRule.layout();
        assertFalse(bar.isShown());
        assertTrue(mGifs.isShown());
        awaitIds("sadDog06 dogRun10");
    }

    @Test
    public void tenorTaskStoresANewAnonymousIdEachTime() throws Exception {
        mRule = ImeRule.start();
        final SharedPreferences prefs = mRule.ime.getSharedPreferences("vsm_ime_prefs", 0);
        new DownloadApiTenorTask(mRule.ime).execute(mService.getBaseUrl() + "v1/anonid");
        await(() -> !prefs.getString("anonymous_id_tenor", "").isEmpty());
        final String first = prefs.getString("anonymous_id_tenor", "");
        new DownloadApiTenorTask(mRule.ime).execute(mService.getBaseUrl() + "v1/anonid");
        await(() -> !first.equals(prefs.getString("anonymous_id_tenor", first)));
        assertNotEquals("", prefs.getString("anonymous_id_tenor", ""));
    }
}
