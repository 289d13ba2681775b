/*
 * Robolectric tests of the picture viewer, each opened as the main screen opens it: one PNG in
 * Env.FILE_DIR, a tap on the only grid item, and the resulting intent handed to PhotoViewActivity.
 * They check that a tap toggles the action bar and bottom buttons, that edit and share start
 * intents carrying the file's Uri and an image type from both button and menu, that delete shows
 * one progress dialog, removes the file and closes the viewer, and that up closes it without
 * starting anything.
 */
package net.dalrezo.android.photoview;

import static net.dalrezo.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.time.Duration;

import net.dalrezo.android.MainActivity;
import net.dalrezo.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    private File mFile;
    /**
     * Kept so the delete test can resume the main screen and watch its grid empty.
     */
    private ActivityController<MainActivity> mMain;
    private PhotoViewActivity mViewer;

    /** Opens the viewer as the main screen does, and waits for the picture. */
    @Before
    public void openFromMainScreen() throws Exception {
        clearFileDir();
        mFile = png("shot.png");
        mMain = startMain(1);
        mViewer = Robolectric.buildActivity(PhotoViewActivity.class, tapItem(mMain.get(), 0)).setup().get();
        final ImageView image = (ImageView) mViewer.findViewById(R.id.image);
        // Every test begins with the picture loaded, so taps and clicks act on a shown image.
        waitUntil(() -> loaded(image));
    }

    private void tapImage() {
        View image = mViewer.findViewById(R.id.image);
        // Event times come from uptimeMillis, the clock the main looper advances, so the gesture
        // timing lines up with idleFor below.
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Up follows down by 50 ms at the same point (50, 50), which counts as a single tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        // Past the double-tap timeout the tap is confirmed, and the bottom slide has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent assertStarted(String action) {
        // Each call takes the next started intent off the queue, so two calls in a row check two
        // separate starts.
        Intent intent = shadowOf(mViewer).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(Uri.fromFile(mFile), intent.getData());
        assertEquals("image/*", intent.getType());
        return intent;
    }

    @Test
    public void tapHidesThenShowsActionBarAndBottomButtons() {
        View bottom = mViewer.findViewById(R.id.bottom_buttons);
        tapImage();
        assertFalse(mViewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, bottom.getVisibility());
        // The second tap undoes the first: the action bar and bottom buttons come back.
        tapImage();
        assertTrue(mViewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void editButtonAndMenuStartActionEdit() {
        mViewer.findViewById(R.id.edit).performClick();
        assertStarted(Intent.ACTION_EDIT);
        // The menu item must start the same kind of intent as the button did.
        shadowOf(mViewer).clickMenuItem(R.id.action_edit);
        assertStarted(Intent.ACTION_EDIT);
    }

    @Test
    public void shareButtonAndMenuStartActionSend() {
        mViewer.findViewById(R.id.share).performClick();
        // Share targets read the image from the stream extra.
        assertEquals(Uri.fromFile(mFile), assertStarted(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(mViewer).clickMenuItem(R.id.action_share);
        assertStarted(Intent.ACTION_SEND);
    }

    @Test
    public void deleteShowsProgressRemovesFileClosesViewerAndGridForgetsIt() throws Exception {
        // appcompat's TintResources looks framework drawable classes up through the system class
        // loader, which on this host holds the plain android-all: a first progress bar built on
        // the application's own resources puts the sandbox's class in the framework's cache.
        new ProgressBar(RuntimeEnvironment.getApplication());
        mViewer.findViewById(R.id.del).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(mViewer.getString(R.string.deleting), shadowOf((ProgressDialog) progress).getMessage());
        // Clicked after the button; the count below shows only one dialog was shown in all.
        shadowOf(mViewer).clickMenuItem(R.id.action_del);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Polling keeps the main looper running until the file is gone and the viewer is
        // finishing.
        waitUntil(() -> !mFile.exists() && mViewer.isFinishing());
        assertFalse(progress.isShowing());
        // Resume makes the main screen reload, and the deleted file must drop out of its grid.
        mMain.pause().resume();
        waitUntil(() -> grid(mMain.get()).getCount() == 0);
    }

    @Test
    public void upClosesViewer() {
        shadowOf(mViewer).clickMenuItem(android.R.id.home);
        assertTrue(mViewer.isFinishing());
        // No activity was started, so up only finishes the viewer.
        assertNull(shadowOf(mViewer).getNextStartedActivity());
    }
}
