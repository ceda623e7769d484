/*
 * Reads and writes string preferences in the default SharedPreferences.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class CommonPreferences {
    private final SharedPreferences mPrefs;

    private CommonPreferences(Context context) {
        mPrefs = ApplicationUtils.getDefaultSharedPreferences(context);
    }

    /**
     * Each call builds a new wrapper over the same default preferences.
     */
    public static CommonPreferences getInstance(Context context) {
        return new CommonPreferences(context);
    }

    public String getString(String key) {
        // Returns null when the key is unset.
        return mPrefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // apply returns before the write reaches disk.
        mPrefs.edit().putString(key, value).apply();
    }
}
