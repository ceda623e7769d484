/*
 * Builds and runs the keyboard's function toolbar. It fills a main toolbar and a search toolbar
 * with icon items, sends taps on them to the input method service, and adds emoji and GIF search
 * bars above the keyboard frame when first needed. Outside T9 mode, the constructor fills the main
 * toolbar from a default icon list or from a saved "|"-separated order of item ids, then fills the
 * search toolbar. A shared ToolBarStatus records whether default or search mode is active. Each
 * tap updates that mode and the icon focus, then dispatches an action through LatinIME, which
 * setListener must supply before any tap arrives.
 */
package com.android.inputmethod.keyboard.toolbar;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.emoji.EmojiSearchBarView;
import com.android.inputmethod.keyboard.gif.GifSearchBarView;
import com.android.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.utils.CommonPreferences;
import com.vinsmart.vboard.R;

/**
 * Hosts both the main toolbar and the search toolbar, so icon taps from either view come back to
 * the two callbacks below.
 */
public class ToolbarManager implements ToolbarView.Host, ToolbarSearchView.Host {
    private static final String TAG = "ToolbarManager";
    /**
     * Static, so every instance shares it. It is set only in updateToolbarView and stays false
     * until then, so the tap and focus paths keep GIF and sticker search items disabled until
     * media support is reported.
     */
    private static boolean mIsSupportMediaType;
    /**
     * Fragment class name passed to LatinIME.launchSettings so that the theme page opens directly.
     */
    private static final String SETTING_THEME_FRAGMENT = ThemeSettingsFragment.class.getName();
    /**
     * Maps item id to drawable. get returns null for an id with no entry, and passing that null
     * into addIcon's int parameter throws NullPointerException on unboxing, for example when a
     * saved order holds an unknown id.
     */
    private static final SparseArray<Integer> mMappingValue = new SparseArray<>();
    /**
     * Maps item id to the string resource used as the item's content description. It is keyed
     * exactly like mMappingValue.
     */
    private static final SparseArray<Integer> mMappingAccessibilityDes = new SparseArray<>();
    // Toolbar item ids are bit flags, each mapped to its icon and accessibility description.
    static {

        mMappingValue.clear();
        mMappingAccessibilityDes.clear();
        mMappingValue.put(ToolBarStatus.ITEM_SWITCH, R.drawable.ic_toolbar_switch);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_SWITCH, R.string.tool_bar_accessibility_switch);
        mMappingValue.put(ToolBarStatus.ITEM_EMOJI, R.drawable.ic_toolbar_emoji);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_EMOJI, R.string.tool_bar_emoji);
        mMappingValue.put(ToolBarStatus.ITEM_GIF, R.drawable.ic_toolbar_gif);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_GIF, R.string.tool_bar_accessibility_gif);
        mMappingValue.put(ToolBarStatus.ITEM_STICKER, R.drawable.ic_toolebar_sticker);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_STICKER, R.string.tool_bar_accessibility_sticker);
        mMappingValue.put(ToolBarStatus.ITEM_VOICE, R.drawable.ic_toolbar_voice);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_VOICE, R.string.tool_bar_accessibility_audio);
        mMappingValue.put(ToolBarStatus.ITEM_SETTING, R.drawable.ic_toolbar_setting);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_SETTING, R.string.tool_bar_accessibility_setting);
        mMappingValue.put(ToolBarStatus.ITEM_MORE, R.drawable.ic_toolbar_more);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_MORE, R.string.tool_bar_accessibility_more);
        mMappingValue.put(ToolBarStatus.ITEM_CLIPBOARD, R.drawable.ic_toolbar_clipboard);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_CLIPBOARD, R.string.tool_bar_accessibility_clipboard);
        mMappingValue.put(ToolBarStatus.ITEM_THEME, R.drawable.ic_toolbar_theme);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_THEME, R.string.tool_bar_accessibility_theme);
        mMappingValue.put(ToolBarStatus.ITEM_LOCATION, R.drawable.ic_toolbar_loaction);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_LOCATION, R.string.tool_bar_accessibility_location);
        mMappingValue.put(ToolBarStatus.ITEM_IMAGE, R.drawable.ic_toolbar_image);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_IMAGE, R.string.tool_bar_accessibility_image);
        mMappingValue.put(ToolBarStatus.ITEM_BOTTOM_BACK, R.drawable.ic_toolbar_back);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_BOTTOM_BACK, R.string.tool_bar_accessibility_back_to_main_keyboard);
        // The search-mode entries have descriptions here, but addSearchGroupIcon never reads this
        // map, so search toolbar items get no content description from this class.
        mMappingValue.put(ToolBarStatus.ITEM_SEARCH_MODE_BACK, R.drawable.ic_toolbar_search_back);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_SEARCH_MODE_BACK, R.string.tool_bar_accessibility_back);
        mMappingValue.put(ToolBarStatus.ITEM_SEARCH_MODE_SEARCH, R.drawable.ic_toolbar_search);
        mMappingAccessibilityDes.put(ToolBarStatus.ITEM_SEARCH_MODE_SEARCH, R.string.tool_bar_accessibility_search_gif);

    }

    /**
     * Group one when suggestions are not enabled per user settings: six items, with no switch
     * item.
     */
    public static final int[] DEFAULT_GROUP_ONE_DRAWABLE = {
            ToolBarStatus.ITEM_EMOJI,
            ToolBarStatus.ITEM_GIF,
            ToolBarStatus.ITEM_STICKER,
            ToolBarStatus.ITEM_VOICE,
            ToolBarStatus.ITEM_SETTING,
            ToolBarStatus.ITEM_MORE
    };
    /**
     * Group one when suggestions are enabled per user settings: the same six items, led by
     * ITEM_SWITCH, seven in all.
     */
    public static final int[] MORE_GROUP_ONE_DRAWABLE = {
            ToolBarStatus.ITEM_SWITCH,
            ToolBarStatus.ITEM_EMOJI,
            ToolBarStatus.ITEM_GIF,
            ToolBarStatus.ITEM_STICKER,
            ToolBarStatus.ITEM_VOICE,
            ToolBarStatus.ITEM_SETTING,
            ToolBarStatus.ITEM_MORE
    };
    /**
     * Second group of the main toolbar. Its length is also passed as the group-two size when a
     * saved order is restored.
     */
    public static final int[] DEFAULT_GROUP_TWO_ICON = {
            ToolBarStatus.ITEM_CLIPBOARD,
            ToolBarStatus.ITEM_THEME,
            ToolBarStatus.ITEM_LOCATION,
            ToolBarStatus.ITEM_IMAGE
    };
    /**
     * Bottom group: the single back-to-main-keyboard item.
     */
    public static final int[] DEFAULT_GROUP_BOTTOM_ICON = {
            ToolBarStatus.ITEM_BOTTOM_BACK
    };
    /**
     * Fixed item order for the search toolbar. It is rebuilt from this array each time and never
     * taken from the saved order.
     */
    public static final int[] SEARCH_TOOLBAR_MODE = {
            ToolBarStatus.ITEM_SEARCH_MODE_BACK,
            ToolBarStatus.ITEM_EMOJI,
            ToolBarStatus.ITEM_GIF,
            ToolBarStatus.ITEM_STICKER,
            ToolBarStatus.ITEM_SEARCH_MODE_SEARCH
    };
    /**
     * Group-one array chosen from the current setting. Its length is the group-one size whenever
     * no saved order overrides it.
     */
    private int[] mToolbarIcons;
    private final Context mContext;
    /**
     * Null in T9 mode, as are mToolbarSearchView and mUiState. The methods that check mToolbarView
     * for null return early in that mode.
     */
    private ToolbarView mToolbarView;
    private ToolbarDemoView mToolbarDemoView;
    private ToolbarSearchView mToolbarSearchView;
    private EmojiSearchBarView mEmojiSearchView;
    /**
     * The emoji and GIF search bars stay null until setEmojiSearchMode or setGifSearchMode first
     * creates them.
     */
    private GifSearchBarView mGifSearchView;
    private LatinIME mLatinIME;
    private ToolBarStatus mUiState;
    /**
     * Settings snapshot taken at construction. updateSettingValue compares against it so that the
     * views are pushed only real changes.
     */
    private SettingsValues mSettingsValues;
    /**
     * Root input view. It is used to find both toolbars and the main container into which the
     * search bars are inserted.
     */
    private View mInputView;

    /**
     * Asks the toolbar to serialize its current child order and stores it under
     * "INDEX_TOOLBAR_ICONS". initIcons reads the same key and parses it as "|"-separated decimal
     * item ids, so both sides must keep that format. In T9 mode nothing is saved.
     */
    public void saveIndexOfChildren() {
        if (mToolbarView != null) {
            String indexOfChildren = mToolbarView.saveIndexOfChildren();
            Log.i(TAG, "saveIndexOfChildren: indexOfChildren = " + indexOfChildren);
            CommonPreferences.getInstance(mContext)
                    .putString("INDEX_TOOLBAR_ICONS", indexOfChildren);
        }
    }

    /**
     * The view under R.id.suggestion_toolbar is assigned to ToolbarDemoView in T9 mode and to
     * ToolbarView otherwise, so the layout must hold the matching type, or the inferred cast
     * throws ClassCastException.
     */
    public ToolbarManager(Context context, View view, boolean isT9Mode) {
        mContext = context;
        mInputView = view;
        mSettingsValues = Settings.getInstance().getCurrent();
        boolean isSuggestionsEnabledPerUserSettings = mSettingsValues.isSuggestionsEnabledPerUserSettings();
        // With suggestions enabled per user settings, group one gains the switch item: 7 icons
        // instead of 6.
        mToolbarIcons = isSuggestionsEnabledPerUserSettings ? MORE_GROUP_ONE_DRAWABLE : DEFAULT_GROUP_ONE_DRAWABLE;
        if (isT9Mode) {
            mToolbarDemoView = view.findViewById(R.id.suggestion_toolbar);
            initDemoModeIcons();
        } else {
            mToolbarView = view.findViewById(R.id.suggestion_toolbar);
            // Hosts are set before any icons are added, so every item created below reports taps
            // to this manager.
            mToolbarView.setHost(this);
            mToolbarSearchView = view.findViewById(R.id.suggestion_search_toolbar);
            mToolbarSearchView.setHost(this);
            mUiState = new ToolBarStatus();
            // The same flag that chose mToolbarIcons is passed on, so initIcons can reconcile a
            // saved order with it.
            initIcons(isSuggestionsEnabledPerUserSettings);
        }
    }

    /**
     * Inflates the emoji search bar without a parent and inserts it at the keyboard frame's index,
     * which places it just above the frame. mLatinIME is handed over at creation, so setListener
     * must already have run.
     */
    private void createEmojiSearchView() {
        mEmojiSearchView = (EmojiSearchBarView) LayoutInflater
                .from(mInputView.getContext())
                .inflate(R.layout.emoji_search_layout, null);
        LinearLayout mainContainerView = mInputView.findViewById(R.id.main_container_view);
        mainContainerView.addView(mEmojiSearchView, getIndexMainView(mainContainerView));
        mEmojiSearchView.setLatinIME(mLatinIME);
    }

    /**
     * Same insertion as the emoji bar. It also copies the main toolbar's icon colour, so it needs
     * mToolbarView and works only outside T9 mode.
     */
    private void createGifSearchView() {
        mGifSearchView = (GifSearchBarView) LayoutInflater
                .from(mInputView.getContext())
                .inflate(R.layout.gif_search_layout, null);
        LinearLayout mainContainerView = mInputView.findViewById(R.id.main_container_view);
        mainContainerView.addView(mGifSearchView, getIndexMainView(mainContainerView));
        mGifSearchView.setLatinIME(mLatinIME);
        mGifSearchView.setInputView(mInputView);
        mGifSearchView.setToolBarIconColor(mToolbarView.mToolBarIconColor);
    }

    /**
     * Returns the index of the first child whose id is main_keyboard_frame, or 0 when there is
     * none, which puts the new bar at the top. Example: for children [toolbar, search toolbar,
     * keyboard frame] it returns 2. The bar goes in at 2 and the frame moves to 3.
     */
    private int getIndexMainView(LinearLayout viewGroup) {
        int index = 0;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View view = viewGroup.getChildAt(i);
            if (view.getId() == R.id.main_keyboard_frame) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void setDisableToolBar(boolean disableToolBar) {
        Log.d(TAG, "setDisableToolBar= " + disableToolBar);
        mToolbarView.setDisableToolBar(disableToolBar);
    }

    public void setDisableMediaImageType() {
        mToolbarView.setDisableMediaImageType();
    }

    public void setDisableToolBarItem(int icon) {
        mToolbarView.setDisableToolBarItem(icon);
    }

    public void setDisableToolBarSearchItem(int... tag) {
        mToolbarSearchView.setDisableToolBarItem(tag);
    }

    public void setEnableToolBarSearchItem(int... tag) {
        mToolbarSearchView.setEnableToolBarItem(tag);
    }

    public void enableAllToolBarSearchItem() {
        mToolbarSearchView.enableAllItems();
    }

    public void setEnableToolBarItem(int icon) {
        mToolbarView.setEnableToolBarItem(icon);
    }

    public void enableAllToolBarItem() {
        mToolbarView.enableAllItems();
    }

    /**
     * The first visible view wins, checked in this order: main toolbar, search toolbar, GIF bar,
     * emoji bar. Returns 0 when none is visible. The emoji bar reports its laid-out height, which
     * is 0 before its first layout.
     */
    public int getToolBarHeight() {
        if (mToolbarView.isVisible()) {
            return mToolbarView.getToolBarHeight();
        } else if (mToolbarSearchView.isVisible()) {
            return mToolbarSearchView.getToolBarHeight();
        } else if (mGifSearchView != null && mGifSearchView.isVisible()) {
            return mGifSearchView.getHeightOfGifSearchView();
        } else if (mEmojiSearchView != null && mEmojiSearchView.isVisible()) {
            return mEmojiSearchView.getHeight();
        }
        return 0;
    }

    /**
     * Restores the main toolbar from the saved order if one exists, otherwise from defaults. A
     * leading "1|" entry is added when the setting is on and removed when it is off, and groupOne
     * becomes the matching size constant. Example: setting on, saved "A|B|C" becomes "1|A|B|C".
     * When the saved order already agrees with the setting, groupOne stays mToolbarIcons.length.
     */
    private void initIcons(boolean isSuggestionsEnabledPerUserSettings) {
        String indexOfChildren = CommonPreferences.getInstance(mContext)
                .getString("INDEX_TOOLBAR_ICONS");
        Log.i(TAG, "initIcons: indexOfChildren = " + indexOfChildren);
        int groupOne = mToolbarIcons.length;
        // The null check covers a missing key and isEmpty covers a stored empty string. Either way
        // the three default groups are built in order: group one, group two, bottom.
        if (indexOfChildren == null || TextUtils.isEmpty(indexOfChildren)) {
            initGroupOneDefaultIcons();
            initGroupTwoDefaultIcons();
            initGroupBottomDefaultIcons();
        } else {
            if (isSuggestionsEnabledPerUserSettings && !indexOfChildren.startsWith("1|")) {
                indexOfChildren = "1|" + indexOfChildren;
                // The adjusted order is stored, as mToolbarView holds no item yet.
                CommonPreferences.getInstance(mContext).putString("INDEX_TOOLBAR_ICONS", indexOfChildren);
                groupOne = Constants.TOOLBAR_ICON_SIZE_TOGGLE_BUTTON;
            }
            // Mirror of the branch above. substring(2) drops exactly the two characters "1|" and
            // stores the result.
            if (!isSuggestionsEnabledPerUserSettings && indexOfChildren.startsWith("1|")) {
                indexOfChildren = indexOfChildren.substring(2);
                CommonPreferences.getInstance(mContext).putString("INDEX_TOOLBAR_ICONS", indexOfChildren);
                groupOne = Constants.TOOLBAR_ICON_SIZE_NON_TOGGLE_BUTTON;
            }
            // split takes a regular expression, so the pipe must be escaped. An unescaped "|"
            // would match the empty string and split between every character.
            String[] items = indexOfChildren.split("\\|");
            initToolBarViewIcons(items, groupOne);
        }
        // Runs on both paths, so every rebuild of the main toolbar also rebuilds the search
        // toolbar.
        initGroupSearchMode();
    }

    /**
     * The demo view gets group one only, in default order. Saved order and content descriptions
     * play no part here.
     */
    private void initDemoModeIcons() {
        int groupOne=mToolbarIcons.length;
        for (int i = 0; i < groupOne; i++) {
            // Called on every pass with the same value, so the count is the full group size before
            // the first item is added.
            mToolbarDemoView.setGroupOneSearchCount(groupOne);
            addToolBarDemoModeGroupIcon(mMappingValue.get(mToolbarIcons[i]), mToolbarIcons[i],R.layout.row_one_toolbar_icon);
        }
    }

    /**
     * Pushes new settings to the toolbar, the search toolbar and, if created, the GIF bar, only
     * when they differ from the stored snapshot. The emoji bar is not updated here. The method
     * uses mToolbarView directly, so it works only outside T9 mode.
     */
    public void updateSettingValue(final SettingsValues settingValues) {
        if (!mSettingsValues.equals(settingValues)) {
            mSettingsValues = settingValues;
            mToolbarView.updateKeyboardSetting(settingValues);
            mToolbarSearchView.updateKeyboardSetting(settingValues);
            if (mGifSearchView != null) {
                mGifSearchView.updateKeyboardSetting(settingValues);
            }
        }
    }

    private void initGroupSearchMode() {
        int groupSearchSize = SEARCH_TOOLBAR_MODE.length;
        // A rebuild fills the search toolbar anew instead of adding a second set of items.
        mToolbarSearchView.removeAllViews();
        for (int i = 0; i < groupSearchSize; i++) {
            mToolbarSearchView.setGroupOneSearchCount(groupSearchSize);
            addSearchGroupIcon(
                    mMappingValue.get(SEARCH_TOOLBAR_MODE[i]), 
                    SEARCH_TOOLBAR_MODE[i],
                    R.layout.row_one_toolbar_icon);
        }
    }

    /**
     * Each item's view id is set to its item id. No content description is set, unlike addIcon.
     */
    private void addSearchGroupIcon(int drawable, int icon, int layout) {
        View groupView = View.inflate(mContext, layout, null);
        ImageView imageView = groupView.findViewById(R.id.noteIcon);
        imageView.setImageResource(drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        setChildId(groupView, icon);
        addGroupSearchItems(icon, groupView, imageView);
    }
    private void addToolBarDemoModeGroupIcon(int drawable, int icon, int layout) {
        View groupView = View.inflate(mContext, layout, null);
        ImageView imageView = groupView.findViewById(R.id.noteIcon);
        imageView.setImageResource(drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        setChildId(groupView, icon);
        addGroupToolBarDemoItems(icon, groupView, imageView);
    }

    /**
     * All three group sizes are set before any item is added. Each entry is then parsed with
     * Integer.valueOf, so a non-numeric entry throws NumberFormatException. Group two and bottom
     * sizes come from the default arrays, whatever the saved string holds.
     */
    private void initToolBarViewIcons(String[] items, int groupOne) {
        int size = items.length;
        mToolbarView.setGroupOneIconSize(groupOne);
        mToolbarView.setGroupTwoIconSize(DEFAULT_GROUP_TWO_ICON.length);
        mToolbarView.setGroupBottomIconSize(DEFAULT_GROUP_BOTTOM_ICON.length);
        for (int i = 0; i < size; i++) {
            addIcon(mMappingValue.get(Integer.valueOf(items[i])),
                    Integer.valueOf(items[i]),
                    R.layout.row_one_toolbar_icon,
                    mMappingAccessibilityDes.get(Integer.valueOf(items[i]))
                    );
        }
    }

    private void addGroupSearchItems(int icon, View view, View imageView) {
        mToolbarSearchView.addDragView(view, imageView, icon);
    }

    private void addGroupToolBarDemoItems(int icon, View view, View imageView) {
        mToolbarDemoView.addDragView(view, imageView, icon);
    }

    /**
     * Default path for group one: the size is set first, then the items are added in array order
     * with their descriptions.
     */
    private void initGroupOneDefaultIcons() {
        int size=mToolbarIcons.length;
        mToolbarView.setGroupOneIconSize(size);
        for (int i = 0; i < size; i++) {
            addIcon(mMappingValue.get(mToolbarIcons[i]), mToolbarIcons[i],R.layout.row_one_toolbar_icon,mMappingAccessibilityDes.get(mToolbarIcons[i]));
        }
    }

    /**
     * Re-reads the setting and swaps the group-one array before rebuilding. Two items stay fixed
     * when the switch item is present, one otherwise. removeAllViews must come before initIcons,
     * because addIcon only appends and the old items would otherwise remain.
     */
    public void updateGroupOneDefaultIcons() {
        final boolean isSuggestionsEnabledPerUserSettings =
                Settings.getInstance().getCurrent().isSuggestionsEnabledPerUserSettings();
        mToolbarIcons = isSuggestionsEnabledPerUserSettings ? MORE_GROUP_ONE_DRAWABLE :
                DEFAULT_GROUP_ONE_DRAWABLE;
        mToolbarView.setGroupOneIconSize(mToolbarIcons.length);
        mToolbarView.setNumberIconNotMove(isSuggestionsEnabledPerUserSettings ? 2 : 1);
        mToolbarView.removeAllViews();
        initIcons(isSuggestionsEnabledPerUserSettings);
        mToolbarView.requestLayout();
    }

    /**
     * Unlike updateGroupOneDefaultIcons, this returns early when suggestions are off and keeps
     * mToolbarIcons unchanged. Group one therefore uses the array chosen earlier, while the saved
     * order is still reconciled with the current setting.
     */
    public void updateGroupOneIcons() {
        SettingsValues settingsValues = Settings.getInstance().getCurrent();
        if (!settingsValues.isSuggestionsEnabled()) {
            return;
        }
        final boolean isSuggestionsEnabledPerUserSettings =
                settingsValues.isSuggestionsEnabledPerUserSettings();
        mToolbarView.setGroupOneIconSize(mToolbarIcons.length);
        mToolbarView.setNumberIconNotMove(isSuggestionsEnabledPerUserSettings ? 2 : 1);
        mToolbarView.removeAllViews();
        initIcons(isSuggestionsEnabledPerUserSettings);
        mToolbarView.requestLayout();
    }

    /**
     * Group two's size is set here, but only on the default path. initToolBarViewIcons sets it for
     * a restored order.
     */
    private void initGroupTwoDefaultIcons() {
        int size = DEFAULT_GROUP_TWO_ICON.length;
        mToolbarView.setGroupTwoIconSize(size);
        for (int i = 0; i < size; i++) {
            addIcon(
                    mMappingValue.get(DEFAULT_GROUP_TWO_ICON[i]), 
                    DEFAULT_GROUP_TWO_ICON[i],
                    R.layout.row_one_toolbar_icon,
                    mMappingAccessibilityDes.get(DEFAULT_GROUP_TWO_ICON[i]));
        }
    }

    /**
     * Adds only the back item. Its group size is not set on this path.
     */
    private void initGroupBottomDefaultIcons() {
        int drawableId = ToolBarStatus.ITEM_BOTTOM_BACK;
        addIcon(
                mMappingValue.get(drawableId), 
                drawableId,
                R.layout.row_one_toolbar_icon,
                mMappingAccessibilityDes.get(drawableId));
    }

    /**
     * Inflates one item row and sets the view id to the item id. It registers the whole row as a
     * drag view, with the image as its handle, and resolves contentDescId through getString, so
     * that id must be a valid string resource.
     */
    private void addIcon(int drawable, int itemId, int layout, int contentDescId) {
        View groupView = View.inflate(mContext, layout, null);
        ImageView imageView = groupView.findViewById(R.id.noteIcon);
        imageView.setImageResource(drawable);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        setChildId(groupView, itemId);
        addDragItems(itemId, groupView, imageView);
        addDescriptions(groupView, contentDescId);
    }

    private void addDescriptions(View groupView, int contentDescId) {
        groupView.setContentDescription(mContext.getString(contentDescId));
    }

    /**
     * Returns early in T9 mode, where mToolbarView is null. ignoreEffect is passed through to
     * setExpanded.
     */
    private void collapseToolBar(boolean ignoreEffect) {
        if (mToolbarView == null) {
            return;
        }
        mToolbarView.setExpanded(false, ignoreEffect);
    }

    public void collapseToolBar() {
        if (mToolbarView == null) {
            return;
        }
        mToolbarView.setExpanded(false, false);
    }

    /**
     * Does nothing until setListener has supplied mLatinIME.
     */
    private void showThemeSettings() {
        if (mLatinIME == null) {
            return;
        }
        mLatinIME.launchSettings(SETTING_THEME_FRAGMENT);
    }

    private void addDragItems(int itemId, View itemView, View dragHandle) {
        mToolbarView.addDragView(itemView, dragHandle, itemId);
    }

    /**
     * False in T9 mode, so the switch item then behaves as in collapsed mode.
     */
    private boolean isExpandMode() {
        return mToolbarView != null && mToolbarView.isExpanded();
    }

    private void setChildId(View groupView, int id) {
        groupView.setId(id);
    }

    /**
     * Must run before any tap or search-bar creation, because those paths call mLatinIME without a
     * null check.
     */
    public void setListener(LatinIME latinIME) {
        mToolbarView.setListener(latinIME);
        this.mLatinIME = latinIME;
    }

    /**
     * Only the mounted state counts as writable. A read-only mount counts as readable, as the
     * method below shows.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Checks if external storage is available to at least read
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * When the function bar is hidden, both toolbars are hidden. Otherwise exactly one gets
     * newVisibility and the other is hidden. The search toolbar is chosen only when mode is not
     * default and the main keyboard is not showing. Example: after an emoji tap the mode is
     * search, so with a media keyboard up the search toolbar shows.
     */
    public void updateVisibility(int newVisibility) {
        boolean isHideToolBar = Settings.getInstance().getCurrent().mHideFunctionBarEnabled;
        if (isHideToolBar) {
            mToolbarView.gone();
            mToolbarSearchView.gone();
        } else {
            boolean isDefaultMode = mUiState.isDefaultMode();
            if (!isDefaultMode && !mLatinIME.isMainKeyboardShowing()) {
                mToolbarSearchView.updateVisibility(newVisibility);
                mToolbarView.gone();
            } else {
                mToolbarView.updateVisibility(newVisibility);
                mToolbarSearchView.gone();
            }
        }
    }

    public void updateToolbarItemPosition() {

    }

    public void setVisibility(int newVisibility) {
        mToolbarView.setVisibility(newVisibility);
        mToolbarSearchView.setVisibility(newVisibility);
    }

    public void setVisibilityToolBar(int newVisibility) {
        mToolbarView.setVisibility(newVisibility);
    }

    public void setVisibilityToolBarSearch(int newVisibility) {
        mToolbarSearchView.setVisibility(newVisibility);
    }

    /**
     * Acts on the same search toolbar as setVisibilityToolBarSearch.
     */
    public void setVisibilityGifToolBarSearch(int newVisibility) {
        mToolbarSearchView.setVisibility(newVisibility);
    }

    /**
     * With the function bar hidden, no main-toolbar tap has set the search focus, so the focus is
     * taken from the current keyboard mode instead.
     */
    public void showOnlySearchToolBar() {
        mToolbarView.gone();
        mToolbarSearchView.visible();
        if (isHideToolBar()) {
            if (KeyboardSwitcher.getInstance().isEmojiKeyboardMode()) {
                mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_EMOJI);
            } else if (KeyboardSwitcher.getInstance().isStickerKeyboardMode()) {
                mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_STICKER);
            } else if (KeyboardSwitcher.getInstance().isGifKeyboardMode()) {
                mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_GIF);
            }
        }
    }

    /**
     * At most one of the emoji, sticker or GIF modes gives the focus. If none matches, the focus
     * is left as it is.
     */
    public void updateFocusToolBarSearch() {
        if (KeyboardSwitcher.getInstance().isEmojiKeyboardMode()) {
            mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_EMOJI);
        } else if (KeyboardSwitcher.getInstance().isStickerKeyboardMode()) {
            mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_STICKER);
        } else if (KeyboardSwitcher.getInstance().isGifKeyboardMode()) {
            mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_GIF);
        }
        // setIconFocusId enabled every search item: keep gif and sticker off for unsupported media.
        if (!mIsSupportMediaType) {
            setDisableToolBarSearchItem(ToolBarStatus.ITEM_GIF, ToolBarStatus.ITEM_STICKER);
        }
    }

    /**
     * Returns early in T9 mode. Both flags are passed straight to the toolbar.
     */
    public void expandToolBar(boolean isEnable, boolean ignoreEffect) {
        if (mToolbarView == null) {
            return;
        }
        mToolbarView.setExpanded(isEnable, ignoreEffect);
    }

    /**
     * Plays feedback, then updates the mode and the focus before acting, so a media item already
     * focuses the search toolbar by the time the keyboard switches. Location and theme do not
     * collapse the toolbar.
     */
    @Override
    public void onToolBarIconSelected(int iconId, boolean isLongPress) {
        AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(
                0,
                mToolbarView);
        updateToolBarMode(iconId);
        updateToolBarIconFocus(iconId);
        // More item: a long press calls toggleToolBarAndSuggestionBar(true, false) and collapses.
        // A short press recomputes the toolbar height before expanding, so the expansion uses
        // current sizes.
        if (mUiState.isItemMore(iconId)) {
            if (isLongPress) {
                mLatinIME.toggleToolBarAndSuggestionBar(true, false);
                collapseToolBar(false);
            } else {
                mToolbarView.updateHeight();
                mToolbarView.setExpanded(true/* expanded */, false);
            }
        } else if (mUiState.isItemSwitch(iconId)) {
            // Switch item: in expanded mode it sends CODE_ALPHA_FROM_EMOJI. Otherwise it calls
            // toggleToolBarAndSuggestionBar(false, false). It collapses in both cases.
            if (isExpandMode()) {
                    mLatinIME.onCodeInput(Constants.CODE_ALPHA_FROM_EMOJI,
                            -1, -1,
                            false);
            } else {
                mLatinIME.toggleToolBarAndSuggestionBar(false, false);
            }
            collapseToolBar(false);
        } else if (mUiState.isItemEmoji(iconId)) {
            mLatinIME.onCodeInput(Constants.CODE_EMOJI,
                    -1,
                    -1, false);
            collapseToolBar(false);
            // The emoji keyboard brings up the search toolbar, so GIF and sticker are disabled
            // there again when media is not supported.
            if (!mIsSupportMediaType) {
                setDisableToolBarSearchItem(
                        ToolBarStatus.ITEM_GIF,
                        ToolBarStatus.ITEM_STICKER);
            }
        } else if (mUiState.isItemGif(iconId)) {
            mLatinIME.onCodeInput(Constants.CODE_GIF,
                    -1,
                    -1, false);
            collapseToolBar(false);
        } else if (mUiState.isItemClipboard(iconId)) {
            mLatinIME.switchToClipboard();
            collapseToolBar(false);
        } else if (mUiState.isItemImage(iconId)) {
            mLatinIME.onCodeInput(Constants.CODE_IMAGE,
                    -1,
                    -1, false);
            collapseToolBar(false);
        } else if (mUiState.isItemSetting(iconId)) {
            mLatinIME.launchSettings();
            collapseToolBar(false);
        } else if (mUiState.isItemVoice(iconId)) {
            // Voice sends CODE_SHORTCUT with -2 coordinates, where the other item codes pass -1.
            mLatinIME.onCodeInput(Constants.CODE_SHORTCUT,
                    -2,
                        -2, false);
            collapseToolBar(false);
        } else if (mUiState.isItemLocation(iconId)) {
            mLatinIME.getLocation();
        } else if (mUiState.isItemTheme(iconId)) {
            showThemeSettings();
        } else if (mUiState.isItemSticker(iconId)) {
            mLatinIME.onCodeInput(Constants.CODE_STICKER,
                    -1,
                    -1, false);
            collapseToolBar(false);
        } else if (mUiState.isItemBottomBack(iconId)) {
            // Bottom back acts only on a long press. A short tap gets just the feedback, mode and
            // focus updates above.
            if (isLongPress) {
                mLatinIME.onCodeInput(Constants.CODE_ALPHA_FROM_EMOJI,
                        -1, -1,
                        false);
                mLatinIME.toggleToolBarAndSuggestionBar(true, false);
                collapseToolBar(false);
            }
        }
    }

    /**
     * With the function bar hidden, mode and focus are left untouched. A sticker tap disables the
     * search item. Any other tap re-enables all items and then disables GIF and sticker again when
     * media is unsupported, so an earlier sticker tap's disable does not linger.
     */
    @Override
    public void onSearchToolBarIconSelected(int iconId) {
        AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(
                0,
                mToolbarSearchView);
        if (!isHideToolBar()) {
            updateToolBarMode(iconId);
            updateToolSearchBarIconFocus(iconId);
        }
        if (mUiState.isItemSearchModeSticker(iconId)) {
            setDisableToolBarSearchItem(ToolBarStatus.ITEM_SEARCH_MODE_SEARCH);
        } else {
            enableAllToolBarSearchItem();
            if (!mIsSupportMediaType) {
                setDisableToolBarSearchItem(ToolBarStatus.ITEM_GIF, ToolBarStatus.ITEM_STICKER);
            }
        }
        // Back with the function bar hidden resends the current media keyboard's code and stays on
        // that keyboard. Otherwise it shows the main toolbar, hides the search toolbar and returns
        // to the alphabet keyboard.
        if (mUiState.isItemSearchModeBack(iconId)) {
            if (isHideToolBar()) {
                if (KeyboardSwitcher.getInstance().isEmojiKeyboardMode()) {
                    mLatinIME.onCodeInput(Constants.CODE_EMOJI,
                            -1,
                            -1, false);
                    collapseToolBar(false);
                } else if (KeyboardSwitcher.getInstance().isStickerKeyboardMode()) {
                    mLatinIME.onCodeInput(Constants.CODE_STICKER,
                            -1,
                            -1, false);
                    collapseToolBar(false);
                } else if (KeyboardSwitcher.getInstance().isGifKeyboardMode()) {
                    mLatinIME.onCodeInput(Constants.CODE_GIF,
                            -1,
                            -1, false);
                    collapseToolBar(false);
                }
            } else {
                mToolbarView.visible();
                mToolbarSearchView.gone();
                mLatinIME.onCodeInput(Constants.CODE_ALPHA_FROM_EMOJI,
                        -1, -1, false);
            }
        } else if (mUiState.isItemSearchModeSearch(iconId)) {
            if (mLatinIME.isEmoticonKeyboardShow()) {
                setEmojiSearchMode(true);
                if (!mIsSupportMediaType) {
                    setDisableToolBarSearchItem(
                            ToolBarStatus.ITEM_GIF,
                            ToolBarStatus.ITEM_STICKER);
                }
            } else {
                setGifSearchMode(true);
            }
            mToolbarView.gone();
            mToolbarSearchView.gone();
        } else if (mUiState.isItemSearchModeEmoji(iconId)) {
            mLatinIME.onCodeInput(Constants.CODE_EMOJI,
                    -1,
                    -1, false);
            collapseToolBar(false);
        } else if (mUiState.isItemSearchModeGif(iconId)) {
            mLatinIME.onCodeInput(Constants.CODE_GIF,
                    -1,
                    -1, false);
            collapseToolBar(false);
        } else if (mUiState.isItemSearchModeSticker(iconId)) {
            mLatinIME.onCodeInput(Constants.CODE_STICKER,
                    -1,
                    -1, false);
            collapseToolBar(false);
        }
    }

    /**
     * Back resets the mode to default. Emoji, GIF and sticker switch it to search. Any other id
     * leaves the mode unchanged.
     */
    private void updateToolBarMode(int iconId) {
        if (iconId == ToolBarStatus.ITEM_SEARCH_MODE_BACK)
            mUiState.updateToolBarMode(ToolBarStatus.MODE_DEFAULT);
        else if (iconId == ToolBarStatus.ITEM_GIF
                || iconId == ToolBarStatus.ITEM_EMOJI
                || iconId == ToolBarStatus.ITEM_STICKER) {
            mUiState.updateToolBarMode(ToolBarStatus.MODE_SEARCH);
        }
    }

    private boolean isHideToolBar() {
        return Settings.getInstance().getCurrent().mHideFunctionBarEnabled;
    }

    /**
     * Clears the main toolbar's focus and moves it onto the same media item in the search toolbar,
     * so that toolbar appears with the tapped item highlighted. Other ids change nothing.
     */
    private void updateToolBarIconFocus(int iconId) {
        if (iconId == ToolBarStatus.ITEM_GIF) {
            mToolbarView.setIconFocusId(ToolBarStatus.INVALID_FOCUS_ID);
            mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_GIF);
        } else if (iconId == ToolBarStatus.ITEM_EMOJI) {
            mToolbarView.setIconFocusId(ToolBarStatus.INVALID_FOCUS_ID);
            mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_EMOJI);
        } else if (iconId == ToolBarStatus.ITEM_STICKER) {
            mToolbarView.setIconFocusId(ToolBarStatus.INVALID_FOCUS_ID);
            mToolbarSearchView.setIconFocusId(ToolBarStatus.ITEM_STICKER);
        }
    }

    /**
     * Only back changes focus here: the search toolbar's focus is cleared, and the main toolbar is
     * focused on whichever media item getIconFocusTag then reports. Any other id leaves both as
     * they are.
     */
    private void updateToolSearchBarIconFocus(int iconId) {
        if (iconId == ToolBarStatus.ITEM_SEARCH_MODE_BACK) {
            mToolbarSearchView.setIconFocusId(ToolBarStatus.INVALID_FOCUS_ID);
            if (mToolbarSearchView.getIconFocusTag() == ToolBarStatus.ITEM_EMOJI) {
                mToolbarView.setIconFocusId(ToolBarStatus.ITEM_EMOJI);
            } else if (mToolbarSearchView.getIconFocusTag() == ToolBarStatus.ITEM_GIF) {
                mToolbarView.setIconFocusId(ToolBarStatus.ITEM_GIF);
            } else if (mToolbarSearchView.getIconFocusTag() == ToolBarStatus.ITEM_STICKER) {
                mToolbarView.setIconFocusId(ToolBarStatus.ITEM_STICKER);
            }
        }
    }

    public void isMainKeyboardShow(boolean isShow) {
        mToolbarView.setShowingMainKeyboard(isShow);
        mToolbarSearchView.setShowingMainKeyboard(isShow);
    }

    /**
     * A number keyboard hides both toolbars and returns before mIsSupportMediaType is set, so the
     * flag keeps its previous value. The voice step runs after enableAllToolBarItem, so an
     * unavailable voice item stays disabled even when media is supported.
     */
    public void updateToolbarView(boolean isMediaType, boolean isVoice, final KeyboardSwitcher keyboardSwitcher) {
        Keyboard currentKeyboard = keyboardSwitcher.getKeyboard();
        if (currentKeyboard != null && currentKeyboard.isNumberKeyboard()) {
            setVisibility(View.GONE);
            return;
        }
        mIsSupportMediaType = isMediaType;
        if (!isMediaType) {
            setDisableMediaImageType();
            setDisableToolBarSearchItem(ToolBarStatus.ITEM_GIF,ToolBarStatus.ITEM_STICKER);
        } else {
            enableAllToolBarItem();
            setEnableToolBarSearchItem(ToolBarStatus.ITEM_GIF,ToolBarStatus.ITEM_STICKER);
        }
        if (!isVoice) {
            setDisableToolBarItem(ToolBarStatus.ITEM_VOICE);
        } else {
            setEnableToolBarItem(ToolBarStatus.ITEM_VOICE);
        }
    }

    /**
     * False before the GIF bar is first created. isEmojiSearchMode does the same for the emoji
     * bar.
     */
    public boolean isGifSearchMode() {
        return mGifSearchView != null && mGifSearchView.isGifSearchMode();
    }

    public boolean isEmojiSearchMode() {
        return mEmojiSearchView != null && mEmojiSearchView.isEmojiSearchMode();
    }

    /**
     * The bar is created on first use, so later calls reuse the one already inserted into the
     * container.
     */
    public void setGifSearchMode(boolean isGifSearchMode) {
        if (mGifSearchView == null) {
            createGifSearchView();
        }
        mGifSearchView.setSearchMode(isGifSearchMode);
    }

    public void setEmojiSearchMode(boolean isEmojiSearchMode) {
        if (mEmojiSearchView == null) {
            createEmojiSearchView();
        }
        mEmojiSearchView.setSearchMode(isEmojiSearchMode);
    }

    /**
     * Reads child 1 of the GIF bar as the EditText, so the layout must keep the input field at
     * that position. The GIF bar must already exist. The trimmed query is sent to
     * loadGifFromGiphy, then search mode ends and the GIF keyboard flag is cleared.
     */
    public void toggleGifSearchResult() {
        final EditText searchView = ((EditText) mGifSearchView.getChildAt(1));
        String content = searchView.getText().toString().trim();
        mLatinIME.loadGifFromGiphy(content, -1);
        setGifSearchMode(false);
        KeyboardSwitcher.getInstance().setGifKeyboard(false);
    }

    /**
     * Requires the GIF bar to exist. Use isGifSearchVisible first when that is not certain.
     */
    public int getHeightOfGifSearchView() {
        return mGifSearchView.getHeightOfGifSearchView();
    }

    public boolean isGifSearchVisible() {
        return mGifSearchView!=null && mGifSearchView.isVisible();
    }

    /**
     * Collapses before saving, so the persisted order is taken from the collapsed toolbar.
     */
    public void onFinishInputView() {
        expandToolBar(false, false);
        saveIndexOfChildren();
    }

    /**
     * True while either search bar reports search mode. Bars not yet created count as false.
     */
    public boolean isSearchMode() {
        return isGifSearchMode() || isEmojiSearchMode();
    }
}
