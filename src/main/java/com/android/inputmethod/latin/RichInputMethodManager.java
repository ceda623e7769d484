/*
 * Keeps the keyboard's languages and the user's choices among them. The constructor reads the
 * subtype tags of the method XML resource into a fixed list, then restores the enabled indexes and
 * the current index from shared preferences. Every change to either goes back to preferences
 * through saveLanguages. Enabled and current languages are positions in the supported list, so
 * getEnabledSubtypes and getCurrentSubtype look subtypes up by index there. init has to run before
 * getInstance returns a manager. The voice shortcut queries ask the system input method manager
 * about other enabled input methods.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.vinsmart.vboard.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The keyboard's languages: the subtypes of res/xml/method.xml, the ones the user enabled (by
 * index, in the order they were added) and the current one.
 */
public final class RichInputMethodManager {
    /**
     * Namespace of the android: attributes read from each subtype tag.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Enabled indexes are stored as one comma-joined string, such as "0,2".
     */
    private static final String PREF_SELECTED_LANGUAGES = "pref_selected_languages";
    private static final String PREF_CURRENT_LANGUAGE = "pref_current_language";
    private static final String SUBTYPE_MODE_VOICE = "voice";

    private static RichInputMethodManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final InputMethodManager mImm;
    private final List<InputMethodSubtype> mSupportedLanguages = new ArrayList<>();
    /**
     * Indexes into mSupportedLanguages, in the order they were enabled.
     */
    private final List<Integer> mSelectedLanguages = new ArrayList<>();
    /**
     * An index into mSupportedLanguages, not a position in mSelectedLanguages.
     */
    private int mCurrentLanguage;

    private RichInputMethodManager(final Context context) {
        mContext = context;
        mPrefs = ApplicationUtils.getDefaultSharedPreferences(context);
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        readSupportedLanguages();
        // With nothing saved, the default "0" enables only the first supported subtype, while a
        // saved "0,2" gives [0, 2].
        for (final String index : TextUtils.split(mPrefs.getString(PREF_SELECTED_LANGUAGES, "0"), ",")) {
            mSelectedLanguages.add(Integer.parseInt(index));
        }
        // Must come after the enabled list is filled, because without a saved value the current
        // language falls back to the first enabled one.
        mCurrentLanguage = mPrefs.getInt(PREF_CURRENT_LANGUAGE, mSelectedLanguages.get(0));
    }

    /**
     * Safe to call again: the manager is made once for the application.
     */
    public static void init(final Context context) {
        final Context appContext = context.getApplicationContext();
        // A new manager is built only when none exists or the stored one was made with a different
        // application context.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new RichInputMethodManager(appContext);
        }
    }

    public static RichInputMethodManager getInstance() {
        return sInstance;
    }

    private void readSupportedLanguages() {
        // try-with-resources closes the parser, and any read or parse failure is rethrown as an
        // IllegalStateException.
        try (XmlResourceParser parser = mContext.getResources().getXml(R.xml.method)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only subtype start tags add entries, so indexes follow the order of the tags in
                // the file.
                if (event != XmlPullParser.START_TAG || !"subtype".equals(parser.getName())) {
                    continue;
                }
                // A missing label attribute gives resource id 0.
                mSupportedLanguages.add(new InputMethodSubtype.InputMethodSubtypeBuilder()
                        .setSubtypeNameResId(parser.getAttributeResourceValue(ANDROID_NS, "label", 0))
                        .setSubtypeLocale(parser.getAttributeValue(ANDROID_NS, "imeSubtypeLocale"))
                        .setSubtypeMode(parser.getAttributeValue(ANDROID_NS, "imeSubtypeMode"))
                        .setSubtypeExtraValue(parser.getAttributeValue(ANDROID_NS, "imeSubtypeExtraValue"))
                        .build());
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the keyboard's subtypes", e);
        }
    }

    private void saveLanguages() {
        // apply writes in the background, and the in-memory fields already hold the new values.
        mPrefs.edit()
                .putString(PREF_SELECTED_LANGUAGES, TextUtils.join(",", mSelectedLanguages))
                .putInt(PREF_CURRENT_LANGUAGE, mCurrentLanguage)
                .apply();
    }

    public List<InputMethodSubtype> getSupportedLanguagesList() {
        return mSupportedLanguages;
    }

    /**
     * Returns the live list, so changes made through it skip saveLanguages and are not stored.
     */
    public List<Integer> getSelectedLanguagesList() {
        return mSelectedLanguages;
    }

    public List<InputMethodSubtype> getEnabledSubtypes() {
        final List<InputMethodSubtype> subtypes = new ArrayList<>();
        // Example: enabled [2, 0] gives the third supported subtype, then the first.
        for (final int index : mSelectedLanguages) {
            subtypes.add(mSupportedLanguages.get(index));
        }
        return subtypes;
    }

    public int getCurrentLanguage() {
        return mCurrentLanguage;
    }

    public void setCurrentLanguage(final int index) {
        mCurrentLanguage = index;
        saveLanguages();
    }

    public void addInputMethodSubtype(final int index) {
        // An index that is already enabled is ignored and nothing is written.
        if (!mSelectedLanguages.contains(index)) {
            mSelectedLanguages.add(index);
            saveLanguages();
        }
    }

    /**
     * Turns a language off, unless it is the last one; the current language moves to the first
     * one left when it is the one removed.
     */
    public void removeInputMethodSubtype(final int index) {
        // The size check runs first so the last language stays. Integer.valueOf makes remove match
        // the value, not a position. Example: removing 0 from [0, 2] leaves [2], and 2 becomes
        // current if 0 was.
        if (mSelectedLanguages.size() > 1 && mSelectedLanguages.remove(Integer.valueOf(index))) {
            if (mCurrentLanguage == index) {
                mCurrentLanguage = mSelectedLanguages.get(0);
            }
            saveLanguages();
        }
    }

    public InputMethodSubtype getCurrentSubtype() {
        return mSupportedLanguages.get(mCurrentLanguage);
    }

    public Locale getCurrentSubtypeLocale() {
        return SubtypeLocaleUtils.constructLocale(getCurrentSubtype().getLocale());
    }

    /**
     * The first other enabled input method that offers a voice subtype, or null.
     */
    public InputMethodInfo getShortcutInputMethodInfo() {
        for (final InputMethodInfo info : mImm.getEnabledInputMethodList()) {
            // This keyboard's own package is skipped, so only other input methods can serve as the
            // voice shortcut.
            if (!info.getPackageName().equals(mContext.getPackageName()) && getVoiceSubtype(info) != null) {
                return info;
            }
        }
        return null;
    }

    /**
     * The input method's voice subtype, or null.
     */
    public InputMethodSubtype getVoiceSubtype(final InputMethodInfo info) {
        for (int i = 0; i < info.getSubtypeCount(); i++) {
            if (SUBTYPE_MODE_VOICE.equals(info.getSubtypeAt(i).getMode())) {
                return info.getSubtypeAt(i);
            }
        }
        return null;
    }

    public boolean isShortcutImeReady() {
        return getShortcutInputMethodInfo() != null;
    }

    public boolean hasMultipleEnabledIMEsOrSubtypes(final boolean shouldIncludeAuxiliarySubtypes) {
        // True when more than one language is enabled here or more than one input method is
        // enabled on the device.
        return mSelectedLanguages.size() > 1 || mImm.getEnabledInputMethodList().size() > 1;
    }
}
