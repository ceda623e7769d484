/*
 * Stand-in for TensorFlow's Android inference runtime (org.tensorflow:tensorflow-android), whose
 * native library loads on no JVM here, and for which no trained model ships. It keeps the members
 * the prediction engine calls and computes its output from what was fed: the fed word ids, the most
 * recent first, without repeats, as the "predicted" ids. It reads no model file.
 */
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TensorFlowInferenceInterface {
    private final Map<String, int[]> mFed = new HashMap<>();
    private final Map<String, int[]> mFetched = new HashMap<>();

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
    }

    public void feed(String inputName, int[] src, long... dims) {
        long size = 1;
        for (long dim : dims) {
            size *= dim;
        }
        if (size != src.length) {
            throw new IllegalArgumentException("Shape of " + inputName + " does not hold " + src.length + " values");
        }
        mFed.put(inputName, src.clone());
    }

    /**
     * Each output gets the ids of the last int input fed whose values are word ids: the one with
     * the fewest values (one id per step).
     */
    public void run(String[] outputNames) {
        int[] wordIds = null;
        for (int[] input : mFed.values()) {
            if (wordIds == null || input.length < wordIds.length) {
                wordIds = input;
            }
        }
        final List<Integer> ids = new ArrayList<>();
        for (int i = wordIds == null ? -1 : wordIds.length - 1; i >= 0; i--) {
            if (!ids.contains(wordIds[i])) {
                ids.add(wordIds[i]);
            }
        }
        final int[] output = new int[ids.size()];
        for (int i = 0; i < output.length; i++) {
            output[i] = ids.get(i);
        }
        for (String name : outputNames) {
            mFetched.put(name, output);
        }
        mFed.clear();
    }

    public void fetch(String outputName, int[] dst) {
        final int[] output = mFetched.get(outputName);
        if (output == null) {
            throw new IllegalArgumentException("Node " + outputName + " was not provided to run()");
        }
        System.arraycopy(output, 0, dst, 0, Math.min(output.length, dst.length));
    }
}
