/*
 * Exercises the suggestion toolbar and the search toolbar of the IME under Robolectric. It covers
 * item order from defaults and saved preferences, layout around gone items, the action of each
 * item, expanding, drag reordering kept across starts, the search flows on the media panels, and
 * the items an editor disables. Items are found by numeric view ids, all powers of two here, and
 * order strings list child ids each followed by a bar. Each test starts an ImeRule, taps through
 * tap or click, which lay out again after every click, and reads state from the rule's current
 * input view. prefs commits a preference before the next start reads it.
 */
package com.android.inputmethod.keyboard.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ToolbarManagerTest {
    /**
     * Ids of the items that stay off the toolbar until id 64 expands it. The leading bar lets this
     * follow an order string that ends with 64 and no bar.
     */
    private static final String ALL = "|128|256|512|1024|2048|";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ImeRule mRule;

    @Before
    public void setUp() {
        // The GIF panel loads from this machine, not from the outside host.
        prefs(Settings.PREF_GIPHY_BASE_URL, "http://127.0.0.1:9/");
    }

    private ToolbarView toolbar() {
        return mRule.currentInputView().findViewById(R.id.suggestion_toolbar);
    }

    private ToolbarSearchView searchBar() {
        return mRule.currentInputView().findViewById(R.id.suggestion_search_toolbar);
    }

    private boolean shown(final int id) {
        return mRule.currentInputView().findViewById(id).isShown();
    }

    private void tap(final ViewGroup bar, final int itemId) {
        bar.findViewById(itemId).performClick();
        mRule.layout();
    }

    private void click(final int id) {
        mRule.currentInputView().findViewById(id).performClick();
        mRule.layout();
    }

    /** The item shows within the toolbar's bounds. */
    private boolean onToolbar(final int id) {
        final View item = toolbar().findViewById(id);
        // True only when the item is visible, laid out with a non-zero width, and vertically
        // inside the toolbar; collapsed items of ALL fail this.
        return item.isShown() && item.getWidth() > 0 && item.getTop() >= 0 && item.getBottom() <= toolbar().getHeight();
    }

    private static String order(final ViewGroup bar) {
        final StringBuilder ids = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            ids.append(bar.getChildAt(i).getId()).append('|');
        }
        return ids.toString();
    }

    private void prefs(final String key, final Object value) {
        // Booleans are stored as booleans and any other value is cast to String. commit writes
        // synchronously, so the next ImeRule.start sees the value.
        final SharedPreferences.Editor editor = ApplicationUtils.getDefaultSharedPreferences(mApp).edit();
        (value instanceof Boolean ? editor.putBoolean(key, (Boolean) value) : editor.putString(key, (String) value)).commit();
    }

    @Test
    public void startShowsDefaultGroupsOrSavedOrderWithSwitchOnlyWhenSuggestionsOn() {
        mRule = ImeRule.start();
        // Default toolbar order is ids 1 to 64, then ALL. The search bar holds 4096, the three
        // media ids, then 8192.
        assertEquals("1|2|4|8|16|32|64" + ALL, order(toolbar()));
        assertEquals("4096|2|4|8|8192|", order(searchBar()));
        assertTrue(onToolbar(1) && onToolbar(64));
        assertFalse(onToolbar(128) || onToolbar(2048));

        // A saved order gets the switch item added or removed to match the suggestion setting.
        prefs("INDEX_TOOLBAR_ICONS", "8|2|4|16|32|64" + ALL);
        // Suggestions are on by default, so id 1 is put in front of the saved order that lacks it.
        mRule = ImeRule.start();
        assertEquals("1|8|2|4|16|32|64" + ALL, order(toolbar()));
        prefs("INDEX_TOOLBAR_ICONS", "1|8|2|4|16|32|64" + ALL);
        // With suggestions off, the saved 1 is dropped, and 8, saved before 2, is also laid out to
        // the left of it.
        prefs(Settings.PREF_SHOW_SUGGESTIONS, false);
        mRule = ImeRule.start();
        assertEquals("8|2|4|16|32|64" + ALL, order(toolbar()));
        assertTrue(onToolbar(8) && onToolbar(64));
        assertFalse(onToolbar(128));
        assertTrue(toolbar().findViewById(8).getLeft() < toolbar().findViewById(2).getLeft());

        // Rebuilding the groups leaves one set of items on the search toolbar.
        final View view = View.inflate(mRule.currentInputView().getContext(), R.layout.input_view, null);
        // A manager built on a freshly inflated view and told to rebuild the defaults must not
        // append a second copy of the search items.
        new ToolbarManager(mRule.ime, view, false).updateGroupOneDefaultIcons();
        assertEquals("4096|2|4|8|8192|", order(view.findViewById(R.id.suggestion_search_toolbar)));
    }

    /** Hides an icon: the next one takes its place. */
    private void hide(final ViewGroup bar, final int gone, final int next) {
        // Passes only if layout skips gone children, so that the next item moves into the freed
        // left position.
        final int left = bar.findViewById(gone).getLeft();
        bar.findViewById(gone).setVisibility(View.GONE);
        mRule.layout();
        assertEquals(left, bar.findViewById(next).getLeft());
    }

    @Test
    public void iconsAfterAGoneIconAreLaidOut() {
        mRule = ImeRule.start("image/*");
        // Hides an item on the emoji panel's search bar, returns with 4096, expands the toolbar
        // and hides an item there, then hides an item in a ToolbarDemoView.
        tap(toolbar(), 2);
        hide(searchBar(), 2, 4);
        tap(searchBar(), 4096);
        tap(toolbar(), 64);
        hide(toolbar(), 2, 4);
        // The expanded toolbar labels its second group.
        toolbar().draw(new Canvas(Bitmap.createBitmap(toolbar().getWidth(), toolbar().getHeight(), Bitmap.Config.ARGB_8888)));

        // The demo view gets three plain views as drag items and is added under the main
        // container, so layout measures it before hide runs.
        final ToolbarDemoView demo = new ToolbarDemoView(mRule.currentInputView().getContext(), null);
        for (final int id : new int[]{2, 4, 8}) {
            final View icon = new View(mApp);
            icon.setId(id);
            demo.addDragView(icon, icon, id);
        }
        ((LinearLayout) mRule.currentInputView().findViewById(R.id.main_container_view)).addView(demo);
        mRule.layout();
        hide(demo, 4, 8);
    }

    @Test
    public void tapOnEachItemDoesItsAction() {
        mRule = ImeRule.start("image/*");
        // Id 1024 sits in the expanded group, so 64 is tapped first to reveal it. After each panel
        // opens, code -14 must bring back both the keyboard and the toolbar.
        final int[] items = {2, 4, 8, 1024};
        final int[] panels = {R.id.emoji_palettes_view, R.id.gif_keyboard_view, R.id.sticker_keyboard_view,
                R.id.image_send_view};
        for (int i = 0; i < items.length; i++) {
            if (items[i] == 1024) {
                tap(toolbar(), 64);
            }
            tap(toolbar(), items[i]);
            assertTrue(shown(panels[i]));
            assertFalse(mRule.keyboardView().isShown());
            mRule.ime.onCodeInput(-14, -1, -1, false);
            mRule.layout();
            assertTrue(mRule.keyboardView().isShown() && toolbar().isShown());
        }

        tap(toolbar(), 32);
        // Id 32 starts SettingsActivity; id 256, in the expanded group, starts it with the theme
        // fragment as an extra.
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        tap(toolbar(), 64);
        tap(toolbar(), 256);
        started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ThemeSettingsFragment.class.getName(), started.getStringExtra(SettingsActivity.EXTRA_FRAGMENT));

        ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("clip", "pasted "));
        // Id 128 pastes the clip. With location permission and a simulated GPS fix, id 512 then
        // adds the fix's latitude and longitude, which gives the combined text.
        tap(toolbar(), 128);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationManager locationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(21.028511);
        location.setLongitude(105.804817);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        tap(toolbar(), 64);
        tap(toolbar(), 512);
        assertEquals("pasted 21.028511, 105.804817", mRule.text());

        // Tapping 64 again collapses the toolbar; id 1 then swaps the toolbar for the suggestion
        // strip.
        tap(toolbar(), 64);
        assertFalse(toolbar().isExpanded());
        tap(toolbar(), 1);
        assertTrue(shown(R.id.suggestion_strip));
        assertFalse(toolbar().isShown());
    }

    private void drag(final View from, final View to) {
        // Touches go down at the source centre, move 50 px right, move to the target centre and go
        // up there. All points are in toolbar coordinates, since both views are its children.
        final float x = from.getLeft() + from.getWidth() / 2f;
        final float y = from.getTop() + from.getHeight() / 2f;
        final float toX = to.getLeft() + to.getWidth() / 2f;
        final float toY = to.getTop() + to.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 50, y);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        mRule.layout();
    }

    private void touch(final int action, final float x, final float y) {
        // Down time and event time are the same uptime, and the event is recycled once it has been
        // dispatched.
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        toolbar().dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void moreExpandsAndDragSwapsItemsAndOrderIsKeptForNextStart() {
        mRule = ImeRule.start("image/*");
        tap(toolbar(), 64);
        assertTrue(toolbar().isExpanded());
        assertTrue(onToolbar(128) && onToolbar(1024) && onToolbar(2048));
        // Dragging 128 onto 2 swaps them: 128 takes the second slot, and 2 moves to 128's old slot
        // after 64.
        drag(toolbar().findViewById(128), toolbar().findViewById(2));
        assertEquals("1|128|4|8|16|32|64|2|256|512|1024|2048|", order(toolbar()));
        // A drag may take an item up to the toolbar's edge on each side.
        final View item = toolbar().findViewById(4);
        final DragItem dragItem = new DragItem(mApp);
        // Within a toolbar-sized area, the item may move left by its own left and up by its own
        // top, so both limits are the negated position.
        dragItem.startDetectingOnPossibleDrag(toolbar().getWidth(), toolbar().getHeight(), item, 2);
        assertEquals(-item.getLeft(), dragItem.maxLeftOffset);
        assertEquals(-item.getTop(), dragItem.maxTopOffset);
        dragItem.stopDetecting();

        // Finishing the input view collapses the toolbar, and the swapped order is stored so that
        // a fresh start shows it.
        mRule.ime.onFinishInputView(true);
        assertFalse(toolbar().isExpanded());
        mRule = ImeRule.start();
        assertEquals("1|128|4|8|16|32|64|2|256|512|1024|2048|", order(toolbar()));
    }

    @Test
    public void searchToolbarOnMediaPanelGoesBackOrOpensSearch() {
        mRule = ImeRule.start("image/*");
        tap(toolbar(), 2);
        assertTrue(searchBar().isShown());
        assertFalse(toolbar().isShown());
        // The search bar records which media item opened it.
        assertEquals(2, searchBar().getIconFocusTag());
        tap(searchBar(), 4096);
        assertTrue(toolbar().isShown() && mRule.keyboardView().isShown());
        assertFalse(searchBar().isShown());

        tap(toolbar(), 2);
        // 8192 opens the emoji search field with the keyboard beneath it and both bars hidden. The
        // back button returns to the search bar, where 4 switches to the GIF panel and 8192 opens
        // the GIF search instead.
        tap(searchBar(), 8192);
        assertTrue(shown(R.id.emoji_search_text) && mRule.keyboardView().isShown());
        assertFalse(toolbar().isShown() || searchBar().isShown());
        click(R.id.emoji_search_back_btn);
        tap(searchBar(), 4);
        assertTrue(shown(R.id.gif_keyboard_view) && searchBar().isShown());
        tap(searchBar(), 8192);
        assertTrue(shown(R.id.gif_search_text) && mRule.keyboardView().isShown());
        assertFalse(toolbar().isShown() || searchBar().isShown());
    }

    @Test
    public void aNewInputClosesTheOpenSearchBar() {
        mRule = ImeRule.start("image/*");
        // Each pair is a media item and its search field. After input restarts, only the a typed
        // on the keyboard reaches the editor, so the two passes leave aa and none of the dog text.
        for (final int[] panelAndField : new int[][]{{2, R.id.emoji_search_text}, {4, R.id.gif_search_text}}) {
            tap(toolbar(), panelAndField[0]);
            tap(searchBar(), 8192);
            mRule.type("dog");
            mRule.ime.onFinishInputView(true);
            mRule.startInput(InputType.TYPE_CLASS_TEXT, "image/*");
            assertFalse(shown(panelAndField[1]));
            assertTrue(toolbar().isShown() && mRule.keyboardView().isShown());
            mRule.type("a");
        }
        assertEquals("aa", mRule.text());
        // The emoji panel still opens normally after both searches were closed.
        tap(toolbar(), 2);
        assertTrue(shown(R.id.emoji_palettes_view));
    }

    @Test
    public void editorStatesDisableItemsAndHideFunctionBarHidesBothBars() {
        mRule = ImeRule.start();
        // In an editor without image content, ids 4 and 8 leave the keyboard showing and id 16 is
        // marked disabled.
        tap(toolbar(), 4);
        tap(toolbar(), 8);
        assertTrue(mRule.keyboardView().isShown());
        assertTrue(toolbar().isDisableOnclick(16));
        tap(toolbar(), 2);
        // On the emoji search bar, the disabled GIF item keeps the emoji panel shown.
        tap(searchBar(), 4);
        assertTrue(shown(R.id.emoji_palettes_view));
        // Still so after leaving the emoji search.
        tap(searchBar(), 8192);
        click(R.id.emoji_search_back_btn);
        tap(searchBar(), 4);
        assertTrue(shown(R.id.emoji_palettes_view));

        tap(searchBar(), 4096);
        tap(toolbar(), 64);
        // Id 1024 is disabled as well: tapping it leaves the toolbar expanded over the keyboard.
        tap(toolbar(), 1024);
        assertTrue(toolbar().isExpanded() && mRule.keyboardView().isShown());

        // Image content and a voice IME enable the items; the hide-function-bar setting hides both bars.
        final InputMethodSubtype voice = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeMode("voice").build();
        // Registers one enabled input method whose only subtype has the mode voice.
        shadowOf((InputMethodManager) mApp.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Arrays.asList(new InputMethodInfo(new InputMethodInfo("voice.ime", "voice.ime.Ime", "Voice", null),
                        Arrays.asList(voice))));
        prefs(Settings.PREF_HIDE_FUNCTION_BAR, true);
        mRule = ImeRule.start("image/*");
        assertFalse(toolbar().isDisableOnclick(16) || toolbar().isDisableOnclick(4) || toolbar().isDisableOnclick(1024));
        assertFalse(toolbar().isShown() || searchBar().isShown());
    }
}
