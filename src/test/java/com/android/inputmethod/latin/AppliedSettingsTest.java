package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.settings.theme.KeyboardThemeManager;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * What the settings screens save takes effect in the keyboard on the next input view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppliedSettingsTest {

    private static SharedPreferences prefs() {
        return ApplicationUtils.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static int pixelAt(View view, int x, int y) {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void savedThemeIsTheKeyboardsThemeOnTheNextInputView() {
        final ImeRule rule = ImeRule.start();
        final int light = RuntimeEnvironment.getApplication().getColor(R.color.keyboard_background_lxx_light);
        assertEquals(light, pixelAt(rule.keyboardView(), 0, 0));
        final View before = rule.currentInputView();

        KeyboardTheme.saveKeyboardThemeId(KeyboardTheme.THEME_ID_DARK, prefs());
        rule.startInput(InputType.TYPE_CLASS_TEXT);
        rule.layout();
        assertNotSame(before, rule.currentInputView());
        assertEquals(KeyboardTheme.THEME_ID_DARK, KeyboardThemeManager.getInstance().getThemeId());
        final int dark = RuntimeEnvironment.getApplication().getColor(R.color.keyboard_background_lxx_dark);
        assertEquals(dark, pixelAt(rule.keyboardView(), 0, 0));
    }

    @Test
    public void imageThemeShowsTheImageBehindKeysOfTheSavedAlpha() throws Exception {
        final ImeRule rule = ImeRule.start();
        final File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KeyboardTheme.saveKeyboardThemeId(KeyboardTheme.THEME_ID_IMAGE, prefs());
        prefs().edit().putString(LatinIME.PREF_IMAGE_BACKGROUND_URI, Uri.fromFile(image).toString())
                .putInt(LatinIME.PREF_KEY_BACKGROUND_ALPHA, 0).commit();
        rule.startInput(InputType.TYPE_CLASS_TEXT);
        rule.layout();
        final ImageView background = rule.currentInputView().findViewById(R.id.img_background);
        assertTrue(background.isShown());
        assertNotNull(background.getDrawable());
        // Keys of alpha 0 leave the (transparent) keyboard background, so the image shows through.
        final int x = rule.keyboardView().getKeyboard().getKeyByCode('q').getX() + 10;
        final int y = rule.keyboardView().getKeyboard().getKeyByCode('q').getY() + 10;
        assertEquals(0, pixelAt(rule.keyboardView(), x, y) >>> 24);
    }

    @Test
    public void hideFunctionBarHidesBothBarsOnTheNextInputView() {
        final ImeRule rule = ImeRule.start();
        assertTrue(rule.currentInputView().findViewById(R.id.suggestion_toolbar).isShown());
        prefs().edit().putBoolean(Settings.PREF_HIDE_FUNCTION_BAR, true).commit();
        rule.startInput(InputType.TYPE_CLASS_TEXT);
        rule.layout();
        assertFalse(rule.currentInputView().findViewById(R.id.suggestion_toolbar).isShown());
        assertFalse(rule.currentInputView().findViewById(R.id.suggestion_search_toolbar).isShown());
    }
}
