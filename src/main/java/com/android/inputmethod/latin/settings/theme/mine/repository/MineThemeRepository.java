/*
 * Gives one shared access point to stored custom themes. The first getInstance call opens the
 * database through the Application and caches the DAO and the list of all themes; later callers
 * reuse that instance. Reads go through getAllImages, and writes go through insert, whose
 * background AsyncTask also removes the entry ten ids older along with its image file.
 */
package com.android.inputmethod.latin.settings.theme.mine.repository;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.android.inputmethod.latin.settings.theme.mine.database.MineThemeDao;
import com.android.inputmethod.latin.settings.theme.mine.database.MineThemeDatabase;
import com.android.inputmethod.latin.settings.theme.mine.model.MineTheme;

import java.io.File;
import java.util.List;

public class MineThemeRepository {

    private static volatile MineThemeRepository INSTANCE;
    private final static String TAG = MineThemeRepository.class.getSimpleName();

    private MineThemeDao mMineDao;
    private LiveData<List<MineTheme>> mAllMines;

    private MineThemeRepository(Application application){
        MineThemeDatabase db = MineThemeDatabase.getDatabase(application);
        mMineDao = db.imageMineDao();
        mAllMines = mMineDao.getAllMines();
    }

    /**
     * Locks on the class on every call, so only one instance is built; only the first call uses
     * the application argument, and later calls ignore it.
     */
    public static MineThemeRepository getInstance(Application application){
        synchronized (MineThemeRepository.class){
            if(INSTANCE == null){
                INSTANCE = new MineThemeRepository(application);
            }
        }
        return INSTANCE;
    }

    public void insert(MineTheme mineTheme){
        new insertAsyncTask(mMineDao).execute(mineTheme);
    }

    /**
     * Returns the one LiveData obtained in the constructor, so every caller shares the same
     * object.
     */
    public LiveData<List<MineTheme>> getAllImages() {
        return mAllMines;
    }

    /**
     * Static, so the task holds only the DAO and not the repository.
     */
    private static class insertAsyncTask extends AsyncTask<MineTheme, Void, Void> {

        private MineThemeDao mAsyncTaskDao;

        insertAsyncTask(MineThemeDao dao) {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final MineTheme... params) {
            // Keep only the latest 10 themes: drop the one inserted 10 entries earlier
            long idInserted = mAsyncTaskDao.insert(params[0]);
            // Example: an insert that yields id 15 targets id 5. Ids 1 to 10 give an idDel of 0 or
            // less, and nothing is removed.
            long idDel = idInserted - 10;
            if(idDel > 0){
                // Only the path part of the stored URL is used as the file location; the file is
                // deleted first, then the row.
                String pathDel = Uri.parse(mAsyncTaskDao.getMineThemeById(idDel).getUrl()).getPath();
                File fileDel = new File(pathDel);
                if (fileDel.exists()) {
                    boolean isDeleted = fileDel.delete();
                    Log.d(TAG, "deleted old image file:" + pathDel + " -- delete result=" + isDeleted);
                }
                else {
                    Log.d(TAG, "Path not exists:" + pathDel);
                }
                mAsyncTaskDao.deleteMine(idDel);

            }
            return null;
        }
    }
}
