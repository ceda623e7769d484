/*
 * Shared constants for the keyboard: key codes, toolbar icon counts, accepted image MIME types,
 * and the asset paths, graph node names and tensor shapes for the next-word prediction model.
 * Function keys use negative codes, which no Unicode code point has, so they cannot clash with a
 * typed character.
 */
package com.android.inputmethod.latin.common;

public final class Constants {
    private Constants() {
    }

    // Key codes. Positive codes are Unicode code points.
    public static final int CODE_ENTER = '\n';
    public static final int CODE_SPACE = ' ';
    public static final int CODE_SHIFT = -1;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -2;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_SETTINGS = -6;
    public static final int CODE_SHORTCUT = -7;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_ALPHA_FROM_EMOJI = -14;
    public static final int CODE_IMAGE = -16;
    public static final int CODE_GIF = -17;
    public static final int CODE_STICKER = -21;

    // Toolbar group one: with the switch item, and without it.
    public static final int TOOLBAR_ICON_SIZE_TOGGLE_BUTTON = 7;
    public static final int TOOLBAR_ICON_SIZE_NON_TOGGLE_BUTTON = 6;

    public static final String[] ACCEPTABLE_IMAGE_TYPES = {"image/jpeg", "image/png", "image/webp", "image/bmp"};

    // Next-word prediction: assets and the model's graph.
    public static final String WORD_VOCAB_FILE = "prediction/word_vocab.txt";
    public static final String CHAR_VOCAB_FILE = "prediction/char_vocab.txt";
    public static final String WHITE_LIST_VOCAB_FILE = "prediction/white_list.txt";
    public static final String MODEL_FILE = "file:///android_asset/prediction/model.pb";
    public static final int PREDICTION_SIZE = 3;
    public static final int UNROLL_STEPS = 5;
    public static final int CHAR_VECTOR_SIZE = 20;
    public static final String INPUT_NODE = "char_input";
    public static final String INPUT_NODE2 = "word_input";
    /**
     * Shape [1, 5, 20], so one input holds 1 × 5 × 20 = 100 values. It is built from UNROLL_STEPS
     * and CHAR_VECTOR_SIZE, so changing either constant changes this shape too.
     */
    public static final long[] INPUT_SHAPE = {1, UNROLL_STEPS, CHAR_VECTOR_SIZE};
    /**
     * Shape [1, 5] for the word input node, also tied to UNROLL_STEPS.
     */
    public static final long[] INPUT2_SHAPE = {1, UNROLL_STEPS};
    public static final String OUTPUT_PREDICTION = "top_k_indices";
    /**
     * The names of the output nodes to fetch; here only the top-k indices node.
     */
    public static final String[] OUTPUT_PREDICT = {OUTPUT_PREDICTION};
}
