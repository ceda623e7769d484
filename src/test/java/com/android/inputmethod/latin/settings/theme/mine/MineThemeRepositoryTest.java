/*
 * Inserts eleven image themes through the repository, each pointing at a fresh empty file in the
 * cache directory, then waits until the first file and its row are both gone and checks what
 * remains.
 */
package com.android.inputmethod.latin.settings.theme.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.inputmethod.latin.settings.theme.mine.model.MineTheme;
import com.android.inputmethod.latin.settings.theme.mine.repository.MineThemeRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** At most 10 image themes are kept: the 11th deletes the oldest row and its file. */
@RunWith(RobolectricTestRunner.class)
public class MineThemeRepositoryTest {

    @Before
    @After
    public void reset() throws Exception {
        MineThemes.reset();
    }

    @Test
    public void eleventhImageDropsOldest() throws Exception {
        // getInstance builds a new repository, because reset cleared the singleton an earlier test
        // left.
        MineThemeRepository repository = MineThemeRepository.getInstance(RuntimeEnvironment.getApplication());
        File[] files = new File[11];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_" + i);
            // createNewFile returns false if the file already exists, so a leftover file fails
            // here.
            assertTrue(files[i].createNewFile());
            repository.insert(new MineTheme(201, Uri.fromFile(files[i]).toString()));
        }
        String oldest = Uri.fromFile(files[0]).toString();
        // Trimming runs in the background, so the wait polls both the file and the row.
        MineThemes.waitUntil(() -> !files[0].exists() && !MineThemes.urls().contains(oldest));

        assertEquals(10, MineThemes.urls().size());
        // urls() orders rows by id, so index 0 is now the second insert, which shows that only the
        // oldest row went.
        assertEquals(Uri.fromFile(files[1]).toString(), MineThemes.urls().get(0));
        assertTrue(files[1].exists());
    }
}
