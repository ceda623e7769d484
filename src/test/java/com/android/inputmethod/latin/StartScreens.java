package com.android.inputmethod.latin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.inputmethod.latin.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program in its host: Robolectric creates the IME and the settings activity from the
 * manifest; the input view shows on an editor. Each screen is saved as a PNG under target/screens.
 * Run with: mvn test -Dtest=StartScreens
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    private static void save(View view, String name) throws IOException {
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        final File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        final ImeRule ime = ImeRule.start("image/*");
        save(ime.editText.getRootView(), "keyboard");
        ime.ime.onCodeInput(-11, -1, -1, false);
        ime.layout();
        save(ime.editText.getRootView(), "emoji");

        final Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        save(settings.getWindow().getDecorView(), "settings");
    }
}
