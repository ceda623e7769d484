/*
 * Robolectric tests of the GIF panel against a LocalGifService started for each test. The
 * service's base URL is written into the preference the panel reads. They cover category tabs and
 * loading, the exact request sent, toasts for a failed and an empty result, the search bar, the
 * anonymous-id task, sending a tapped GIF as committed content, the recent tab's limit of 20, and
 * DownloadGifTask decoding. setUp snapshots both GIF folders and tearDown removes only what was
 * added. The nested shadow classes replace ImageDecoder and AnimatedImageDrawable natives only for
 * the tests that name them in @Config.
 */
package com.android.inputmethod.keyboard.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedImageDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.inputmethod.InputContentInfoCompat;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * The GIF panel against the local stand-in of the GIF service. Sending a GIF, the recent tab and
 * DownloadGifTask write under the fixed /storage/emulated/0/... folders, real paths on the test
 * host: each test removes the files (and folders) it made there.
 */
@RunWith(RobolectricTestRunner.class)
public class GifKeyboardTest {
    private LocalGifService mService;
    private ImeRule mRule;
    private GifKeyBoardView mGifs;
    /**
     * Absolute paths under which the code under test saves GIFs; the tests read and seed files
     * there directly.
     */
    private static final String FILES = "/storage/emulated/0/Android/data/com.vinsmart.vboard/files/";
    private static final File GIF_DIR = new File(FILES + "gif");
    private static final File TEMP_DIR = new File(FILES + "gif_temp");
    /** What each GIF folder held before the test (null: no folder). */
    private final Map<File, List<String>> mFound = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Taken before anything runs, so tearDown can tell files the test made from files already
        // present.
        for (File dir : new File[] {GIF_DIR, TEMP_DIR}) {
            final String[] names = dir.list();
            // null records a folder that did not exist, which tearDown then removes whole.
            mFound.put(dir, names == null ? null : Arrays.asList(names));
        }
        mService = LocalGifService.start(0);
        // Points the panel at this test's service, so every later request goes there.
        setBaseUrl(mService.getBaseUrl());
    }

    @After
    public void tearDown() {
        // Stops the service before the file cleanup.
        mService.stop();
        for (Map.Entry<File, List<String>> found : mFound.entrySet()) {
            final File[] files = found.getKey().listFiles();
            for (File file : files == null ? new File[0] : files) {
                // Deletes each file missing from the snapshot; when there was no snapshot, every
                // file in the folder goes.
                if (found.getValue() == null || !found.getValue().contains(file.getName())) {
                    file.delete();
                }
            }
            if (found.getValue() == null) {
                // Removes the folder only if it did not exist before; File.delete succeeds on a
                // folder only once it is empty.
                found.getKey().delete();
            }
        }
    }

    private static void setBaseUrl(String url) {
        ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Settings.PREF_GIPHY_BASE_URL, url).commit();
    }

    /** Runs the main looper and lays out until the background work has posted what is awaited. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, calling layout each round
        // so results posted from background work reach the views. The final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            mRule.layout();
        }
        assertTrue(done.getAsBoolean());
    }

    private void openGifs() {
        mRule = ImeRule.start("image/gif");
        // CODE_GIF switches the IME to the GIF panel; layout then puts gif_keyboard_view in the
        // hierarchy.
        mRule.ime.onCodeInput(Constants.CODE_GIF, -1, -1, false);
        mRule.layout();
        mGifs = mRule.currentInputView().findViewById(R.id.gif_keyboard_view);
    }

    private RecyclerView grid() {
        return mGifs.findViewById(R.id.gif_recycler_view);
    }

    private TextView tab(int index) {
        // Child 0 of gif_category_detail is the recent tab, so category index i is child i + 1.
        return (TextView) ((LinearLayout) mGifs.findViewById(R.id.gif_category_detail)).getChildAt(index + 1);
    }

    private String shownIds() {
        final StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid().getChildCount(); i++) {
            // Each cell's GifItem sits in the image's tag under the key R.id.gif_image; the ids
            // are joined by single spaces, e.g. "happyDance01 happyCat02".
            ids.append(i > 0 ? " " : "").append(((GifItem) grid().getChildAt(i)
                    .findViewById(R.id.gif_image).getTag(R.id.gif_image)).getId());
        }
        return ids.toString();
    }

    /** Waits until the grid shows these GIFs, in this order. */
    private void awaitIds(String ids) throws InterruptedException {
        // The whole string must match, so both the order and the count of shown GIFs count.
        await(() -> ids.equals(shownIds()));
    }

    @Test
    public void gifCodeShowsTabsAndLoadsEachCategory() throws Exception {
        openGifs();
        assertTrue(mGifs.isShown());
        final LinearLayout tabs = mGifs.findViewById(R.id.gif_category_detail);
        // One recent tab plus eight categories.
        assertEquals(1 + 8, tabs.getChildCount());
        assertEquals("Happy", tab(0).getText().toString());
        // The first category loads without a tap.
        awaitIds("happyDance01 happyCat02");
        // Glide shows each GIF from the service and then marks it
        await(() -> grid().getChildAt(1).findViewById(R.id.gif_source_mark).getVisibility() == View.VISIBLE);

        // Tab 4 is the fifth category, whose result is expected to be these two GIFs.
        tab(4).performClick();
        awaitIds("happyCat02 catNap09");
        // a category's late result leaves the recent tab tapped meanwhile
        tab(6).performClick();
        tabs.getChildAt(0).performClick();
        // An empty task queued on AsyncTask's serial executor, and waited on, finishes only after
        // every task queued before it on that executor.
        final FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get();
        mRule.layout();
        // The category's late result must not fill the recent tab, which stays empty since nothing
        // was sent.
        assertEquals(0, grid().getAdapter().getItemCount());

        // The alphabet button leaves GIF mode, hides the panel and shows the keyboard view again.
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
        // The exact request line shows the category label "Thank you" sent as the query,
        // URL-encoded with %20, with the fixed rating, language and limit parameters.
        assertTrue(mService.getRequests().contains(
                "GET /v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&rating=G&lang=en&q=Thank%20you&limit=20"));
    }

    @Test
    public void serviceErrorToastsLoadFail() throws Exception {
        // A base path with nothing behind it on the service makes the category request fail.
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
        // A query with no match on the service gives an empty result.
        mRule.ime.loadGifFromGiphy("xyzzy", -1);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(mGifs.getResources().getString(R.string.gif_load_null), ShadowToast.getTextOfLatestToast());
        // After the empty result the grid holds no items.
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void searchBarLoadsTypedQueryAndBackReturnsToGifs() throws Exception {
        openGifs();
        awaitIds("happyDance01 happyCat02");
        // Opens the GIF search bar through the same search-toolbar child the emoji tests use.
        mRule.currentInputView().findViewById(R.id.suggestion_search_toolbar).findViewById(8192).performClick();
        mRule.layout();
        final GifSearchBarView bar = (GifSearchBarView) mRule.currentInputView().findViewById(R.id.gif_search_text).getParent();
        assertTrue(bar.isShown());
        mRule.type("dog");
        final TextView field = bar.findViewById(R.id.gif_search_text);
        assertEquals("dog", field.getText().toString());
        // Back hides the bar, keeps GIF mode and restores the category's GIFs in the grid.
        bar.findViewById(R.id.gif_search_back_btn).performClick();
        mRule.layout();
        assertFalse(bar.isShown());
        assertTrue(KeyboardSwitcher.getInstance().isGifKeyboardMode());
        awaitIds("happyDance01 happyCat02");

        mRule.currentInputView().findViewById(R.id.suggestion_search_toolbar).findViewById(8192).performClick();
        mRule.layout();
        mRule.type("dog");
        // Enter submits the typed query, closes the bar and shows the panel with the query's
        // results.
        mRule.tapKey(Constants.CODE_ENTER);
        mRule.layout();
        assertFalse(bar.isShown());
        assertTrue(mGifs.isShown());
        awaitIds("sadDog06 dogRun10");
    }

    @Test
    public void tenorTaskStoresANewAnonymousIdEachTime() throws Exception {
        mRule = ImeRule.start();
        // The anonymous id is read straight from the preference file the task writes to.
        final SharedPreferences prefs = mRule.ime.getSharedPreferences("vsm_ime_prefs", 0);
        new DownloadApiTenorTask(mRule.ime).execute(mService.getBaseUrl() + "v1/anonid");
        // Waits until the first fetch has stored a non-empty id.
        await(() -> !prefs.getString("anonymous_id_tenor", "").isEmpty());
        final String first = prefs.getString("anonymous_id_tenor", "");
        new DownloadApiTenorTask(mRule.ime).execute(mService.getBaseUrl() + "v1/anonid");
        // The second fetch must store an id different from the first; the wait ends only when the
        // stored value changes.
        await(() -> !first.equals(prefs.getString("anonymous_id_tenor", first)));
        final String second = prefs.getString("anonymous_id_tenor", "");
        assertNotEquals("", second);
        // a failed fetch keeps the id
        new DownloadApiTenorTask(mRule.ime).execute(mService.getBaseUrl() + "missing").get();
        mRule.layout();
        assertEquals(second, prefs.getString("anonymous_id_tenor", ""));
    }

    @Test
    public void tapSavesAndCommitsTheGifAndRecentKeepsTheNewest20() throws Exception {
        openGifs();
        awaitIds("happyDance01 happyCat02");
        final View cell = grid().getChildAt(0);
        // SendGif takes the bytes from Glide's cache only, so the GIF must have shown first
        await(() -> cell.findViewById(R.id.gif_source_mark).getVisibility() == View.VISIBLE);
        cell.findViewById(R.id.gif_image).performClick();
        await(() -> !mRule.committedContent.isEmpty());
        // Sending writes the GIF into GIF_DIR, named by its id.
        final File saved = new File(GIF_DIR, "happyDance01.gif");
        assertTrue(saved.length() > 0);
        final InputContentInfoCompat info = mRule.committedContent.get(0);
        assertEquals("Happy Dance", info.getDescription().getLabel().toString());
        assertEquals("image/gif", info.getDescription().getMimeType(0));
        // The committed content URI points at the saved file.
        assertTrue(info.getContentUri().getPath().endsWith(saved.getPath()));

        // 20 older saved GIFs besides it: the recent tab keeps the newest 20 and deletes the rest
        for (int i = 0; i < 20; i++) {
            final File old = new File(GIF_DIR, "test_old" + i + ".gif");
            Files.copy(saved.toPath(), old.toPath());
            assertTrue(old.setLastModified(saved.lastModified() - (i + 1) * 60_000L));
        }
        ((LinearLayout) mGifs.findViewById(R.id.gif_category_detail)).getChildAt(0).performClick();
        // The recent tab lists newest first, so the sent GIF leads, followed by test_old0 and
        // test_old1.
        await(() -> shownIds().startsWith("happyDance01 test_old0 test_old1"));
        // Of 21 saved files, 20 are listed.
        assertEquals(20, grid().getAdapter().getItemCount());
        // The 20 kept are happyDance01 and test_old0 to test_old18; test_old19, the oldest, is
        // deleted.
        assertTrue(new File(GIF_DIR, "test_old18.gif").exists());
        assertFalse(new File(GIF_DIR, "test_old19.gif").exists());
        // the saved GIFs show before their files go
        await(() -> {
            for (int i = 0; i < grid().getChildCount(); i++) {
                if (grid().getChildAt(i).findViewById(R.id.gif_source_mark).getVisibility() != View.VISIBLE) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void tapSendsTheDownloadKeptInGifTempWhenGlideHasNone() throws Exception {
        // Seeds gif_temp with the GIF from the service before the panel opens, so when the cell is
        // tapped the only copy of it is this file.
        TEMP_DIR.mkdirs();
        try (InputStream in = new URL(mService.getBaseUrl() + "media/happyDance01.gif").openStream()) {
            Files.copy(in, new File(TEMP_DIR, "happyDance01.gif").toPath());
        }
        openGifs();
        awaitIds("happyDance01 happyCat02");
        grid().getChildAt(0).findViewById(R.id.gif_image).performClick();
        await(() -> !mRule.committedContent.isEmpty());
        // Sending still saves a non-empty copy into GIF_DIR.
        assertTrue(new File(GIF_DIR, "happyDance01.gif").length() > 0);
    }

    /**
     * Decodes as a device does for a GIF of more than one frame, which Robolectric's legacy
     * graphics don't: they open no file source at this SDK, and never decode an animation.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowAnimatedGifDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) {
            // Reads the descriptor through ShadowImageDecoder's stream-based nCreate with a
            // 4096-byte buffer, then sets the private mAnimated field to preferAnimation so the
            // decoder reports an animation when one was asked for.
            final ImageDecoder decoder = nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
            ReflectionHelpers.setField(decoder, "mAnimated", preferAnimation);
            return decoder;
        }
    }

    /** Decodes as a device does for a GIF of one frame: a still picture. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowStillGifDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) {
            // The same stream path, but with false, so the GIF decodes as one frame.
            return nCreate(new FileInputStream(fd), new byte[4096], false, src);
        }
    }

    /** An animation with a handle, so that it can start. */
    @Implements(AnimatedImageDrawable.class)
    public static class ShadowStartableAnimation extends ShadowDrawable {
        @Implementation
        protected static long nCreate(long decoder, ImageDecoder source, int width, int height, long colorSpace,
                boolean extended, Rect crop) {
            // Returns 1 as the native handle.
            return 1;
        }
    }

    @Test
    @Config(shadows = {ShadowAnimatedGifDecoder.class, ShadowStartableAnimation.class})
    public void downloadGifTaskSavesToGifTempAndShowsIt() throws Exception {
        // Decodes with the animated decoder shadow and the startable animation shadow named above.
        final GifViewHolder holder = download("test_download", "happyCat02");
        // DownloadGifTask saves the download into gif_temp under the item's id.
        assertTrue(new File(TEMP_DIR, "test_download.gif").length() > 0);
        assertTrue(holder.imgItem.getDrawable() instanceof AnimatedImageDrawable);
        // The drawable's intrinsic width equals the 80 passed to DownloadGifTask.
        assertEquals(80, holder.imgItem.getDrawable().getIntrinsicWidth());
    }

    /** Runs DownloadGifTask on a new holder until it shows the GIF. */
    private GifViewHolder download(final String id, final String gif) throws Exception {
        mRule = ImeRule.start();
        final GifViewHolder holder = new GifViewHolder(LayoutInflater.from(mRule.currentInputView().getContext())
                .inflate(R.layout.gif_item_view, null));
        final GifItem item = new GifItem(id, mService.getBaseUrl() + "media/" + gif + ".gif", false, gif, 40, 40, 0);
        // The task receives the item, the holder to fill, the size 80 and the IME.
        new DownloadGifTask(item, holder, 80, mRule.ime).execute(item);
        // Waits until the task has put a drawable on the holder's image.
        await(() -> holder.imgItem.getDrawable() != null);
        // The task tags the image with the item it loaded.
        assertSame(item, holder.imgItem.getTag());
        return holder;
    }

    @Test
    @Config(shadows = ShadowStillGifDecoder.class)
    public void downloadGifTaskShowsAStillGif() throws Exception {
        // Passes once a drawable is shown; with the still decoder the GIF decodes as a single
        // frame.
        download("test_still", "catNap09");
    }
}
