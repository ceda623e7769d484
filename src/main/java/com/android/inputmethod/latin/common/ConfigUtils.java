package com.android.inputmethod.latin.common;

public final class ConfigUtils {
    // Low-end devices give an app a heap of this size or less.
    private static final long LOW_MODEL_MAX_HEAP = 128L * 1024 * 1024;

    private ConfigUtils() {
    }

    /**
     * A low-end device: one that gives the app a small heap.
     */
    public static boolean isLowModel() {
        return Runtime.getRuntime().maxMemory() <= LOW_MODEL_MAX_HEAP;
    }
}
