/*
 * Starts the IME under Robolectric, saves a setting straight to the default preferences, restarts
 * input, and checks the input view that follows. The checks cover the dark theme colours, an image
 * background drawn under keys with the saved alpha, and both bars hidden. startInput must be
 * followed by layout before views are read, and the theme test confirms that the input view
 * instance changes. ShadowFileImageDecoder is added as a Robolectric shadow for the whole class.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.theme.KeyboardThemeManager;
import com.android.inputmethod.latin.settings.theme.mine.ShadowFileImageDecoder;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What the settings screens save takes effect in the keyboard on the next input view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class AppliedSettingsTest {

    private static SharedPreferences prefs() {
        return ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int keyboardBackground(View view) {
        // Resolves the keyboard background attribute through the view's own theme, following
        // references, and returns the raw colour int.
        final TypedValue value = new TypedValue();
        view.getContext().getTheme().resolveAttribute(R.attr.keyboardBackgroundColor, value, true);
        return value.data;
    }

    @Test
    public void savedThemeIsTheKeyboardsThemeOnTheNextInputView() {
        final Context context = RuntimeEnvironment.getApplication();
        final ImeRule rule = ImeRule.start();
        // Before anything is saved, the keyboard uses the light background.
        assertEquals(context.getColor(R.color.keyboard_background_lxx_light), keyboardBackground(rule.keyboardView()));
        final View before = rule.currentInputView();

        KeyboardTheme.saveKeyboardThemeId(KeyboardTheme.THEME_ID_DARK, prefs());
        rule.startInput(InputType.TYPE_CLASS_TEXT);
        rule.layout();
        // The saved theme takes effect through a new input view, not by restyling the old one.
        assertNotSame(before, rule.currentInputView());
        assertEquals(KeyboardTheme.THEME_ID_DARK, KeyboardThemeManager.getInstance().getThemeId());
        assertEquals(context.getColor(R.color.keyboard_background_lxx_dark), keyboardBackground(rule.keyboardView()));
        // The window's navigation bar takes the same dark background colour.
        assertEquals(context.getColor(R.color.keyboard_background_lxx_dark),
                rule.ime.getWindow().getWindow().getNavigationBarColor());
    }

    @Test
    public void imageThemeShowsTheImageBehindKeysOfTheSavedAlpha() throws Exception {
        final ImeRule rule = ImeRule.start();
        final File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 16 by 9 PNG in the cache serves as the background image file.
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KeyboardTheme.saveKeyboardThemeId(KeyboardTheme.THEME_ID_IMAGE, prefs());
        // The image URI and an alpha of 0 are committed together with the image theme before input
        // restarts.
        prefs().edit().putString(LatinIME.PREF_IMAGE_BACKGROUND_URI, Uri.fromFile(image).toString())
                .putInt(LatinIME.PREF_KEY_BACKGROUND_ALPHA, 0).commit();
        rule.startInput(InputType.TYPE_CLASS_TEXT);
        rule.layout();
        final ImageView background = rule.currentInputView().findViewById(R.id.img_background);
        assertTrue(background.isShown());
        assertNotNull(background.getDrawable());
        final Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        rule.keyboardView().draw(canvas);
        final ShadowCanvas shadowCanvas = Shadow.extract(canvas);
        // After the keyboard is drawn into a small canvas, the last rounded rectangle it drew is
        // painted with the saved alpha 0.
        assertEquals(0, shadowCanvas.getLastDrawnRoundRect().paint.getAlpha());
    }

    @Test
    public void hideFunctionBarHidesBothBarsOnTheNextInputView() {
        final ImeRule rule = ImeRule.start();
        assertTrue(rule.currentInputView().findViewById(R.id.suggestion_toolbar).isShown());
        // The toolbar shows by default; the committed setting applies only after input restarts.
        prefs().edit().putBoolean(Settings.PREF_HIDE_FUNCTION_BAR, true).commit();
        rule.startInput(InputType.TYPE_CLASS_TEXT);
        rule.layout();
        assertFalse(rule.currentInputView().findViewById(R.id.suggestion_toolbar).isShown());
        assertFalse(rule.currentInputView().findViewById(R.id.suggestion_search_toolbar).isShown());
    }
}
