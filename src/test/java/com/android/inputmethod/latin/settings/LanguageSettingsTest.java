/*
 * Opens the settings activity, clicks through to the languages screen and its keyboard picker, and
 * checks the enabled-languages rows. It also checks the rule that keeps the last language on, and
 * the Vietnamese row's dialog that chooses Telex or VNI and saves the choice. Each screen is found
 * as the fragment in the settings container after the main looper is idled.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SwitchPreference;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.inputlogic.languagerule.VietnameseRule;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.vinsmart.vboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The languages screens, from the settings activity's root screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsTest {
    private SettingsActivity mActivity;

    @After
    public void tearDown() {
        // The input mode is static state in VietnameseRule that the second test changes, so it is
        // set back to 0 for the tests after it.
        VietnameseRule.setInputMode(0);
    }

    private Fragment current() {
        // A click's fragment transaction is committed on the main looper, so idling first makes
        // the lookup return the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private LanguageAndSubTypeFragment openLanguages() {
        mActivity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PreferenceFragmentCompat) current()).findPreference("screen_languages").performClick();
        return (LanguageAndSubTypeFragment) current();
    }

    /** The rows of the enabled-languages list, as "index title". */
    private static String rows(PreferenceGroup screen) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference p = screen.getPreference(i);
            // Only language rows count, so the add button is skipped; each row adds its index, a
            // space, its title and a semicolon, as in "1 " followed by English's display name and
            // ";".
            if (p instanceof PreferenceLanguage) {
                sb.append(((PreferenceLanguage) p).getIndex()).append(' ').append(p.getTitle()).append(';');
            }
        }
        return sb.toString();
    }

    private static SwitchPreference findSwitch(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Searches depth first into nested groups, so a switch inside a category is found; the
            // first title match wins, and null means there is none.
            if (p instanceof PreferenceGroup) {
                SwitchPreference found = findSwitch((PreferenceGroup) p, title);
                if (found != null) return found;
            } else if (p instanceof SwitchPreference && title.equals(p.getTitle().toString())) {
                return (SwitchPreference) p;
            }
        }
        return null;
    }

    @Test
    public void addKeyboardEnablesLanguageAndLastOneStays() {
        LanguageAndSubTypeFragment languages = openLanguages();
        String english = SubtypeLocaleUtils.getSubtypeLocaleDisplayName("en_US");
        String vietnamese = SubtypeLocaleUtils.getSubtypeLocaleDisplayName("vi");
        // At the start only English is enabled, at index 1.
        assertEquals("1 " + english + ";", rows(languages.getPreferenceScreen()));

        // "Add keyboard" opens the picker; the last enabled language cannot be switched off.
        Preference add = languages.getPreferenceScreen()
                .getPreference(languages.getPreferenceScreen().getPreferenceCount() - 1);
        assertEquals(mActivity.getString(R.string.settings_button_add_keyboard), add.getTitle());
        add.performClick();
        LanguagesSettingsFragment picker = (LanguagesSettingsFragment) current();
        SwitchPreference englishSwitch = findSwitch(picker.getPreferenceScreen(), english);
        // English is the only language on, so switching it off is refused: it stays checked, and a
        // toast explains why.
        englishSwitch.performClick();
        assertTrue(englishSwitch.isChecked());
        assertEquals(mActivity.getString(R.string.settings_language_avoid_remove),
                ShadowToast.getTextOfLatestToast());

        findSwitch(picker.getPreferenceScreen(), vietnamese).performClick();
        // Back returns to the languages list, which now shows Vietnamese too, at index 2.
        mActivity.onBackPressed();
        languages = (LanguageAndSubTypeFragment) current();
        assertEquals("1 " + english + ";2 " + vietnamese + ";", rows(languages.getPreferenceScreen()));
    }

    @Test
    public void vietnameseRowChoosesInputMode() {
        RichInputMethodManager.init(RuntimeEnvironment.getApplication());
        // Enables the subtype at index 1 before the activity opens, so its row is the list's
        // second preference, with Telex as its summary.
        RichInputMethodManager.getInstance().addInputMethodSubtype(1);
        LanguageAndSubTypeFragment languages = openLanguages();
        Preference vi = languages.getPreferenceScreen().getPreference(1);
        assertEquals(mActivity.getString(R.string.settings_screen_language_vi_mode_telex), vi.getSummary());

        vi.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView modes = dialog.findViewById(R.id.lstSubtypeChooser);
        assertEquals(2, modes.getAdapter().getCount());
        // Picks the second of the two modes; the dialog closes, the summary turns to VNI, and the
        // saved preference reads 1.
        shadowOf(modes).performItemClick(1);

        assertFalse(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.settings_screen_language_vi_mode_vni), vi.getSummary());
        assertEquals(1, Settings.readPrefVietnameseInput(
                ApplicationUtils.getDefaultSharedPreferences(mActivity)));
    }
}
