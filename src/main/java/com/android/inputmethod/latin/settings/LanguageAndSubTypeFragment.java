/*
 * Shows the enabled input languages as numbered rows, followed by a fixed row that opens
 * LanguagesSettingsFragment, and lets the Vietnamese row choose its input mode. The screen is
 * built empty in onCreatePreferences and synced on every onResume: rows for languages no longer
 * enabled are dropped, the rest are renumbered, new languages are appended and kept ones are
 * reordered. mEnableLanguage and mPrefList are parallel lists in which the same index names a
 * language and its row. A choice in the Vietnamese dialog updates VietnameseRule, the stored
 * preference and the row summary together.
 */
package com.android.inputmethod.latin.settings;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.common.Language;
import com.android.inputmethod.latin.inputlogic.languagerule.VietnameseRule;
import com.android.inputmethod.latin.settings.languageandsubtype.Subtype;
import com.android.inputmethod.latin.settings.languageandsubtype.SubtypeAdapter;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.android.inputmethodcommon.InputMethodSettingsImpl;
import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.List;

public final class LanguageAndSubTypeFragment extends SubScreenFragment {
    private List<Language> mEnableLanguage;
    private List<Preference> mPrefList;
    private Preference mViPreference;
    private PreferenceScreen mPreferenceScreen;
    /**
     * Set in onCreateRecyclerView and used by showSubtypeChooseDialog to inflate the dialog, so
     * the dialog can only open after the list view has been created.
     */
    private LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        mEnableLanguage = new ArrayList<>();
        mPrefList = new ArrayList<>();
        mPreferenceScreen = getPreferenceManager().createPreferenceScreen(getContext());
        setPreferenceScreen(mPreferenceScreen);
        Preference addLangPref = new Preference(getContext());
        // Order 999 keeps this row after the language rows, whose orders are set from their
        // positions in the enabled list.
        addLangPref.setOrder(999);
        addLangPref.setLayoutResource(R.layout.pref_add_language);
        addLangPref.setTitle(R.string.settings_button_add_keyboard);
        addLangPref.setFragment("com.android.inputmethod.latin.settings.LanguagesSettingsFragment");
        mPreferenceScreen.addPreference(addLangPref);
        getActivity().setTitle(R.string.language_selection_title);
    }

    @NonNull
    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.mInflater = inflater;
        return super.onCreateRecyclerView(inflater, parent, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Builds the Vietnamese input mode chooser from the first two entries of the
     * vietnamese_input_type array. Index 0 is flagged true when the mode is Telex and index 1 when
     * it is VNI; any further entries are skipped.
     */
    private void showSubtypeChooseDialog(String language){
        View dialog = mInflater.inflate(R.layout.language_subtype_chooser, null);
        TextView lang = dialog.findViewById(R.id.subtype_language);
        lang.setText(language);
        String[] subtypes = getResources().getStringArray(R.array.vietnamese_input_type);
        ArrayList<Subtype> listVi = new ArrayList<>();
        int inputMode = VietnameseRule.getInputMode();
        for (int i=0; i<subtypes.length; i++){
            if(i == 0){
                if(inputMode == VietnameseRule.INPUT_MODE_TELEX)
                    listVi.add(new Subtype(subtypes[i], i, true));
                else
                    listVi.add(new Subtype(subtypes[i], i, false));
            }
            if(i == 1) {
                if(inputMode == VietnameseRule.INPUT_MODE_VNI)
                    listVi.add(new Subtype(subtypes[i], i, true));
                else
                    listVi.add(new Subtype(subtypes[i], i, false));
            }
        }
        SubtypeAdapter adapter = new SubtypeAdapter(getContext(),
                R.layout.language_subtype_items, listVi);
        ListView lstSubtype = dialog.findViewById(R.id.lstSubtypeChooser);
        lstSubtype.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialog);
        final AlertDialog alertDialog = builder.create();
        lstSubtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position itself becomes the new input mode value and is saved to
                // shared preferences. The summary is then chosen from the mode that VietnameseRule
                // reports back.
                VietnameseRule.setInputMode(position);
                Settings.writePrefVietnameseInput(ApplicationUtils.getDefaultSharedPreferences(getContext()), position);
                if(mViPreference != null){
                    if(VietnameseRule.getInputMode() == VietnameseRule.INPUT_MODE_TELEX){
                        mViPreference.setSummary(R.string.settings_screen_language_vi_mode_telex);
                    } else
                        mViPreference.setSummary(R.string.settings_screen_language_vi_mode_vni);
                }
                alertDialog.dismiss();
            }
        });
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.subtype_dialog_bg);
        WindowManager.LayoutParams wlp = window.getAttributes();
        // With TOP gravity, y is an offset from the top edge, here 55% of the display height; on a
        // display 2000 pixels tall the dialog starts 1100 pixels down.
        wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        Display display = window.getWindowManager().getDefaultDisplay(); // lấy display
        Point point = new Point();
        display.getSize(point);
        wlp.y = (int)((point.y) * 0.55);
        window.setAttributes(wlp);
        alertDialog.show();
        // The width is set after show() to 80% of the display width, keeping the height the window
        // already has.
        alertDialog.getWindow().setLayout((int)(point.x * 0.8), alertDialog.getWindow().getAttributes().height);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // clearPreference first drops the rows of languages that are no longer enabled and
        // renumbers the rest, so the loop below only has to add rows or reorder them.
        List<Language> languageList = InputMethodSettingsImpl.getEnabledLanguages(getContext());
        clearPreference(languageList);
        for(int i=0; i<languageList.size(); i++){
            Language language = languageList.get(i);
            // A result of -1 means the language has no row yet; any other value points into both
            // mEnableLanguage and mPrefList.
            int indexPref = getIndex(language.getLocale(), mEnableLanguage);
            if(indexPref == -1) {
                PreferenceLanguage preferenceLanguage = new PreferenceLanguage(getContext());
                preferenceLanguage.setLayoutResource(R.layout.pref_language_view);
                // The shown number is one-based, so the first enabled language displays "1".
                preferenceLanguage.setIndex(String.valueOf(i + 1));
                final String title = language.getName();
                preferenceLanguage.setTitle(title);
                // Only the "vi" row gets a summary and a click handler. mViPreference keeps it so
                // the dialog can update its summary.
                if (language.getLocale().equals("vi")) {
                    mViPreference = preferenceLanguage;
                    if (VietnameseRule.getInputMode() == VietnameseRule.INPUT_MODE_TELEX) {
                        preferenceLanguage.setSummary(R.string.settings_screen_language_vi_mode_telex);
                    } else
                        preferenceLanguage.setSummary(R.string.settings_screen_language_vi_mode_vni);
                    preferenceLanguage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showSubtypeChooseDialog(title);
                            // Returning false leaves the click unconsumed, so the preference's
                            // default click handling still runs.
                            return false;
                        }
                    });
                }
                mPreferenceScreen.addPreference(preferenceLanguage);
                mEnableLanguage.add(language);
                mPrefList.add(preferenceLanguage);
            } else {
                // An existing row is only moved: order i follows its position in the enabled list,
                // and its number was already set in clearPreference.
                mPrefList.get(indexPref).setOrder(i);
            }
        }
    }

    /**
     * Works in two passes. The first collects the positions to delete and renumbers surviving rows
     * from their place in languageList; the second deletes. Deleting inside the for-each over
     * mEnableLanguage would throw a ConcurrentModificationException.
     */
    private void clearPreference(List<Language> languageList){
        List<Integer> indexRemove = new ArrayList<>();
        for (Language lang : mEnableLanguage){
            int index = getIndex(lang.getLocale(), languageList);
            int indexPref = mEnableLanguage.indexOf(lang);
            if(index == -1){
                indexRemove.add(indexPref);
            } else{
                PreferenceLanguage languagePref = (PreferenceLanguage) mPrefList.get(indexPref);
                languagePref.setIndex(String.valueOf(index + 1));
            }
        }
        for (int i=0; i< indexRemove.size(); i++){
            // Positions are gathered in ascending order, and each removal shifts later entries
            // down by one, so the i-th removal subtracts i. For positions 1 and 3 it removes index
            // 1, then index 2.
            int index = indexRemove.get(i) - i;
            mEnableLanguage.remove(index);
            mPreferenceScreen.removePreference(mPrefList.get(index));
            mPrefList.remove(index);
        }
    }

    /**
     * Linear search by exact locale string; returns the first match, or -1 when there is none.
     */
    private int getIndex(String locale, List<Language> list){
        for (int i=0; i< list.size(); i++){
            if(list.get(i).getLocale().equals(locale)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
