package net.dalrezo.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import net.dalrezo.android.config.Env;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Files in Env.FILE_DIR, waits on the app's background work, and the main screen. */
public class AppTestSupport {
    /** Env.FILE_DIR is fixed at class load, so each test starts by emptying it. */
    public static void clearFileDir() {
        delete(new File(Env.FILE_DIR));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    public static File png(String name) throws Exception {
        File file = new File(Env.FILE_DIR, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Runs the main looper and the clock on until the condition holds, while other threads do
     * their part (Picasso batches its results with a delay on its own looper).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.call());
    }

    /** Picasso has set the loaded picture, not the placeholder. */
    public static boolean loaded(ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    public static ActivityController<MainActivity> startMain(final int expectedCount) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final GridView grid = grid(main.get());
        waitUntil(() -> grid.getCount() == expectedCount && grid.getChildCount() == expectedCount);
        return main;
    }

    public static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.grid);
    }

    /** Taps a grid item and returns the intent that the main screen started. */
    public static Intent tapItem(MainActivity main, int position) {
        shadowOf(grid(main)).performItemClick(position);
        return shadowOf(main).getNextStartedActivity();
    }
}
