/*
 * Abstract contract for the word-prediction engine; getInstance builds one
 * PredictionEngineManagerIml on the first call and returns that same object afterwards, ignoring
 * any later context.
 */
package com.android.inputmethod.latin.engine;

import android.inputmethodservice.InputMethodService;

import java.util.ArrayList;

public abstract class PredictionEngineManager {
    protected static final String TAG = "PredictionEngineManager";
    private static PredictionEngineManager sInstance;

    static public PredictionEngineManager getInstance(InputMethodService context) {
        if(sInstance == null) {
            sInstance = createPredictionManager(context);
        }
        return sInstance;
    }

    synchronized public static PredictionEngineManagerIml createPredictionManager(final InputMethodService context) {
        return new PredictionEngineManagerIml(context);
    }

    abstract public void loadData();
    abstract public ArrayList<String> getWordVocab();
    abstract public ArrayList<String> getWhiteListVocab();
    /**
     * Returns model output ids for the text before the cursor; wordSpace 0 leaves out the last
     * token.
     */
    abstract public int[] getEnginePrediction(int wordSpace);

    abstract public void initData();
}
