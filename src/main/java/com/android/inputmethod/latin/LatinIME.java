/*
 * Runs the keyboard as an Android input method service. onCreate sets up the shared singletons and
 * the prediction engine; each new input reloads the settings and rebuilds the input view when its
 * theme, background image or suggestion setting has changed. Key codes arrive in onCodeInput,
 * which either switches keyboards and panels or passes the code on to an open search field, to the
 * language's input controller that keeps the composing word, or straight to the editor. After
 * letters, separators and deletes the engine's predictions fill the suggestion strip, which takes
 * the toolbar's place. The window spans the screen, and insets limit content and touches to the
 * keyboard area.
 */
package com.android.inputmethod.latin;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.inputmethod.keyboard.BackgroundKeyboard;
import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.keyboard.toolbar.ToolbarManager;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.engine.PredictionEngineManager;
import com.android.inputmethod.latin.inputlogic.ComposingText;
import com.android.inputmethod.latin.inputlogic.InputController;
import com.android.inputmethod.latin.inputlogic.InputLogicManager;
import com.android.inputmethod.latin.inputlogic.languagerule.VietnameseRule;
import com.android.inputmethod.latin.observer.FullScreenGestureEnabledSettingObserver;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.android.inputmethod.latin.settings.theme.KeyboardThemeManager;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.android.inputmethod.latin.utils.ResourceUtils;
import com.vinsmart.vboard.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The input method service: it builds the input view (toolbar, suggestion strip, keyboard and
 * panels) and handles the key codes.
 */
public class LatinIME extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference keys: the URI of the image shown behind the keys, and the alpha of the key
     * backgrounds, read with a default of 255 (opaque).
     */
    public static final String PREF_IMAGE_BACKGROUND_URI = "image_background_uri";
    public static final String PREF_KEY_BACKGROUND_ALPHA = "KEY_BROAD_BACKGROUND_ALPHA";

    private final Settings mSettings = Settings.getInstance();
    /**
     * Bound to the main looper, so full-screen gesture changes reported by the observer are
     * handled on the UI thread.
     */
    private final UIHandler mHandler = new UIHandler(this);
    private KeyboardSwitcher mKeyboardSwitcher;
    private RichInputMethodManager mRichImm;
    private RichInputConnection mRichInputConnection;
    private InputLogicManager mInputLogicManager;
    private PredictionEngineManager mPredictionEngine;
    private FullScreenGestureEnabledSettingObserver mFullScreenGestureObserver;
    private ToolbarManager mToolbarManager;
    private View mInputView;
    private View mSuggestionStripView;
    private LinearLayout mSuggestionWordsView;
    /**
     * Non-null while a search bar takes input; onCodeInput then types into it instead of the
     * editor. It is cleared on each new input and when the search is left.
     */
    private InputConnection mSearchInputConnection;
    // What the input view was built with: it is built again when one of them changes.
    private String mInputViewKey;

    /**
     * Holds the service only weakly, so a message still queued after the service is gone is
     * dropped instead of keeping the service alive.
     */
    public static final class UIHandler extends Handler {
        private static final int MSG_UPDATE_FULL_SCREEN_GESTURE_CHANGED = 1;
        private final WeakReference<LatinIME> mOwner;

        UIHandler(final LatinIME owner) {
            super(Looper.getMainLooper());
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(final Message msg) {
            final LatinIME latinIME = mOwner.get();
            // Only the one message kind is handled; any other what value is ignored.
            if (latinIME != null && msg.what == MSG_UPDATE_FULL_SCREEN_GESTURE_CHANGED) {
                latinIME.onFullScreenGestureChanged();
            }
        }

        public void postUpdateFullScreenGestureChanged() {
            sendEmptyMessage(MSG_UPDATE_FULL_SCREEN_GESTURE_CHANGED);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The singletons are set up here, before any input view exists, because onCreateInputView
        // and onStartInputView use the instances taken from them.
        Settings.init(this);
        RichInputMethodManager.init(this);
        mRichImm = RichInputMethodManager.getInstance();
        AudioAndHapticFeedbackManager.init(this);
        KeyboardSwitcher.init(this);
        mKeyboardSwitcher = KeyboardSwitcher.getInstance();
        KeyboardThemeManager.getInstance().setThemeType(KeyboardTheme.getKeyboardTheme(this).mThemeId);
        mRichInputConnection = new RichInputConnection(this);
        mInputLogicManager = new InputLogicManager();
        final SharedPreferences prefs = ApplicationUtils.getDefaultSharedPreferences(this);
        // Creating the controllers set the Telex mode: the user's choice is applied after them.
        VietnameseRule.setInputMode(Settings.readPrefVietnameseInput(prefs));
        // Registered after the first setInputMode call, so later changes of the Vietnamese input
        // preference arrive through onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        mPredictionEngine = PredictionEngineManager.getInstance(this);
        // The engine's data is initialised and then loaded once for the service's life;
        // updateSuggestions reads its vocabulary and predictions.
        mPredictionEngine.initData();
        mPredictionEngine.loadData();
        // The observer reports through mHandler, which ends in onFullScreenGestureChanged on the
        // main thread.
        mFullScreenGestureObserver = new FullScreenGestureEnabledSettingObserver(mHandler, getContentResolver());
        mFullScreenGestureObserver.register();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate before the service is torn down.
        mFullScreenGestureObserver.unregister();
        ApplicationUtils.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // Any other key is ignored here; theme and background changes are picked up when
        // onStartInputView compares getInputViewKey with the stored key.
        if (Settings.PREF_VIETNAMESE_INPUT.equals(key)) {
            VietnameseRule.setInputMode(Settings.readPrefVietnameseInput(prefs));
        }
    }

    public Settings getSettings() {
        return mSettings;
    }

    private String getInputViewKey() {
        final SharedPreferences prefs = ApplicationUtils.getDefaultSharedPreferences(this);
        // For example, theme 3 with no stored image and suggestions on gives "3|null|true"; a
        // change in any of the three parts makes onStartInputView build the view again.
        return KeyboardTheme.getKeyboardTheme(this).mThemeId + "|" + prefs.getString(PREF_IMAGE_BACKGROUND_URI, null)
                + "|" + mSettings.getCurrent().isSuggestionsEnabledPerUserSettings();
    }

    @Override
    public View onCreateInputView() {
        final KeyboardTheme keyboardTheme = KeyboardTheme.getKeyboardTheme(this);
        // The theme type is set before inflating so the new views see the current theme, and the
        // key stored next matches the view built here.
        KeyboardThemeManager.getInstance().setThemeType(keyboardTheme.mThemeId);
        mInputViewKey = getInputViewKey();
        // The ContextThemeWrapper applies the theme's style to every view the switcher inflates.
        mInputView = mKeyboardSwitcher.onCreateInputView(new ContextThemeWrapper(this, keyboardTheme.mStyleId));
        // Each built view gets a new toolbar manager, which is handed to the switcher so both work
        // on the same toolbar.
        mToolbarManager = new ToolbarManager(this, mInputView, false);
        mToolbarManager.setListener(this);
        mKeyboardSwitcher.setToolbarManager(mToolbarManager);
        mSuggestionStripView = mInputView.findViewById(R.id.suggestion_strip);
        mSuggestionWordsView = mInputView.findViewById(R.id.suggestion_words);
        mInputView.findViewById(R.id.suggestion_strip_toolbar_key)
                .setOnClickListener(v -> toggleToolBarAndSuggestionBar(true, false));
        final String imageUri = ApplicationUtils.getDefaultSharedPreferences(this)
                .getString(PREF_IMAGE_BACKGROUND_URI, null);
        final BackgroundKeyboard background = mInputView.findViewById(R.id.img_background);
        // The image is shown only for image themes (ids from THEME_ID_IMAGE up) that have a stored
        // URI; otherwise the background view keeps its inflated visibility.
        if (keyboardTheme.mThemeId >= KeyboardTheme.THEME_ID_IMAGE && imageUri != null) {
            background.setImageURI(Uri.parse(imageUri));
            background.setVisibility(View.VISIBLE);
        }
        return mInputView;
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        mSettings.loadSettings(editorInfo);
        final SettingsValues settingsValues = mSettings.getCurrent();
        // Settings are loaded first because the key read here includes the current suggestion
        // setting; the view is built when none exists yet or when the key differs from the one it
        // was built with.
        if (mInputView == null || !getInputViewKey().equals(mInputViewKey)) {
            setInputView(onCreateInputView());
        }
        // The composing word and any search connection left from the previous input are dropped.
        ComposingText.clear();
        mSearchInputConnection = null;
        // A new input starts on the letters, with no search bar left open.
        if (mToolbarManager.isEmojiSearchMode()) {
            mToolbarManager.setEmojiSearchMode(false);
        }
        if (mToolbarManager.isGifSearchMode()) {
            mToolbarManager.setGifSearchMode(false);
        }
        mKeyboardSwitcher.loadKeyboard(editorInfo, settingsValues);
        // The alpha is 255 when no value has been stored.
        mKeyboardSwitcher.getMainKeyboardView().setKeyBackgroundAlpha(
                ApplicationUtils.getDefaultSharedPreferences(this).getInt(PREF_KEY_BACKGROUND_ALPHA, 255));
        // Each input starts with the toolbar showing, not the suggestion strip.
        mSuggestionStripView.setVisibility(View.GONE);
        mToolbarManager.updateSettingValue(settingsValues);
        mToolbarManager.isMainKeyboardShow(true);
        mToolbarManager.updateVisibility(View.VISIBLE);
        // The toolbar's content depends on whether the editor accepts images and whether a
        // shortcut input method is ready.
        mToolbarManager.updateToolbarView(isImageContentSupported(editorInfo), mRichImm.isShortcutImeReady(),
                mKeyboardSwitcher);
        updateNavigationBar();
    }

    /**
     * The navigation bar below the keyboard takes the theme's colour, with dark buttons on a light
     * theme.
     */
    private void updateNavigationBar() {
        final KeyboardThemeManager themeManager = KeyboardThemeManager.getInstance();
        final Window window = getWindow().getWindow();
        window.setNavigationBarColor(getColor(themeManager.getNavigationColor()));
        final View decorView = window.getDecorView();
        final int flags = decorView.getSystemUiVisibility();
        // The light-navigation flag is set or cleared on top of the current flags, so the other
        // system UI flags stay as they were.
        decorView.setSystemUiVisibility(themeManager.isLightTheme()
                ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    private static boolean isImageContentSupported(final EditorInfo editorInfo) {
        for (final String mimeType : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (mimeType.startsWith("image/") || mimeType.equals("*/*")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFinishInputView(final boolean finishingInput) {
        // Ends the composing word before the view goes away, so no half-typed word stays marked as
        // composing in the editor.
        finishComposingWord();
        if (mToolbarManager != null) {
            mToolbarManager.onFinishInputView();
        }
        super.onFinishInputView(finishingInput);
    }

    @Override
    public boolean onEvaluateFullscreenMode() {
        // Never fullscreen: the editor stays visible above the keyboard.
        return false;
    }

    /**
     * The window spans the screen, so that the language popup can show above the keys.
     */
    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
        final Window window = getWindow().getWindow();
        // Both the window and the input area fill the screen; onComputeInsets then limits content
        // and touches to the keyboard part.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final View inputArea = window.findViewById(android.R.id.inputArea);
        inputArea.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        inputArea.requestLayout();
    }

    @Override
    public void setInputView(final View view) {
        super.setInputView(view);
        // The input view fills its parent too, so its bottom is the bottom that onComputeInsets
        // measures up from.
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Only the keyboard with the bar above it is content and takes touches; the editor keeps the
     * rest of the screen.
     */
    @Override
    public void onComputeInsets(final Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Without a shown input view the superclass's insets are kept as they are.
        if (mInputView == null || !mInputView.isShown()) {
            return;
        }
        final SettingsValues settingsValues = mSettings.getCurrent();
        final int[] location = new int[2];
        mInputView.getLocationInWindow(location);
        final int bottom = location[1] + mInputView.getHeight();
        // Example: a view bottom at 2000, a keyboard of 800, a push-up of 0 and a toolbar of 120
        // give a top of 1080; the app keeps everything above 1080.
        final int top = bottom - ResourceUtils.getKeyboardHeight(getResources(), settingsValues)
                - ResourceUtils.getPushUpHeight(getResources(), settingsValues)
                - (mSuggestionStripView.isShown() ? mSuggestionStripView.getHeight() : mToolbarManager.getToolBarHeight());
        outInsets.contentTopInsets = top;
        outInsets.visibleTopInsets = top;
        // A touchable region rather than the whole frame lets touches above top reach the app
        // behind the transparent part of the window.
        outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
        outInsets.touchableRegion.set(0, top, mInputView.getWidth(), bottom);
    }

    @Override
    public void onCurrentInputMethodSubtypeChanged(final InputMethodSubtype subtype) {
        // The composing word belongs to the old language, so it is finished before the keyboard is
        // reloaded for the new subtype; with no input view built yet there is nothing to reload.
        finishComposingWord();
        if (mInputView != null) {
            mKeyboardSwitcher.loadKeyboard(getCurrentInputEditorInfo(), mSettings.getCurrent());
        }
    }

    private void onFullScreenGestureChanged() {
        // System values are refreshed first and then the settings reloaded, so getCurrent reflects
        // the gesture change; the toolbar and keyboard are updated only once a toolbar manager
        // exists, that is after the first input view.
        mSettings.getSystemSettingValues().updateFullScreenGestureChanged(this);
        mSettings.loadSettings(getCurrentInputEditorInfo());
        if (mToolbarManager != null) {
            mToolbarManager.updateSettingValue(mSettings.getCurrent());
            mKeyboardSwitcher.loadKeyboard(getCurrentInputEditorInfo(), mSettings.getCurrent());
        }
    }

    private InputController getInputController() {
        // The controller is looked up by the current subtype's locale and is null for a language
        // without one; a controller that is found is bound to the shared connection on every
        // lookup before use.
        final InputController controller = mInputLogicManager.getInputLanguageController(mRichImm.getCurrentSubtypeLocale());
        if (controller != null) {
            controller.setInputConnection(mRichInputConnection);
        }
        return controller;
    }

    /**
     * Ends the composing word; after a language switch the word may belong to the previous
     * language's controller.
     */
    private void finishComposingWord() {
        mRichInputConnection.finishComposingText();
        final InputController controller = getInputController();
        if (controller != null) {
            // Without a controller there is no word to finish, so the shared composing text is
            // just cleared.
            controller.finishComposingWord(0);
        } else {
            ComposingText.clear();
        }
    }

    public void onCodeInput(final int code, final int x, final int y, final boolean isKeyRepeat) {
        // These codes switch keyboards or open screens and never reach the editor; the GIF and
        // sticker codes toggle, going back to the letters when their panel already shows.
        switch (code) {
            case Constants.CODE_SHIFT:
                mKeyboardSwitcher.toggleShift();
                return;
            case Constants.CODE_SWITCH_ALPHA_SYMBOL:
                mKeyboardSwitcher.toggleAlphabetAndSymbols();
                return;
            case Constants.CODE_SETTINGS:
                launchSettings();
                return;
            case Constants.CODE_SHORTCUT:
                switchToShortcutIme();
                return;
            case Constants.CODE_EMOJI:
                // The composing word is finished before a panel opens, so it does not stay
                // composing while the panel sends its content.
                finishComposingWord();
                mKeyboardSwitcher.setEmojiKeyboard();
                return;
            case Constants.CODE_GIF:
                if (mKeyboardSwitcher.isGifKeyboardMode()) {
                    mKeyboardSwitcher.setAlphabetKeyboard(false);
                } else {
                    finishComposingWord();
                    mKeyboardSwitcher.setGifKeyboard(true);
                }
                return;
            case Constants.CODE_STICKER:
                if (mKeyboardSwitcher.isStickerKeyboardMode()) {
                    mKeyboardSwitcher.setAlphabetKeyboard(false);
                } else {
                    finishComposingWord();
                    mKeyboardSwitcher.setStickerKeyboard();
                }
                return;
            case Constants.CODE_IMAGE:
                finishComposingWord();
                mKeyboardSwitcher.setImageKeyboard();
                return;
            case Constants.CODE_ALPHA_FROM_EMOJI:
                mKeyboardSwitcher.setAlphabetKeyboard(false);
                return;
        }
        // With a search bar open every remaining code goes to its field, delete and enter
        // included; otherwise any zero or negative code left over here is dropped.
        if (mSearchInputConnection != null) {
            onSearchCodeInput(code);
        } else if (code == Constants.CODE_DELETE) {
            onDelete();
        } else if (code == Constants.CODE_ENTER) {
            finishComposingWord();
            // Enter ends the composing word and then sends a newline key character.
            sendKeyChar('\n');
        } else if (code > 0) {
            onCharacter(code);
        }
    }

    private void onCharacter(final int code) {
        final InputController controller = getInputController();
        // Supplementary code points, such as emoji above U+FFFF, skip the controller and are
        // committed as a surrogate pair; so is every character when the language has no
        // controller.
        if (controller != null && !Character.isSupplementaryCodePoint(code)) {
            controller.onKey(code);
        } else {
            mRichInputConnection.commitText(new String(Character.toChars(code)), 1);
        }
        // A letter predicts in place of the word being typed (mode 0) and a word separator
        // predicts the next word (mode 1); any other character leaves the strip as it is.
        if (Character.isLetter(code)) {
            mKeyboardSwitcher.onLetterTyped();
            updateSuggestions(0);
        } else if (mSettings.getCurrent().isWordSeparator(code)) {
            updateSuggestions(1);
        }
    }

    /**
     * The editor moved the cursor: the composing word ends unless the cursor is still at its end
     * (as after the keyboard's own typing).
     */
    @Override
    public void onUpdateSelection(final int oldSelStart, final int oldSelEnd, final int newSelStart,
            final int newSelEnd, final int candidatesStart, final int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // Example: composing "ab" with the cursor at 5 and the candidates ending at 5 keeps the
        // word; a selection, or a cursor anywhere other than the candidates' end, ends it.
        if (ComposingText.getComposingText().length() > 0
                && (newSelStart != newSelEnd || newSelEnd != candidatesEnd)) {
            finishComposingWord();
        }
    }

    /**
     * Removes the last character of the composing word, or else the character before the cursor.
     */
    private void onDelete() {
        final StringBuilder composing = ComposingText.getComposingText();
        // The mode follows the composing length read after the delete: 0 while a word is still
        // being typed, 1 once it is empty.
        if (getInputController() != null && composing.length() > 0) {
            ComposingText.delete(1);
            mRichInputConnection.setComposingText(ComposingText.getComposingText(), 1);
            updateSuggestions(composing.length() > 0 ? 0 : 1);
        } else {
            final InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                ic.deleteSurroundingText(1, 0);
                final CharSequence before = ic.getTextBeforeCursor(1, 0);
                // Without a composing word the character now before the cursor decides: a letter
                // means a word is still being typed (mode 0); anything else, or no text at all,
                // gives mode 1.
                updateSuggestions(before != null && before.length() > 0
                        && Character.isLetter(before.charAt(0)) ? 0 : 1);
            }
        }
    }

    /**
     * Removes the half-typed word before the cursor when no word is composed: the characters after
     * the last word separator, the token that prediction mode 0 leaves out.
     */
    private void deleteHalfWordBeforeCursor() {
        final InputConnection ic = getCurrentInputConnection();
        // At most 40 characters are read, so a longer word loses only its last 40; a composing
        // word or no connection leaves the text untouched.
        final CharSequence before = ic == null ? null : ic.getTextBeforeCursor(40, 0);
        if (before == null || ComposingText.getComposingText().length() > 0) {
            return;
        }
        int start = before.length();
        // Example: with "hi wor" before the cursor and the space counted as a separator, start
        // moves from 6 down to 3 and the 3 characters "wor" are deleted.
        while (start > 0 && !mSettings.getCurrent().isWordSeparator(before.charAt(start - 1))) {
            start--;
        }
        ic.deleteSurroundingText(before.length() - start, 0);
    }

    /**
     * While a search bar is open the keys type into its field; enter runs the GIF search.
     */
    private void onSearchCodeInput(final int code) {
        if (code == Constants.CODE_DELETE) {
            // Delete removes one character before the field's cursor; enter only runs the GIF
            // search and does nothing in the emoji search.
            mSearchInputConnection.deleteSurroundingText(1, 0);
        } else if (code == Constants.CODE_ENTER) {
            if (mToolbarManager.isGifSearchMode()) {
                mToolbarManager.toggleGifSearchResult();
            }
        } else if (code > 0) {
            mSearchInputConnection.commitText(new String(Character.toChars(code)), 1);
            if (Character.isLetter(code)) {
                mKeyboardSwitcher.onLetterTyped();
            }
        }
    }

    /**
     * Keys go to this connection until it is cleared, by toggleToolBarAndSuggestionBar when a
     * search is left or by the next input.
     */
    public void setSearchInputConnection(final InputConnection inputConnection) {
        mSearchInputConnection = inputConnection;
    }

    public void finishInputSearch() {
        if (mSearchInputConnection != null) {
            mSearchInputConnection.finishComposingText();
        }
    }

    /**
     * Keys in search mode commit at once, so there is no composing text to follow the cursor.
     */
    public void updateSelectionOnSearchMode(final int oldCursor, final int newCursor) {
    }

    public void hapticAndAudioFeedback(final int code, final int repeatCount) {
        // The main keyboard view vibrates, whichever panel is showing.
        AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(code,
                mKeyboardSwitcher.getMainKeyboardView());
    }

    /**
     * Shows the words the engine predicts from the text before the cursor: with wordSpace 0 the
     * word being typed is left out, and they are predicted in its place.
     */
    private void updateSuggestions(final int wordSpace) {
        if (!mSettings.getCurrent().isSuggestionsEnabled() || mSuggestionWordsView == null) {
            return;
        }
        final List<String> vocab = mPredictionEngine.getWordVocab();
        final List<String> words = new ArrayList<>();
        for (final int id : mPredictionEngine.getEnginePrediction(wordSpace)) {
            // Id 0, ids outside the vocabulary and the entry "S" are skipped; underscores become
            // spaces, and a word seen twice shows once, in the engine's order.
            if (id <= 0 || id >= vocab.size() || vocab.get(id).equals("S")) {
                continue;
            }
            final String word = vocab.get(id).replace('_', ' ');
            if (!words.contains(word)) {
                words.add(word);
            }
        }
        // Old suggestions are removed even when no new word is found; the strip is brought forward
        // only when there is at least one word.
        mSuggestionWordsView.removeAllViews();
        for (final String word : words) {
            final TextView view = (TextView) View.inflate(mSuggestionWordsView.getContext(),
                    R.layout.suggestion_word, null);
            view.setText(word);
            view.setOnClickListener(v -> {
                // Committing replaces the editor's composing region: a word being composed gives
                // way to the suggestion, as does a half word typed without composing.
                deleteHalfWordBeforeCursor();
                ComposingText.clear();
                mRichInputConnection.commitText(word + " ", 1);
                // After a pick the next word is predicted.
                updateSuggestions(1);
            });
            // Width 0 with weight 1 shares the strip equally among the words.
            mSuggestionWordsView.addView(view, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        if (!words.isEmpty()) {
            toggleToolBarAndSuggestionBar(false, false);
        }
    }

    /**
     * Shows the toolbar, or the suggestion strip in its place (when suggestions are on). Leaving a
     * search bar puts back the toolbars of the keyboard that shows.
     */
    public void toggleToolBarAndSuggestionBar(final boolean showToolBar, final boolean isLeavingSearch) {
        // Leaving a search drops its connection, hides the strip and lets the switcher restore the
        // toolbars of the keyboard that shows.
        if (isLeavingSearch) {
            mSearchInputConnection = null;
            mSuggestionStripView.setVisibility(View.GONE);
            mKeyboardSwitcher.updateToolbars();
            return;
        }
        // With suggestions off the strip never shows, so a request for it shows the toolbar
        // instead.
        final boolean showStrip = !showToolBar && mSettings.getCurrent().isSuggestionsEnabled();
        mSuggestionStripView.setVisibility(showStrip ? View.VISIBLE : View.GONE);
        if (showStrip) {
            mToolbarManager.setVisibilityToolBar(View.GONE);
        } else {
            mToolbarManager.updateVisibility(View.VISIBLE);
        }
    }

    public boolean isMainKeyboardShowing() {
        return mKeyboardSwitcher.isMainKeyboardShowing();
    }

    public boolean isEmoticonKeyboardShow() {
        return mKeyboardSwitcher.isEmojiKeyboardMode();
    }

    public void loadGifFromGiphy(final String query, final int position) {
        mKeyboardSwitcher.getGifKeyboardView().loadGifFromGiphy(query, position);
    }

    /**
     * Pastes the clipboard's text into the editor.
     */
    public void switchToClipboard() {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item is used, turned into text; an empty clipboard or empty text
        // does nothing.
        if (clip != null && clip.getItemCount() > 0) {
            final CharSequence text = clip.getItemAt(0).coerceToText(this);
            if (!TextUtils.isEmpty(text)) {
                finishComposingWord();
                mRichInputConnection.commitText(text, 1);
            }
        }
    }

    public void launchSettings() {
        launchSettings(null);
    }

    public void launchSettings(final String fragmentClassName) {
        final Intent intent = new Intent(this, SettingsActivity.class);
        // NEW_TASK is needed to start an activity from a service; the keyboard hides itself first
        // so it does not cover the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (fragmentClassName != null) {
            intent.putExtra(SettingsActivity.EXTRA_FRAGMENT, fragmentClassName);
        }
        requestHideSelf(0);
        startActivity(intent);
    }

    /**
     * Commits the last known location as "latitude, longitude".
     */
    public void getLocation() {
        // Either fine or coarse permission is enough; without both nothing is committed.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Among the enabled providers, the last known fix with the newest time wins; with no fix
        // at all nothing is committed.
        for (final String provider : locationManager.getProviders(true)) {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            finishComposingWord();
            // Locale.US keeps a dot as the decimal mark whatever the device language, giving for
            // example "1.500000, -2.250000".
            mRichInputConnection.commitText(String.format(Locale.US, "%.6f, %.6f",
                    best.getLatitude(), best.getLongitude()), 1);
        }
    }

    private void switchToShortcutIme() {
        final InputMethodInfo info = mRichImm.getShortcutInputMethodInfo();
        if (info != null) {
            // Nothing happens when no shortcut input method is set.
            switchInputMethod(info.getId(), mRichImm.getVoiceSubtype(info));
        }
    }

    /**
     * Sends a file (GIF, sticker, image) to the editor as content, through the app's file provider.
     */
    public void doCommitContent(final String description, final String mimeType, final File file) {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        // The file must lie in a folder shared by the "<package>.provider" provider, and the
        // editor is granted read access to the resulting URI.
        final Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        final InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(contentUri,
                new ClipDescription(description, new String[]{mimeType}), null);
        InputConnectionCompat.commitContent(getCurrentInputConnection(), editorInfo, inputContentInfo,
                InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }

    public void showToast(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
