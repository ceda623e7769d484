/*
 * Room access to the mine_theme table, which MineThemeAdapter's images come from.
 */
package com.android.inputmethod.latin.settings.theme.mine.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.android.inputmethod.latin.settings.theme.mine.model.MineTheme;

import java.util.List;

@Dao
public interface MineThemeDao {

    /**
     * Newest first.
     */
    @Query("SELECT * FROM mine_theme ORDER BY id DESC")
    LiveData<List<MineTheme>> getAllMines();

    /**
     * Returns the generated row id of the new entry.
     */
    @Insert
    long insert(MineTheme mineTheme);

    /**
     * Room returns null when no row has this id.
     */
    @Query("SELECT * FROM mine_theme WHERE id = :id")
    MineTheme getMineThemeById(long id);

    /**
     * Deleting an id with no row changes nothing.
     */
    @Query("DELETE FROM mine_theme WHERE id = :id")
    void deleteMine(long id);
}
