/*
 * Defines the toolbar's mode constants and a bit flag for each toolbar item, and keeps the current
 * mode. Each item constant is a distinct single bit from 0x1 to 0x2000, so several items fit in
 * one int mask. The isItem methods test one bit of a caller's mask. The mode is set through
 * updateToolBarMode and read back through the two mode predicates.
 */
package com.android.inputmethod.keyboard.toolbar;

public class ToolBarStatus {

    public static final int DEFAULT_FLAG = 0;

    //----------------------------------------------------------------------
    // Constants for Toolbar Mode: Default, Search Gif
    //----------------------------------------------------------------------
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_SEARCH = 2;

    /**
     * Combines ITEM_IMAGE (0x400), ITEM_STICKER (0x8) and ITEM_GIF (0x4): 1024 + 8 + 4 = 1036.
     */
    public static final int FLAG_DISABLE_MEDIA_IMAGE_TYPE = 0x40C;      // 1036

    // --------------------------------
    // Toolbar Items
    // --------------------------------
    public static final int ITEM_SWITCH = 0x1;
    public static final int ITEM_EMOJI = 0x2;
    public static final int ITEM_STICKER = 0x8;
    public static final int ITEM_GIF = 0x4;
    public static final int ITEM_VOICE = 0x10;
    public static final int ITEM_SETTING = 0x20;
    public static final int ITEM_MORE = 0x40;
    public static final int ITEM_CLIPBOARD = 0x80;
    public static final int ITEM_THEME = 0x100;
    public static final int ITEM_LOCATION = 0x200;
    public static final int ITEM_IMAGE = 0x400;
    public static final int ITEM_BOTTOM_BACK = 0x800;

    // --------------------------------
    // ToolbarSearchView MODE Items
    // --------------------------------
    public static final int ITEM_SEARCH_MODE_BACK = 0x1000;   // 4096
    /**
     * Search-mode back and search take bits above ITEM_BOTTOM_BACK (0x800), so they never overlap
     * the regular item bits. The search-mode emoji, sticker and gif tests use the regular item
     * bits.
     */
    public static final int ITEM_SEARCH_MODE_SEARCH = 0x2000; // 8192

    // Combined flags
    public static final int FLAG_INVALID_DRAGGABLE_CHILD = ITEM_BOTTOM_BACK | ITEM_MORE | ITEM_SWITCH; // 2113

    /**
     * Sentinel for no focused icon; -1 matches none of the single-bit item values.
     */
    public static final int INVALID_FOCUS_ID = -1;

    /**
     * The mode starts in MODE_DEFAULT. updateToolBarMode stores any int unchecked, so a value
     * other than 1 or 2 makes both mode predicates return false.
     */
    private int mToolBarMode = MODE_DEFAULT;

    public void updateToolBarMode(int mode) {
        mToolBarMode = mode;
    }

    public boolean isGifSearchMode() {
        return mToolBarMode == MODE_SEARCH;
    }

    public boolean isDefaultMode() {
        return mToolBarMode == MODE_DEFAULT;
    }

    /**
     * Each isItem test is true when its bit is set anywhere in the mask, so a combined mask can
     * pass several tests at once. A mask of 0 (DEFAULT_FLAG) fails every test.
     */
    public boolean isItemSwitch(int search) {
        return (search & ITEM_SWITCH) != 0;
    }

    public boolean isItemEmoji(int search) {
        return (search & ITEM_EMOJI) != 0;
    }

    public boolean isItemSticker(int search) {
        return (search & ITEM_STICKER) != 0;
    }

    public boolean isItemGif(int search) {
        return (search & ITEM_GIF) != 0;
    }

    public boolean isItemVoice(int search) {
        return (search & ITEM_VOICE) != 0;
    }

    public boolean isItemSetting(int search) {
        return (search & ITEM_SETTING) != 0;
    }

    public boolean isItemMore(int search) {
        return (search & ITEM_MORE) != 0;
    }

    public boolean isItemClipboard(int search) {
        return (search & ITEM_CLIPBOARD) != 0;
    }

    public boolean isItemTheme(int search) {
        return (search & ITEM_THEME) != 0;
    }

    public boolean isItemLocation(int search) {
        return (search & ITEM_LOCATION) != 0;
    }

    public boolean isItemImage(int search) {
        return (search & ITEM_IMAGE) != 0;
    }

    public boolean isItemBottomBack(int search) {
        return (search & ITEM_BOTTOM_BACK) != 0;
    }

    public boolean isItemSearchModeEmoji(int search) {
        return (search & ITEM_EMOJI) != 0;  // same code with ITEM_EMOJI, so reuse it
    }

    public boolean isItemSearchModeSticker(int search) {
        return (search & ITEM_STICKER) != 0;    // same code with ITEM_STICKER, so reuse it
    }

    public boolean isItemSearchModeGif(int search) {
        return (search & ITEM_GIF) != 0;    // same code with ITEM_GIF, so reuse it
    }

    public boolean isItemSearchModeBack(int search) {
        return (search & ITEM_SEARCH_MODE_BACK) != 0;
    }

    public boolean isItemSearchModeSearch(int search) {
        return (search & ITEM_SEARCH_MODE_SEARCH) != 0;
    }
}
