/*
 * Lists input languages as switches in two categories: selected languages, shown checked, and
 * every other supported language, shown unchecked. Toggling a switch adds or removes the matching
 * subtype through RichInputMethodManager, finding its index by the switch title in
 * mLanguageIndexes. The screen is built once in onCreatePreferences, so toggled switches do not
 * move between categories.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.vinsmart.vboard.R;

import java.util.HashMap;
import java.util.List;

public class LanguagesSettingsFragment extends SubScreenFragment implements
        Preference.OnPreferenceChangeListener{

    private RichInputMethodManager mRichIMM;
    /**
     * Maps each supported language's display name to its position in the supported list; when two
     * locales share a display name, the later position wins.
     */
    private HashMap<String,Integer> mLanguageIndexes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String s) {
        addPreferencesFromResource(R.xml.prefs_screen_languages);
        final FragmentActivity context = getActivity();

        RichInputMethodManager.init(context);
        mRichIMM = RichInputMethodManager.getInstance();
        // Entries of selectedLanguages are positions in allNonAuxLocales, and
        // displayedMainLanguage is compared against those same positions.
        List<InputMethodSubtype> allNonAuxLocales = mRichIMM.getSupportedLanguagesList();
        List<Integer> selectedLanguages = mRichIMM.getSelectedLanguagesList();
        int displayedMainLanguage = mRichIMM.getCurrentLanguage();

        PreferenceScreen preferenceScreen = getPreferenceScreen();

        PreferenceCategory currentCategory = new PreferenceCategory(context);
        currentCategory.setTitle(R.string.language_picker_section_suggested);
        preferenceScreen.addPreference(currentCategory);

        for (int index = 0; index < selectedLanguages.size(); index++) {
            SwitchPreference pref = new SwitchPreference(context);
            String item = SubtypeLocaleUtils.getSubtypeLocaleDisplayName(
                    allNonAuxLocales.get(selectedLanguages.get(index)).getLocale());
            pref.setOrder(index);
            if(displayedMainLanguage == selectedLanguages.get(index)){
                // The current language gets order -1 so that it sorts above the others, which keep
                // their list orders 0, 1, 2 and so on.
                pref.setOrder(-1);
            }
            pref.setTitle(item);
            pref.setChecked(true);
            pref.setOnPreferenceChangeListener(this);
            currentCategory.addPreference(pref);
        }

        PreferenceCategory headerPref = new PreferenceCategory(context);
        headerPref.setTitle(R.string.language_picker_section_all);
        preferenceScreen.addPreference(headerPref);

        mLanguageIndexes = new HashMap<>();
        for (int index = 0; index < allNonAuxLocales.size(); index++) {
            String item = SubtypeLocaleUtils.getSubtypeLocaleDisplayName(
                    allNonAuxLocales.get(index).getLocale());
            mLanguageIndexes.put(item, index);
            // Only unselected languages get a switch here, but every language goes into the map so
            // that a suggested switch can also be found by its title.
            if (!selectedLanguages.contains(index)) {
                SwitchPreference pref = new SwitchPreference(context);
                pref.setTitle(item);
                pref.setOnPreferenceChangeListener(this);
                headerPref.addPreference(pref);
            }
        }
        // When the selected count equals the number of distinct names, the all-languages category
        // would be empty, so it is removed.
        if(mRichIMM.getSelectedLanguagesList().size() == mLanguageIndexes.size()){
            preferenceScreen.removePreference(headerPref);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(getResources().getString(R.string.language_selection_title));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The preference title must be a key of mLanguageIndexes, since a missing key unboxes null
        // and throws.
        int index = mLanguageIndexes.get(preference.getTitle());
        Boolean value = (Boolean) newValue;
        if(value){
            mRichIMM.addInputMethodSubtype(index);
        }else{
            // The last selected language cannot be removed: the toast explains why, and returning
            // false keeps the switch checked.
            if(mRichIMM.getSelectedLanguagesList().size() == 1){
                Toast.makeText(getActivity(), R.string.settings_language_avoid_remove, Toast.LENGTH_SHORT).show();
                return false;
            }else{
                mRichIMM.removeInputMethodSubtype(index);
            }
        }
        // Returning true lets the switch store its new checked state.
        return true;
    }
}
