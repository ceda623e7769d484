/*
 * Predicts next words by loading vocabulary lists and a TensorFlow model from assets, then turning
 * the text before the cursor into word ids and per-word character ids for the model. initData must
 * run before loadData, because the loader fills the HashVocab that initData creates. getTokenizer
 * merges known multi-word entries before ids are looked up.
 */
package com.android.inputmethod.latin.engine;

import android.inputmethodservice.InputMethodService;
import android.util.Log;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.common.Constants;
import com.android.inputmethod.latin.settings.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.tensorflow.contrib.android.TensorFlowInferenceInterface;

class PredictionEngineManagerIml extends PredictionEngineManager {
    private final InputMethodService mContext;
    private HashVocab mHashVocab;
    private ArrayList<String> wordVocab;
    private ArrayList<String> charVocab;
    private ArrayList<String> whiteListVocab;
    private final Settings mSettings;
    /**
     * Because it is volatile and written after the vocab fields, a thread that reads it as
     * non-null also sees the loaded vocabularies.
     */
    private volatile TensorFlowInferenceInterface tensorflow;

    public PredictionEngineManagerIml(InputMethodService context) {
        mContext = context;
        mSettings = ((LatinIME)mContext).getSettings();
    }

    @Override
    public void initData() {
        charVocab= new ArrayList<>();
        wordVocab= new ArrayList<>();
        mHashVocab = new HashVocab();
    }

    /**
     * Returns at once and loads on a new thread. The model is assigned last, so
     * getEnginePrediction predicts nothing until loading has finished.
     */
    @Override
    public void loadData() {
        new Thread() {
            @Override
            public void run() {
                loadPredictionData();
            }
        }.start();
    }

    private void loadPredictionData() {
        wordVocab=readVocab(Constants.WORD_VOCAB_FILE);
        mHashVocab.setData(wordVocab);

        charVocab=readVocab(Constants.CHAR_VOCAB_FILE);

        whiteListVocab = readVocab(Constants.WHITE_LIST_VOCAB_FILE);

        tensorflow=new TensorFlowInferenceInterface(mContext.getAssets(), Constants.MODEL_FILE);
    }

    @Override
    public int[] getEnginePrediction(int wordSpace) {
        String beforeText;
        RichInputConnection richInputConnection = new RichInputConnection(mContext);
        CharSequence charSequence = richInputConnection.getTextBeforeCursor(40, 0);

        if(charSequence == null || tensorflow == null) {
            return new int[0];
        }
        beforeText =charSequence.toString().toLowerCase();
        final String START_NODE = "S";
        // S is the start token, and it is also the padding word used below.
        beforeText=START_NODE+" " + beforeText;
        String result=getTokenizer(beforeText);

        int prediction[]=new int[Constants.PREDICTION_SIZE];
        int wordIdVector[]=new int[Constants.UNROLL_STEPS];
        int charVector[]=new int[Constants.UNROLL_STEPS*Constants.CHAR_VECTOR_SIZE];
        int chVector[]=new int[Constants.CHAR_VECTOR_SIZE];
        String lastUnrollTokens[]=new String[Constants.UNROLL_STEPS];
        String tokens[]=result.split(" ");
        // split drops the trailing empty string left by getTokenizer's final space, so the last
        // real token is removed: "S hello wor " gives [S, hello].
        if(tokens.length > 0 && wordSpace == 0) {
            tokens=Arrays.copyOf(tokens, tokens.length-1);
        }
        if(tokens.length > Constants.UNROLL_STEPS) {
            System.arraycopy(tokens, tokens.length-Constants.UNROLL_STEPS, lastUnrollTokens, 0, Constants.UNROLL_STEPS);
        }
        else {
            // Short input is padded on the left with S; with three steps, [S, hello] becomes [S,
            // S, hello]; exactly UNROLL_STEPS tokens get no padding.
            for(int i=0; i<Constants.UNROLL_STEPS-tokens.length; i++) {
                lastUnrollTokens[i]=START_NODE;
            }
            System.arraycopy(tokens, 0, lastUnrollTokens, Constants.UNROLL_STEPS-tokens.length, tokens.length);
        }
        for(int i=0; i < Constants.UNROLL_STEPS; i++) {
            String word=lastUnrollTokens[i];
            int wordId;
            wordId=mHashVocab.find(word);
            // Unknown words, and unknown characters below, both map to id 0.
            if(wordId == -1) {
                wordId=0;
            }
            wordIdVector[i]=wordId;
            //collect char vector for word, without the previous word's ids; a longer word is cut
            // so that its end mark still fits
            Arrays.fill(chVector, 0);
            // Slot 0 stays 0, characters fill slots 1..len, and the end mark at len+1 stays in
            // range: "ab" with ids 5 and 7 gives [0, 5, 7, 1, 0, ...].
            int len=Math.min(word.length(), Constants.CHAR_VECTOR_SIZE-2);
            int j = 0;
            while (j<len){
                int charId = charVocab.indexOf(""+word.charAt(j));
                j++;
                if(charId == -1) {
                    charId=0;
                }
                chVector[j] = charId;
            }

            chVector[len+1]=1;// là dấu +1 ở đây
            System.arraycopy(chVector, 0, charVector, i*Constants.CHAR_VECTOR_SIZE, Constants.CHAR_VECTOR_SIZE);
        }

        long time1 = System.currentTimeMillis();

        // Both inputs are fed before run, and fetch then copies the output into prediction.
        tensorflow.feed(Constants.INPUT_NODE, charVector, Constants.INPUT_SHAPE);
        tensorflow.feed(Constants.INPUT_NODE2, wordIdVector, Constants.INPUT2_SHAPE);
        tensorflow.run(Constants.OUTPUT_PREDICT);
        tensorflow.fetch(Constants.OUTPUT_PREDICTION, prediction);

        time1 = System.currentTimeMillis()-time1;
        Log.d(TAG, "fectch prediction time: "+time1);

        return prediction;
    }

    /**
     * Keeps only the text after the last word separator other than space, then builds up to three
     * trailing units, each a single token or a two- or three-token vocab entry joined by "_".
     * Earlier tokens are dropped, and the S prefix survives only if no such separator exists.
     * Units come out in text order, each followed by a space.
     */
    private String getTokenizer(String content) {
        int index;

        for(index = content.length() - 1; index >= 0; index--) {
            int codePoint = content.codePointAt(index);
            if (codePoint != Constants.CODE_SPACE && mSettings.getCurrent().isWordSeparator(codePoint)) {
                content = content.substring(index + 1);
                break;
            }
        }

        String tokens[]=content.split(" ");
        index=tokens.length-1;
        int triPos=0;
        String result="";
        // greedily join up to three trailing tokens into known trigram/bigram entries
        while (index >= 0 && 3 > triPos++) {
            int id;
            String tri;
            if(index-2 >= 0) {
                tri=tokens[index-2]+"_"+tokens[index-1]+"_"+tokens[index];
                id=mHashVocab.find(tri);
                if(id != -1) {
                    result=tri+" "+result;
                    index=index-3;
                    continue;
                }
            }
            if(index-1 >= 0) {
                tri=tokens[index-1]+"_"+tokens[index];
                id=mHashVocab.find(tri);
                if (id != -1) {
                    result=tri+" "+result;
                    index=index-2;
                    continue;
                }
            }
            result=tokens[index]+" "+result;
            index--;
        }


        return result;
    }

    /**
     * Keeps the first tab-separated field of each line, so an entry's list index is its zero-based
     * line number, which HashVocab returns as the word id; on IOException the lines read so far
     * are returned.
     */
    public final ArrayList<String> readVocab(String file) {
        String line;
        ArrayList<String> vocab = new ArrayList<>();
        try (BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(mContext.getAssets().open(file)))) {
            while ((line=bufferedReader.readLine()) != null) {
                vocab.add(line.split("\t")[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vocab;
    }

    /**
     * This is an empty list after initData until the loader thread replaces it, while the white
     * list stays null until then.
     */
    public ArrayList<String> getWordVocab() {
        return wordVocab;
    }

    @Override
    public ArrayList<String> getWhiteListVocab() {
        return whiteListVocab;
    }
}
