/*
 * A process-wide singleton that wires the inflated input view to the IME and decides which view
 * shows. init() must run before onCreateInputView() and loadKeyboard(), which read mLatinIME and
 * mRichImm. onCreateInputView() must run before loadKeyboard(), which uses mKeyboardView.
 * loadKeyboard() builds a KeyboardLayoutSet from the settings and editor, setKeyboard() swaps the
 * element shown in MainKeyboardView, and setState() toggles the main view and the four panels,
 * then updates the ToolbarManager. mState and mElementId record the current view and element.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.emoji.EmojiPalettesView;
import com.android.inputmethod.keyboard.gif.GifKeyBoardView;
import com.android.inputmethod.keyboard.image.ImageSendView;
import com.android.inputmethod.keyboard.sticker.StickerKeyboardView;
import com.android.inputmethod.keyboard.toolbar.ToolbarManager;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.utils.LanguageOnSpacebarUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

/**
 * Switches what shows below the toolbar: the main keyboard (alphabet, shifted or symbols) or one
 * of the panels (emoji, GIF, sticker, image).
 */
public final class KeyboardSwitcher {

    /**
     * OTHER means the main keyboard; each other value names the panel shown.
     */
    public enum KeyboardSwitchState {
        OTHER, EMOJI, GIF, STICKER, IMAGE
    }

    private static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    private LatinIME mLatinIME;
    private RichInputMethodManager mRichImm;
    private ToolbarManager mToolbarManager;
    private View mCurrentInputView;
    private MainKeyboardView mKeyboardView;
    private EmojiPalettesView mEmojiPalettesView;
    private GifKeyBoardView mGifKeyboardView;
    private StickerKeyboardView mStickerKeyboardView;
    private ImageSendView mImageSendView;
    private KeyboardLayoutSet mKeyboardLayoutSet;
    private KeyboardSwitchState mState = KeyboardSwitchState.OTHER;
    /**
     * Records the element last requested, which for a number editor differs from the number pad
     * actually built.
     */
    private int mElementId = KeyboardLayoutSet.ELEMENT_ALPHABET;

    private KeyboardSwitcher() {
    }

    public static KeyboardSwitcher getInstance() {
        return sInstance;
    }

    public static void init(final LatinIME latinIME) {
        sInstance.mLatinIME = latinIME;
        sInstance.mRichImm = RichInputMethodManager.getInstance();
    }

    /**
     * Stops touch handling on the previous main view before inflating a fresh one, then finds each
     * view by id and hands it the IME. The state resets to OTHER, but the element and layout set
     * stay as they were until loadKeyboard runs.
     */
    public View onCreateInputView(final Context themeContext) {
        if (mKeyboardView != null) {
            mKeyboardView.closing();
        }
        mCurrentInputView = LayoutInflater.from(themeContext).inflate(R.layout.input_view, null);
        mKeyboardView = mCurrentInputView.findViewById(R.id.keyboard_view);
        mKeyboardView.setLatinIME(mLatinIME);
        mKeyboardView.setSwitchLanguageView(mCurrentInputView.findViewById(R.id.switch_language_view));
        mEmojiPalettesView = mCurrentInputView.findViewById(R.id.emoji_palettes_view);
        mEmojiPalettesView.setLatinIME(mLatinIME);
        mGifKeyboardView = mCurrentInputView.findViewById(R.id.gif_keyboard_view);
        mGifKeyboardView.setLatinIME(mLatinIME);
        mStickerKeyboardView = mCurrentInputView.findViewById(R.id.sticker_keyboard_view);
        mStickerKeyboardView.setLatinIME(mLatinIME);
        mImageSendView = mCurrentInputView.findViewById(R.id.image_send_view);
        mImageSendView.setLatinIME(mLatinIME);
        mState = KeyboardSwitchState.OTHER;
        return mCurrentInputView;
    }

    public void setToolbarManager(final ToolbarManager toolbarManager) {
        mToolbarManager = toolbarManager;
    }

    /**
     * Builds the keyboards of the current language for this editor and shows the alphabet.
     */
    public void loadKeyboard(final EditorInfo editorInfo, final SettingsValues settingsValues) {
        // The voice and settings flags are set from supportVoice and its negation, so loads from
        // here always fill the shortcut slot with one or the other.
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(mLatinIME, editorInfo);
        final boolean supportVoice = mRichImm.isShortcutImeReady();
        builder.setKeyboardGeometry(ResourceUtils.getDefaultKeyboardWidth(mLatinIME.getResources()),
                ResourceUtils.getKeyboardHeight(mLatinIME.getResources(), settingsValues));
        builder.setSubtype(mRichImm.getCurrentSubtype());
        builder.setMultiLanguagesEnabled(LanguageOnSpacebarUtils.getEnabledSubtypes().size() > 1);
        builder.setNumberRowEnabled(settingsValues.mNumberRowEnabled);
        builder.setPushKeyboardEnabled(settingsValues.mPushKeyboardEnabled);
        builder.setSubCharacterEnabled(settingsValues.mSubCharacterEnabled);
        builder.setHideFunctionBarEnabled(settingsValues.mHideFunctionBarEnabled);
        builder.setSupportVoice(supportVoice);
        builder.setBasicSettingsKey(!supportVoice);
        mKeyboardLayoutSet = builder.build();
        mKeyboardView.setKeyPreviewPopupEnabled(settingsValues.mKeyPreviewPopupOn,
                settingsValues.mKeyPreviewPopupDismissDelay);
        mKeyboardView.updateShortcutKey(supportVoice);
        // Each load returns to the unshifted alphabet on the main keyboard, whatever was showing
        // before.
        setKeyboard(KeyboardLayoutSet.ELEMENT_ALPHABET);
        setState(KeyboardSwitchState.OTHER, false);
    }

    /**
     * The space-bar language counts as changed when no keyboard was shown before or the subtype
     * differs from the old keyboard's. Example: toggling shift keeps the same subtype, so the flag
     * is false.
     */
    private void setKeyboard(final int elementId) {
        final Keyboard oldKeyboard = mKeyboardView.getKeyboard();
        final Keyboard newKeyboard = mKeyboardLayoutSet.getKeyboard(elementId);
        mElementId = elementId;
        mKeyboardView.setKeyboard(newKeyboard);
        mKeyboardView.startDisplayLanguageOnSpacebar(
                oldKeyboard == null || !newKeyboard.mId.mSubtype.equals(oldKeyboard.mId.mSubtype),
                LanguageOnSpacebarUtils.getLanguageOnSpacebarFormatType(newKeyboard.mId.mSubtype),
                mRichImm.hasMultipleEnabledIMEsOrSubtypes(true));
    }

    /**
     * Shows the main keyboard or a panel, hides the others and sets the toolbars for it: the
     * search toolbar for a media panel that has one, else the toolbar the settings allow. In
     * search mode the toolbars stay as the search bar left them.
     */
    private void setState(final KeyboardSwitchState state, final boolean isSearchMode) {
        mState = state;
        mKeyboardView.setVisibility(state == KeyboardSwitchState.OTHER ? View.VISIBLE : View.GONE);
        // The panels are toggled even in search mode; only the toolbar update is skipped.
        final AbsToolBarContentView[] panels = {mEmojiPalettesView, mGifKeyboardView, mStickerKeyboardView, mImageSendView};
        final AbsToolBarContentView shown = getPanel(state);
        for (final AbsToolBarContentView panel : panels) {
            if (panel == shown) {
                panel.visible();
            } else {
                panel.gone();
            }
        }
        // Toolbars are touched only after setToolbarManager has been called.
        if (mToolbarManager == null || isSearchMode) {
            return;
        }
        mToolbarManager.isMainKeyboardShow(state == KeyboardSwitchState.OTHER);
        updateToolbars();
    }

    /**
     * Unlike setState, this does not check mToolbarManager for null. With the main keyboard (no
     * panel), or with a panel that declines the search toolbar, the full toolbar is made visible.
     */
    public void updateToolbars() {
        final AbsToolBarContentView shown = getPanel(mState);
        if (shown != null && shown.canShowSearchToolBar()) {
            mToolbarManager.showOnlySearchToolBar();
            mToolbarManager.updateFocusToolBarSearch();
        } else {
            mToolbarManager.updateVisibility(View.VISIBLE);
        }
    }

    /**
     * OTHER maps to null, which setState uses to hide all four panels.
     */
    private AbsToolBarContentView getPanel(final KeyboardSwitchState state) {
        switch (state) {
            case EMOJI:
                return mEmojiPalettesView;
            case GIF:
                return mGifKeyboardView;
            case STICKER:
                return mStickerKeyboardView;
            case IMAGE:
                return mImageSendView;
            default:
                return null;
        }
    }

    public MainKeyboardView getMainKeyboardView() {
        return mKeyboardView;
    }

    /**
     * Null before onCreateInputView. After that it returns the main view's keyboard, even while a
     * panel covers it.
     */
    public Keyboard getKeyboard() {
        return mKeyboardView == null ? null : mKeyboardView.getKeyboard();
    }

    public boolean isMainKeyboardShowing() {
        return mState == KeyboardSwitchState.OTHER;
    }

    public boolean isEmojiKeyboardMode() {
        return mState == KeyboardSwitchState.EMOJI;
    }

    public boolean isGifKeyboardMode() {
        return mState == KeyboardSwitchState.GIF;
    }

    public boolean isStickerKeyboardMode() {
        return mState == KeyboardSwitchState.STICKER;
    }

    /**
     * Back to the alphabet keyboard. In search mode (a search bar takes the keys) the toolbars
     * are left alone.
     */
    public void setAlphabetKeyboard(final boolean isSearchMode) {
        setKeyboard(KeyboardLayoutSet.ELEMENT_ALPHABET);
        setState(KeyboardSwitchState.OTHER, isSearchMode);
    }

    /**
     * The state is set before the panel's start call, so the panel is already visible when it
     * starts.
     */
    public void setEmojiKeyboard() {
        setState(KeyboardSwitchState.EMOJI, false);
        mEmojiPalettesView.startEmojiPalettes();
    }

    public void setGifKeyboard(final boolean refresh) {
        setState(KeyboardSwitchState.GIF, false);
        mGifKeyboardView.startGifKeyboardView(refresh);
    }

    public void setStickerKeyboard() {
        setState(KeyboardSwitchState.STICKER, false);
        mStickerKeyboardView.startView();
    }

    public void setImageKeyboard() {
        setState(KeyboardSwitchState.IMAGE, false);
        mImageSendView.startImageSendView(null);
    }

    public GifKeyBoardView getGifKeyboardView() {
        return mGifKeyboardView;
    }

    /**
     * Shift is one-shot: it shifts the next letter, pressed again it unshifts.
     */
    public void toggleShift() {
        // From the alphabet or from symbols this goes to the shifted alphabet; only from the
        // shifted alphabet does it return to the plain alphabet.
        setKeyboard(mElementId == KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFTED
                ? KeyboardLayoutSet.ELEMENT_ALPHABET : KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFTED);
    }

    public void toggleAlphabetAndSymbols() {
        // From either alphabet element this goes to symbols; from symbols it goes back to the
        // unshifted alphabet.
        setKeyboard(mElementId == KeyboardLayoutSet.ELEMENT_SYMBOLS
                ? KeyboardLayoutSet.ELEMENT_ALPHABET : KeyboardLayoutSet.ELEMENT_SYMBOLS);
    }

    /**
     * Called after a letter is typed, so a one-shot shift drops back to the unshifted alphabet;
     * any other element is left as it is.
     */
    public void onLetterTyped() {
        if (mElementId == KeyboardLayoutSet.ELEMENT_ALPHABET_SHIFTED) {
            setKeyboard(KeyboardLayoutSet.ELEMENT_ALPHABET);
        }
    }
}
