/*
 * Tests drive SettingsActivity through Robolectric. One opens it from a keyboard toolbar click and
 * checks that a toggled switch reaches the settings the IME loads. One checks which runtime
 * permissions a launcher start requests. One walks the push-keyboard radio dialog from its first
 * value to a stored choice. Each test builds the activity with setup(), then idles the main looper
 * so fragment and dialog work finishes before the fragment tree or the preferences are read.
 */
package com.android.inputmethod.latin.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings activity as the keyboard's toolbar opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Runs the tasks queued on the main looper; posted fragment commits and click handlers stay
     * pending until this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a toolbar item of the keyboard and returns the activity it started. */
    public static Intent clickToolbarItem(int itemId) {
        // Each call starts a fresh IME on a plain text editor, so the toolbar belongs to a newly
        // built input view.
        ImeRule ime = ImeRule.start();
        // The item is looked up inside the suggestion toolbar of the current input view, by the id
        // the caller passes.
        ime.currentInputView().findViewById(R.id.suggestion_toolbar).findViewById(itemId).performClick();
        // Takes the next intent recorded as started by the click; it is null if the click started
        // nothing, and callers dereference it at once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Idles first so a pending fragment transaction is committed; without that, findFragmentById
     * can return null.
     */
    private static PreferenceFragmentCompat root(SettingsActivity activity) {
        idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    @Test
    public void toolbarSettingsItemOpensSettingsAndSettingIsRead() {
        // Item 32 must start SettingsActivity with no fragment extra, so the activity opens on the
        // fragment that holds the hide-function-bar switch.
        Intent intent = clickToolbarItem(32);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getStringExtra(SettingsActivity.EXTRA_FRAGMENT));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        SwitchPreference hideBar = (SwitchPreference) root(activity).findPreference(Settings.PREF_HIDE_FUNCTION_BAR);
        // One click flips the switch and persists it, so the assert below relies on the switch
        // starting off.
        hideBar.performClick();

        // Loading settings again for an empty EditorInfo makes getCurrent() reflect the preference
        // the click wrote.
        Settings.getInstance().loadSettings(new EditorInfo());
        assertTrue(Settings.getInstance().getCurrent().mHideFunctionBarEnabled);
    }

    @Test
    public void launcherEntryAsksForThePanelsPermissionsNotYetGranted() {
        // Order matters, because assertArrayEquals compares this array element by element with the
        // request the activity made.
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With none of the three granted, a launcher start asks for all of them in one request.
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Once they are granted on the application, a second activity asks for nothing, so its
        // last requested permission stays null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void pushKeyboardDialogStoresChoiceAsSummary() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Before any choice, the summary shows the label of the automatic option.
        RadioDialogPreference push = (RadioDialogPreference) root(activity).findPreference(Settings.PREF_PUSH_KEYBOARD);
        assertEquals(activity.getString(R.string.radio_push_auto), push.getSummary());

        // The click opens an AlertDialog; idling lets it show, so ShadowDialog reports it as the
        // latest dialog.
        push.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RadioButton auto = dialog.findViewById(R.id.push_auto);
        // The dialog opens with the current choice checked.
        assertTrue(auto.isChecked());
        // The buttons act as one group: checking "off" must uncheck "auto".
        dialog.findViewById(R.id.push_off).performClick();
        assertFalse(auto.isChecked());
        // Only the positive button commits the choice; idling lets its handler run before the
        // preferences are read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences prefs = ApplicationUtils.getDefaultSharedPreferences(activity);
        // The choice is stored as an int. The default of -1 makes a missing value fail the assert
        // rather than match a real option.
        assertEquals(Settings.PUSH_KEYBOARD_OFF, prefs.getInt(Settings.PREF_PUSH_KEYBOARD, -1));
        assertEquals(activity.getString(R.string.radio_push_off), push.getSummary());
    }
}
