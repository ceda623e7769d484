/*
 * A single test walks the image-theme flow in SettingsActivity opened on ThemeSettingsFragment.
 * Tapping create starts a GET_CONTENT pick; the picked file's result starts UCropActivity; the
 * crop result becomes a saved row that appears in the image list and can be applied. Saving runs
 * off the main thread, so MineThemes.waitUntil polls the views while it idles the looper. The
 * shadow decoder in the config lets file images load into image views.
 */
package com.android.inputmethod.latin.settings.theme.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.settings.SettingsActivity;
import com.android.inputmethod.latin.settings.theme.ThemeSettingsFragment;
import com.android.inputmethod.latin.utils.ApplicationUtils;
import com.vinsmart.vboard.R;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * An image is picked, cropped, listed and applied as the keyboard's theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class MineThemeFragmentTest {

    /**
     * Runs both before and after each test, so a database left by any earlier test is closed and
     * the next test starts empty.
     */
    @Before
    @After
    public void reset() throws Exception {
        MineThemes.reset();
    }

    @Test
    public void pickCropListAndApplyImage() throws Exception {
        Intent intent = new Intent().putExtra(SettingsActivity.EXTRA_FRAGMENT, ThemeSettingsFragment.class.getName());
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible();
        SettingsActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        View page = activity.findViewById(R.id.cl_no_image);
        // The empty page's visibility is set asynchronously, hence the polling wait rather than a
        // direct check.
        MineThemes.waitUntil(() -> page.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.img_create_background).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(activity.getCacheDir(), "photo.png");
        // A real 400×400 PNG is written so the crop activity has an image it can decode.
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Feeding the pick result back makes the fragment start the crop activity for that file.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // Only create() is run; by then the crop activity has set RESULT_OK and a result intent,
        // which are passed back as the crop outcome.
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        shadow.receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());

        RecyclerView images = activity.findViewById(R.id.rv_images);
        // The list reaches two items only after the background insert has been read back.
        MineThemes.waitUntil(() -> images.getAdapter().getItemCount() == 2);
        String url = MineThemes.urls().get(0);
        // The stored url points to a non-empty file, which shows the cropped output was written.
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        ThemeSettingsFragment fragment = (ThemeSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        // Adding the image also starts its preview on the demo keyboard.
        assertFalse(fragment.isDemoKeyboardNotShowing());

        activity.findViewById(R.id.btn_apply).performClick();
        // Apply writes the image url under image_background_uri and sets the keyboard theme id to
        // 201.
        assertEquals(url, ApplicationUtils.getDefaultSharedPreferences(activity)
                .getString("image_background_uri", null));
        assertEquals(201, KeyboardTheme.getKeyboardTheme(activity).mThemeId);

        // Recreated by the system, the page still reports a tapped image.
        RecyclerView again = controller.recreate().get().findViewById(R.id.rv_images);
        // The recreated activity has a new list, so the wait polls it again for its asynchronous
        // load.
        MineThemes.waitUntil(() -> again.getAdapter().getItemCount() == 2);
        // The fragment is looked up afresh from the controller, because recreate() replaced the
        // instance the earlier lookup returned.
        again.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(((ThemeSettingsFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.settings_container)).isDemoKeyboardNotShowing());
    }
}
