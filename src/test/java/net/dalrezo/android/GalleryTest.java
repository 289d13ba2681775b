/*
 * Robolectric tests of the main screen's grid and of opening a picture from it, using real PNG
 * files written into Env.FILE_DIR. The first test registers a provider under the MediaStore
 * authority to answer the app's queries, then checks which thumbnail path each grid item gets and
 * what each icon shows. The second taps an item, starts the viewer with the intent the main screen
 * produced, and checks that the picture loads and an interstitial starts loading. setUp empties
 * the folder before every test, so counts such as startMain(0) hold.
 */
package net.dalrezo.android;

import static net.dalrezo.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import net.dalrezo.android.photoview.PhotoViewActivity;
import net.dalrezo.android.view.ImageBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** The device's MediaStore, knowing one image (id 7) and its thumbnail. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Absolute path that the images query matches; it stays null until a test sets it.
         */
        static String knownImage;
        static final String THUMB = "/nowhere/thumb7.jpg";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // An images query whose first argument equals knownImage gets id 7, and a thumbnails
            // query for "7" gets that id with THUMB; MatrixCursor rejects a row whose length
            // differs from the projection, so the caller must ask for one and two columns here.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && args[0].equals(knownImage)) {
                cursor.addRow(new Object[]{7});
            } else if (uri.equals(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI) && args[0].equals("7")) {
                cursor.addRow(new Object[]{7, THUMB});
            }
            // Any other query gets an empty cursor with the asked columns, so plain.png finds no
            // MediaStore entry.
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        clearFileDir();
    }

    @Test
    public void gridListsPlainFilesWithMediaStoreThumbnails() throws Exception {
        // Registered before the activity starts, so the grid's queries under this authority reach
        // MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ActivityController<MainActivity> main = startMain(0);

        File known = png("known.png");
        File plain = png("plain.png");
        // A file in a subfolder; the wait below expects only the two top-level files in the grid.
        png("tmp/frame.png");
        // Set only after the first empty load, so the reload triggered by resume is the one that
        // sees it.
        MediaStoreStandIn.knownImage = known.getAbsolutePath();
        // Pause then resume runs onResume, whose loadFiles reads the folder again.
        main.pause().resume();
        final GridView grid = grid(main.get());
        // Waiting on the child count as well means item views exist before getChildAt is used
        // below.
        waitUntil(() -> grid.getCount() == 2 && grid.getChildCount() == 2);

        // listFiles gives no order, so the known file may stand first or second.
        int knownAt = known.getAbsolutePath().equals(((ImageBean) grid.getItemAtPosition(0)).imagePath) ? 0 : 1;
        assertEquals(MediaStoreStandIn.THUMB, ((ImageBean) grid.getItemAtPosition(knownAt)).getThumbPath());
        assertEquals(plain.getAbsolutePath(), ((ImageBean) grid.getItemAtPosition(1 - knownAt)).getThumbPath());

        // The missing thumbnail never loads, so its placeholder stays; the plain file loads.
        final ImageView knownIcon = (ImageView) grid.getChildAt(knownAt).findViewById(R.id.icon);
        final ImageView plainIcon = (ImageView) grid.getChildAt(1 - knownAt).findViewById(R.id.icon);
        waitUntil(() -> loaded(plainIcon));
        // THUMB names a file that does not exist, so this icon keeps the placeholder, checked
        // through the resource it was created from.
        assertEquals(R.drawable.default_image, shadowOf(knownIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensViewerThatLoadsFileAndAsksForInterstitial() throws Exception {
        File file = png("a.png");
        // startMain(1) waits until the single file is shown; tapItem then returns the intent
        // started by onItemClick.
        Intent open = tapItem(startMain(1).get(), 0);
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), open.getStringExtra(PhotoViewActivity.KEY_PATH));

        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        final ImageView image = (ImageView) viewer.findViewById(R.id.image);
        waitUntil(() -> loaded(image));
        // The attacher fits the loaded picture into the view.
        assertTrue(!image.getImageMatrix().equals(new Matrix()));

        // Read from the viewer's private field; isLoading means a load was requested and has not
        // finished.
        InterstitialAd ad = ReflectionHelpers.getField(viewer, "mInterstitialAd");
        assertTrue(ad.isLoading());
        assertEquals(viewer.getString(R.string.interstitial_ad_unit_id), ad.getAdUnitId());
    }
}
