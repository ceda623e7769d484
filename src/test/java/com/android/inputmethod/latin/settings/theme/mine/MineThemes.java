package com.android.inputmethod.latin.settings.theme.mine;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.android.inputmethod.latin.settings.theme.mine.database.MineThemeDatabase;
import com.android.inputmethod.latin.settings.theme.mine.repository.MineThemeRepository;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: the saved image themes, and the singletons that keep them between tests. */
final class MineThemes {
    private MineThemes() {
    }

    /** Closes and forgets the database and repository of an earlier test. */
    static void reset() throws Exception {
        Field db = MineThemeDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        if (db.get(null) != null) ((MineThemeDatabase) db.get(null)).close();
        db.set(null, null);
        Field repository = MineThemeRepository.class.getDeclaredField("INSTANCE");
        repository.setAccessible(true);
        repository.set(null, null);
    }

    /** The urls of the saved rows, oldest first. */
    static List<String> urls() {
        List<String> urls = new ArrayList<>();
        try (Cursor c = MineThemeDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper()
                .getReadableDatabase().query("SELECT url FROM mine_theme ORDER BY id")) {
            while (c.moveToNext()) urls.add(c.getString(0));
        }
        return urls;
    }

    /** Waits for the background inserts and the main looper. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
