package com.android.inputmethod.latin.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.vinsmart.vboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the settings screens: the root screen, or the fragment named by {@link #EXTRA_FRAGMENT}.
 */
public class SettingsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Class name of the fragment to show instead of the root screen.
     */
    public static final String EXTRA_FRAGMENT = "settings_fragment";
    private static final String[] PANEL_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens read the current settings (the theme demo keyboard builds from them).
        Settings.init(this);
        setContentView(R.layout.activity_settings);
        if (savedInstanceState == null) {
            final String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);
            final Fragment fragment = fragmentName == null ? new SettingsFragment()
                    : Fragment.instantiate(this, fragmentName);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, fragment)
                    .commit();
            requestPanelPermissions();
            // Opened from the launcher before the keyboard is enabled: the setup wizard first.
            if (fragmentName == null && !isKeyboardEnabled(this)) {
                startActivity(new Intent(this, SetupActivity.class));
            }
        }
    }

    /**
     * The image panel reads the pictures and the toolbar's location item the last location. The
     * keyboard can't ask for them, so its launcher entry asks for those not granted yet.
     */
    private void requestPanelPermissions() {
        final List<String> missing = new ArrayList<>();
        for (final String permission : PANEL_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    static boolean isKeyboardEnabled(Context context) {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (info.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        final Fragment fragment = Fragment.instantiate(this, pref.getFragment(), pref.getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public void onBackPressed() {
        final Fragment current = getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The theme screen first closes its preview keyboard, if one shows.
        if (current instanceof ThemeSettingsFragment
                && ((ThemeSettingsFragment) current).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
