/*
 * Drives the image panel of the input method under Robolectric against an in-memory media
 * provider, checking its folder tabs, newest-first grid, select-then-send flow, empty state and
 * return to the keyboard. Each media test registers MediaProvider under the media authority and
 * writes files through addImage before it calls openImages, so the rows exist when the panel first
 * loads. The helpers grid, tabs and send read the panel that openImages stores in mImages. send
 * reads what the editor received from the rule's committedContent list, whose last entry is the
 * newest commit.
 */
package com.android.inputmethod.keyboard.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.ImeRule;
import com.android.inputmethod.latin.common.Constants;
import com.vinsmart.vboard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageSendViewTest {
    /**
     * The device's media provider for this test: a file registered by path gets its name, folder,
     * size, date and type from the file, as the media scanner gives them.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Rows live only in this in-memory database, which onCreate creates fresh with
         * SQLiteDatabase.create(null).
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            // Columns the panel may project; insert never fills WIDTH, HEIGHT or DESCRIPTION, so
            // they stay null.
            mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, "
                    + MediaStore.MediaColumns.DATA + " TEXT, " + MediaStore.MediaColumns.SIZE + " INTEGER, "
                    + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, " + MediaStore.Images.ImageColumns.DESCRIPTION + " TEXT, "
                    + MediaStore.MediaColumns.WIDTH + " INTEGER, " + MediaStore.MediaColumns.HEIGHT + " INTEGER, "
                    + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " TEXT, " + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                    + MediaStore.MediaColumns.DATE_MODIFIED + " INTEGER)");
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The caller passes only the path, and insert derives every other filled column from
            // the file. For example, .../Camera/beach.png with a modification time of
            // 1600000100000 ms gets the name beach.png, the folder Camera, its byte length, the
            // date 1600000100 in seconds, and the type image/png guessed from its extension.
            final File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
            final ContentValues row = new ContentValues(values);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            row.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
            row.put(MediaStore.MediaColumns.SIZE, file.length());
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
            row.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            // Returns the given URI with the new row id appended.
            return ContentUris.withAppendedId(uri, mDb.insert("images", null, row));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Selection, arguments and sort order are passed straight to SQLite, so SQLite applies
            // any ordering the panel asks for to the stored columns.
            return mDb.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return "vnd.android.cursor.dir/image";
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Rows are never changed or removed; both update and delete report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /**
     * Set by openImages, or directly by a test that needs only a started IME.
     */
    private ImeRule mRule;
    private ImageSendView mImages;

    /** Writes an image file and registers it with the media provider. */
    private void addImage(String folder, String name, long modifiedSeconds) throws IOException {
        // Each folder name becomes a real directory under the temporary folder, so the provider
        // reads it back as the bucket name.
        final File dir = new File(mFolder.getRoot(), folder);
        dir.mkdirs();
        final File file = new File(dir, name);
        // The content only sets the file's size; the type the provider stores comes from the .png
        // name.
        Files.write(file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Stored on disk in milliseconds; the provider divides by 1000 again, so DATE_MODIFIED
        // equals modifiedSeconds.
        file.setLastModified(modifiedSeconds * 1000);
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // Goes through the app's content resolver, so it reaches MediaProvider only once the test
        // has registered it under the media authority.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void openImages() {
        // Starts an editor that declares image/png content, as the mime check in send expects.
        // CODE_IMAGE then switches to the image panel, and layout must run before its views can be
        // found and clicked.
        mRule = ImeRule.start("image/png");
        mRule.ime.onCodeInput(Constants.CODE_IMAGE, -1, -1, false);
        mRule.layout();
        mImages = mRule.currentInputView().findViewById(R.id.image_send_view);
    }

    private RecyclerView grid() {
        return mImages.findViewById(R.id.rv_images);
    }

    private String tabs() {
        final LinearLayout bar = mImages.findViewById(R.id.img_category_detail);
        final StringBuilder labels = new StringBuilder();
        // Joins the labels of the category bar's children with single spaces; with no children the
        // result is the empty string.
        for (int i = 0; i < bar.getChildCount(); i++) {
            labels.append(i > 0 ? " " : "").append(((TextView) bar.getChildAt(i)).getText());
        }
        return labels.toString();
    }

    /** Selects the image at this position and sends it; returns the name the editor got. */
    private String send(int position) {
        // Positions are child indexes of the laid-out grid. A first tap on the image shows its
        // overlay, and the send button inside that overlay commits the image and hides the overlay
        // again. The cell is looked up again after each layout instead of being kept in a
        // variable.
        final View cell = grid().getChildAt(position);
        cell.findViewById(R.id.img_item).performClick();
        mRule.layout();
        assertEquals(View.VISIBLE, grid().getChildAt(position).findViewById(R.id.ll_overlay_image).getVisibility());
        grid().getChildAt(position).findViewById(R.id.btn_send_image).performClick();
        mRule.layout();
        assertEquals(View.GONE, grid().getChildAt(position).findViewById(R.id.ll_overlay_image).getVisibility());
        // The label of the newest commit is the file name, and its first mime type must be
        // image/png.
        final int last = mRule.committedContent.size() - 1;
        assertEquals("image/png", mRule.committedContent.get(last).getDescription().getMimeType(0));
        return mRule.committedContent.get(last).getDescription().getLabel().toString();
    }

    @Test
    public void imageCodeListsFoldersAndNewestFirst() throws IOException {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The times are added out of order: newest first gives chat (…300), then dinner (…200),
        // then beach (…100). The tabs read All, then Camera, then screenshots.
        addImage("Camera", "beach.png", 1_600_000_100L);
        addImage("screenshots", "chat.png", 1_600_000_300L);
        addImage("Camera", "dinner.png", 1_600_000_200L);
        openImages();
        assertTrue(mImages.isShown());
        assertEquals("All Camera screenshots", tabs());
        assertEquals(3, grid().getChildCount());
        // chat is cell 0 and dinner is cell 1 of the All grid.
        assertEquals("chat.png", send(0));
        assertEquals("dinner.png", send(1));

        ((LinearLayout) mImages.findViewById(R.id.img_category_detail)).getChildAt(1).performClick();
        // Child 1 of the bar is the Camera tab, whose grid holds dinner then beach. Cell 1 is
        // therefore beach, the third commit overall (index 2), and its content URI ends with the
        // folder and file name.
        mRule.layout();
        assertEquals(2, grid().getChildCount());
        assertEquals("beach.png", send(1));
        assertTrue(mRule.committedContent.get(2).getContentUri().getPath().endsWith("/Camera/beach.png"));
    }

    @Test
    public void withoutImagesTheNoneTextShows() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        openImages();
        // With no rows, the none text replaces the grid and no tabs are created.
        assertEquals(View.VISIBLE, mImages.findViewById(R.id.text_none).getVisibility());
        assertEquals(View.GONE, grid().getVisibility());
        assertEquals("", tabs());
    }

    @Test
    public void alphabetButtonReturnsToKeyboard() throws IOException {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        addImage("Camera", "beach.png", 1_600_000_100L);
        openImages();
        // The alphabet button hides the panel and shows the key view again.
        mImages.findViewById(R.id.img_alphabet).performClick();
        mRule.layout();
        assertFalse(mImages.isShown());
        assertTrue(mRule.keyboardView().isShown());
    }

    @Test
    public void layoutParamsLeaveTheImagesMoreThanTheActionBar() {
        // Registers no media provider; only the resources of a started IME are needed.
        mRule = ImeRule.start();
        final ImageSendLayoutParams params = new ImageSendLayoutParams(mRule.ime.getResources());
        assertTrue(params.mImageKeyboardHeight > params.mImageActionBarHeight);
    }
}
