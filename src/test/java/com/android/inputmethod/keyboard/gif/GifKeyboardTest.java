package com.android.inputmethod.keyboard.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;
import com.vinsmart.vboard.stub.LocalGifService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GifKeyboardTest {
    private LocalGifService mService;
    private ImeRule mRule;
    private GifKeyBoardView mGifs;

    @Before
    public void setUp() throws Exception {
        mService = LocalGifService.start(0);
        ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Settings.PREF_GIPHY_BASE_URL, mService.getBaseUrl()).commit();
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
        mRule.layout();
    }

    private RecyclerView grid() {
        return mGifs.findViewById(R.id.gif_recycler_view);
    }

    private GifItem shownItem(int position) {
        return (GifItem) grid().getChildAt(position).findViewById(R.id.gif_image).getTag(R.id.gif_image);
    }

    @Test
    public void gifCodeShowsTabsAndLoadsFirstCategory() throws Exception {
        mRule = ImeRule.start("image/gif");
        mRule.ime.onCodeInput(-17, -1, -1, false);
        mRule.layout();
        mGifs = mRule.currentInputView().findViewById(R.id.gif_keyboard_view);
        assertTrue(mGifs.isShown());
        final LinearLayout tabs = mGifs.findViewById(R.id.gif_category_detail);
        assertEquals(9, tabs.getChildCount());
        assertEquals("Happy", ((TextView) tabs.getChildAt(1)).getText().toString());
        await(() -> grid().getAdapter().getItemCount() > 0);
        System.out.println("children " + grid().getChildCount() + " req " + mService.getRequests());
        assertEquals("happyDance01", shownItem(0).getId());
        await(() -> grid().getChildAt(0).findViewById(R.id.gif_source_mark).getVisibility() == View.VISIBLE);
    }
}
