/*
 * Builds keyboards from fixed, space-separated row specs. The Builder gathers the editor's input
 * class, the size and the setting flags into Params, and build() refuses to run without a subtype.
 * getKeyboard() then turns one element's rows into Keys sized in pixels: each row gets an equal
 * share of the height and splits the full width by per-key weight. Special tokens become control
 * keys, and any other token becomes a key that types its first code point. Number and phone
 * editors get the number pad whatever element is requested.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboards of one language for one editor: alphabet, shifted alphabet and symbols, or the
 * number pad for a number or phone editor.
 */
public final class KeyboardLayoutSet {
    /**
     * Element ids, also stored in KeyboardId. ELEMENT_ALPHABET_SHIFTED must stay above
     * ELEMENT_ALPHABET and below the other two, because getKeyboard allows sub-characters only for
     * element <= ELEMENT_ALPHABET_SHIFTED.
     */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_SHIFTED = 1;
    public static final int ELEMENT_SYMBOLS = 2;
    public static final int ELEMENT_NUMBER = 3;

    // Tokens of the special keys in the row specs below.
    private static final String SHIFT = "SHIFT";
    private static final String DELETE = "DELETE";
    private static final String SYMBOLS = "SYMBOLS";
    private static final String ALPHA = "ALPHA";
    private static final String SPACE = "SPACE";
    private static final String ENTER = "ENTER";
    private static final String SHORTCUT = "SHORTCUT";

    private static final String NUMBER_ROW = "1 2 3 4 5 6 7 8 9 0";
    private static final String[] ALPHABET_ROWS = {
            "q w e r t y u i o p", "a s d f g h j k l", "SHIFT z x c v b n m DELETE",
            "SYMBOLS SHORTCUT , SPACE . ENTER"};
    // The sub-characters of the first two letter rows.
    private static final String[] SUB_CHARACTERS = {NUMBER_ROW, "@ # $ % & - + ( )"};
    private static final String[] SYMBOLS_ROWS = {
            NUMBER_ROW, "@ # $ % & - + ( )", "* \" ' : ; ! ? / DELETE", "ALPHA SHORTCUT , SPACE . ENTER"};
    /**
     * Four rows, so each row of the number pad gets a quarter of the height.
     */
    private static final String[] NUMBER_ROWS = {"1 2 3", "4 5 6", "7 8 9", ". 0 DELETE ENTER"};

    /**
     * Unchecked; thrown for an unknown element id or for a build without a subtype.
     */
    public static class KeyboardLayoutSetException extends RuntimeException {
        public KeyboardLayoutSetException(final String message) {
            super(message);
        }
    }

    private final Params mParams;

    private KeyboardLayoutSet(final Params params) {
        mParams = params;
    }

    /**
     * Keyboards keep no theme state: the view draws them in the theme's colours.
     */
    public static void onKeyboardThemeChanged() {
    }

    /**
     * Builds a new Keyboard on every call; nothing is cached. Example: the alphabet with the
     * number row has five rows, so a 1000-pixel height gives 200-pixel rows, and any remainder of
     * the integer division is left empty at the bottom.
     */
    public Keyboard getKeyboard(final int elementId) {
        final int element = mParams.mIsNumberInput ? ELEMENT_NUMBER : elementId;
        final String[] rows;
        switch (element) {
            case ELEMENT_ALPHABET:
            case ELEMENT_ALPHABET_SHIFTED:
                rows = mParams.mNumberRowEnabled ? withNumberRow(ALPHABET_ROWS) : ALPHABET_ROWS;
                break;
            case ELEMENT_SYMBOLS:
                rows = SYMBOLS_ROWS;
                break;
            case ELEMENT_NUMBER:
                rows = NUMBER_ROWS;
                break;
            default:
                throw new KeyboardLayoutSetException("Unknown keyboard element " + elementId);
        }
        // The first hint row is the number row itself, so hints are switched off when the number
        // row is shown. They apply only to the two alphabet elements.
        final boolean subCharacters = mParams.mSubCharacterEnabled && !mParams.mNumberRowEnabled
                && element <= ELEMENT_ALPHABET_SHIFTED;
        // When push-up is on, the reported height grows by the navigation height, but rows are
        // laid out only over mHeight, so the extra space stays empty below the keys.
        final int pushUp = mParams.mPushKeyboardEnabled ? mParams.mPushUpHeight : 0;
        final int rowHeight = mParams.mHeight / rows.length;
        final List<Key> keys = new ArrayList<>();
        for (int row = 0; row < rows.length; row++) {
            // When the number row is prepended, array row r holds letter row r-1, so the hint
            // index shifts down by one; an index outside SUB_CHARACTERS gets no hints.
            final int hintRow = mParams.mNumberRowEnabled ? row - 1 : row;
            final String[] hints = subCharacters && hintRow >= 0 && hintRow < SUB_CHARACTERS.length
                    ? SUB_CHARACTERS[hintRow].split(" ") : null;
            // Rows are placed top to bottom at row * rowHeight. The shifted element gets
            // upper-case letter labels.
            addRow(keys, rows[row].split(" "), hints, row * rowHeight, rowHeight,
                    element == ELEMENT_ALPHABET_SHIFTED);
        }
        return new Keyboard(new KeyboardId(mParams.mSubtype, element), mParams.mWidth,
                mParams.mHeight + pushUp, keys, subCharacters);
    }

    /**
     * Returns a new array with NUMBER_ROW first and the given rows after it; the input array is
     * not changed.
     */
    private static String[] withNumberRow(final String[] rows) {
        final String[] result = new String[rows.length + 1];
        result[0] = NUMBER_ROW;
        System.arraycopy(rows, 0, result, 1, rows.length);
        return result;
    }

    /**
     * Each key's width is its weight's share of the row's total weight. Example: the bottom
     * alphabet row weighs 1.5+1+1+4+1+1.5 = 10, so at a width of 1000 the space key is 400 pixels.
     */
    private void addRow(final List<Key> keys, final String[] specs, final String[] hints,
            final int y, final int height, final boolean shifted) {
        float totalWeight = 0;
        for (final String spec : specs) {
            totalWeight += getWeight(spec);
        }
        // x advances by the unrounded width, so truncation does not add up across the row; each
        // key starts at its truncated position.
        float x = 0;
        for (int i = 0; i < specs.length; i++) {
            final String spec = specs[i];
            final int width = (int) (mParams.mWidth * getWeight(spec) / totalWeight);
            final String hint = hints != null && i < hints.length ? hints[i] : null;
            // A null key, a shortcut slot with neither voice nor settings, still counts in the
            // total weight and still advances x, leaving a gap.
            final Key key = createKey(spec, hint, (int) x, y, width, height, shifted);
            if (key != null) {
                keys.add(key);
            }
            x += mParams.mWidth * getWeight(spec) / totalWeight;
        }
    }

    /**
     * Space weighs 4 and the five wide control keys 1.5; every other token, including SHORTCUT and
     * punctuation, weighs 1.
     */
    private static float getWeight(final String spec) {
        switch (spec) {
            case SPACE:
                return 4f;
            case SHIFT:
            case DELETE:
            case SYMBOLS:
            case ALPHA:
            case ENTER:
                return 1.5f;
            default:
                return 1f;
        }
    }

    /**
     * Maps a token to a Key. The SHIFT glyph differs between the shifted and unshifted elements.
     */
    private Key createKey(final String spec, final String hint, final int x, final int y,
            final int width, final int height, final boolean shifted) {
        switch (spec) {
            case SHIFT:
                return new Key(Constants.CODE_SHIFT, shifted ? "\u2B06" : "\u21E7", null, x, y, width, height);
            case DELETE:
                return new Key(Constants.CODE_DELETE, "\u232B", null, x, y, width, height);
            case SYMBOLS:
                return new Key(Constants.CODE_SWITCH_ALPHA_SYMBOL, "?123", null, x, y, width, height);
            case ALPHA:
                return new Key(Constants.CODE_SWITCH_ALPHA_SYMBOL, "ABC", null, x, y, width, height);
            case SPACE:
                return new Key(Constants.CODE_SPACE, "", null, x, y, width, height);
            case ENTER:
                return new Key(Constants.CODE_ENTER, "\u21B5", null, x, y, width, height);
            // The voice key takes precedence over the settings key; with neither enabled, null is
            // returned and no key is added.
            case SHORTCUT:
                if (mParams.mSupportVoice) {
                    return new Key(Constants.CODE_SHORTCUT, "\uD83C\uDFA4", null, x, y, width, height);
                }
                return mParams.mBasicSettingsKey
                        ? new Key(Constants.CODE_SETTINGS, "\u2699", null, x, y, width, height) : null;
            default:
                // toUpperCase() uses the default locale. The key code is the first code point of
                // the label that results.
                final String label = shifted ? spec.toUpperCase() : spec;
                return new Key(label.codePointAt(0), label, hint, x, y, width, height);
        }
    }

    /**
     * Filled in by the Builder and read by the built set. The set holds the Builder's own Params
     * instance, so setters called after build() also change that set.
     */
    private static final class Params {
        InputMethodSubtype mSubtype;
        boolean mIsNumberInput;
        int mWidth;
        int mHeight;
        int mPushUpHeight;
        boolean mNumberRowEnabled;
        boolean mPushKeyboardEnabled;
        boolean mSubCharacterEnabled;
        boolean mSupportVoice;
        boolean mBasicSettingsKey;
    }

    public static final class Builder {
        private final Params mParams = new Params();

        /**
         * Only the editor's input class is read. A null editor counts as class 0, which is not
         * numeric. The push-up height is read now, whether or not push-up is enabled later.
         */
        public Builder(final Context context, final EditorInfo editorInfo) {
            final int inputClass = editorInfo == null ? 0 : editorInfo.inputType & InputType.TYPE_MASK_CLASS;
            mParams.mIsNumberInput = inputClass == InputType.TYPE_CLASS_NUMBER
                    || inputClass == InputType.TYPE_CLASS_PHONE;
            mParams.mPushUpHeight = ResourceUtils.getNavigationHeight(context);
        }

        /**
         * Sizes are in pixels. If left unset, both stay 0 and every key gets zero size.
         */
        public Builder setKeyboardGeometry(final int keyboardWidth, final int keyboardHeight) {
            mParams.mWidth = keyboardWidth;
            mParams.mHeight = keyboardHeight;
            return this;
        }

        public Builder setSubtype(final InputMethodSubtype subtype) {
            mParams.mSubtype = subtype;
            return this;
        }

        // The plain layout has one row set for every language, no media key, no split layout, and
        // its keys do not depend on the function bar.
        public Builder setMultiLanguagesEnabled(final boolean enabled) {
            return this;
        }

        public Builder setNumberRowEnabled(final boolean enabled) {
            mParams.mNumberRowEnabled = enabled;
            return this;
        }

        public Builder setPushKeyboardEnabled(final boolean enabled) {
            mParams.mPushKeyboardEnabled = enabled;
            return this;
        }

        public Builder setSubCharacterEnabled(final boolean enabled) {
            mParams.mSubCharacterEnabled = enabled;
            return this;
        }

        public Builder setHideFunctionBarEnabled(final boolean enabled) {
            return this;
        }

        public Builder setSupportMedia(final boolean supported) {
            return this;
        }

        public Builder setSupportVoice(final boolean supported) {
            mParams.mSupportVoice = supported;
            return this;
        }

        public Builder setBasicSettingsKey(final boolean enabled) {
            mParams.mBasicSettingsKey = enabled;
            return this;
        }

        public Builder setSplitLayoutEnabledByUser(final boolean enabled) {
            return this;
        }

        /**
         * Throws when no subtype was set. Every other value keeps its default of false or 0 unless
         * a setter changed it.
         */
        public KeyboardLayoutSet build() {
            if (mParams.mSubtype == null) {
                throw new KeyboardLayoutSetException("No subtype");
            }
            return new KeyboardLayoutSet(mParams);
        }
    }
}
