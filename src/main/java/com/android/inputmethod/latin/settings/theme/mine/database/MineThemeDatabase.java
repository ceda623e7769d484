/*
 * Room database holding the user's background images, with one instance per process. getDatabase
 * builds it lazily and hands out imageMineDao for the queries.
 */
package com.android.inputmethod.latin.settings.theme.mine.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.inputmethod.latin.settings.theme.mine.model.MineTheme;

@Database(entities = {MineTheme.class}, version = 1, exportSchema = false)
public abstract class MineThemeDatabase extends RoomDatabase {

    // Volatile so that the instance is visible to every thread once it is built.
    private static volatile MineThemeDatabase INSTANCE;

    public abstract MineThemeDao imageMineDao();

    public static MineThemeDatabase getDatabase(Context context) {
        // Takes the lock on each call, so two threads never build two databases.
        synchronized (MineThemeDatabase.class) {
            if (INSTANCE == null) {
                // The application context keeps the database from holding on to an activity.
                INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                        MineThemeDatabase.class, "mine_theme_database")
                        .build();
            }
        }
        return INSTANCE;
    }
}
