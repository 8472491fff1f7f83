/*
 * ScreenShotListenActivity watches the media store and opens ScreenImageShareActivity for a newly
 * taken screenshot. A ContentProvider registered under the media store's "media" authority answers
 * every query with one row built from its static path and time fields. shoot sets those fields,
 * notifies a change on the external images URI, idles the main looper and returns the next started
 * Intent or null. The test checks that a camera photo is ignored, a screenshot opens the share
 * screen, a repeat or a paused screen opens nothing, and the share screen shows the picture.
 */
package qsbk.app.werewolf.ui.common;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.ui.share.ScreenImageShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotListenActivityTest {

    /** A screen of the app that listens (RoomEntryActivity is the app's own). */
    public static class ListeningActivity extends ScreenShotListenActivity {
        @Override
        protected int getLayoutId() {
            // The base class needs a layout, and an existing one is reused here.
            return R.layout.activity_wb_share;
        }
    }

    /** The media store as the system keeps it: its newest image. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Both fields are static so that shoot can set the row the provider returns next.
         */
        static String sPath;
        static long sTaken;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The row is always built as path then time, so the caller's projection must name
            // exactly two columns in that order; MatrixCursor.addRow rejects a row whose length
            // differs from the column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{sPath, sTaken});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Intent shoot(Application app, String path) {
        MediaStoreProvider.sPath = path;
        // The row is stamped with the current time, so it reads as just taken.
        MediaStoreProvider.sTaken = System.currentTimeMillis();
        // The change notification on the images URI triggers the activity's observer, and the idle
        // lets it run.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means that nothing was started; a returned Intent is removed, so each shot sees
        // only its own start.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aScreenshotOpensTheShareScreenWithThePicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestLogin.as(10001);
        // Under the authority "media", resolver queries on MediaStore URIs reach this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        File shot = new File(app.getCacheDir(), "Screenshots/Screenshot_2017.png");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A real 72×128 PNG is written, so the share screen can decode it and its width can be
            // checked.
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<ListeningActivity> listening = Robolectric.buildActivity(ListeningActivity.class).setup();

        // A camera path is not treated as a screenshot, so nothing starts.
        assertNull(shoot(app, "/storage/emulated/0/DCIM/Camera/IMG_2017.jpg"));
        Intent share = shoot(app, shot.getPath());
        assertEquals(ScreenImageShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(shot.getPath(), share.getStringExtra("path"));
        // the same picture is reported once; nothing is watched while the screen is paused
        assertNull(shoot(app, shot.getPath()));
        listening.pause();
        // A new screenshot path still opens nothing after pause.
        assertNull(shoot(app, new File(app.getCacheDir(), "Screenshots/Screenshot_2018.png").getPath()));

        ScreenImageShareActivity screen = Robolectric.buildActivity(ScreenImageShareActivity.class, share).setup().get();
        ImageView image = screen.findViewById(R.id.share_image);
        // The width of 72 matches the bitmap written above, so the shared file itself is what is
        // shown.
        assertEquals(72, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The share screen's grid is expected to list four entries.
        assertEquals(4, ((GridView) screen.findViewById(R.id.live_grid)).getAdapter().getCount());
        assertTrue(!screen.isFinishing());
    }
}
