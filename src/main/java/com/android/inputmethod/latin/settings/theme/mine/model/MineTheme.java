package com.android.inputmethod.latin.settings.theme.mine.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A user image kept as a keyboard background: its theme id (201) and the URI of the cropped file.
 */
@Entity(tableName = "mine_theme")
public class MineTheme {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private int themeId;
    private String url;

    public MineTheme(int themeId, String url) {
        this.themeId = themeId;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getThemeId() {
        return themeId;
    }

    public String getUrl() {
        return url;
    }
}
