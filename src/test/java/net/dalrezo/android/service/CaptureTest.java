/*
 * Robolectric tests of the floating capture flow, from the main screen's button to a saved PNG.
 * The button starts ScreenShotService; on this API level its worker opens AuthActivity for
 * screen-capture consent, and an accepted answer adds one OverlayerView window whose capture
 * button records the screen through MediaRecorder and takes one frame of the recording as a PNG.
 * Three shadows give the host a projection manager, a projection and a recorder that writes its
 * file, so this path can run off a device. setUp clears the file folder and the two static
 * singletons, so each test starts without a granted consent, recorder or bar.
 */
package net.dalrezo.android.service;

import static net.dalrezo.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dalrezo.android.MainActivity;
import net.dalrezo.android.R;
import net.dalrezo.android.config.Env;
import net.dalrezo.android.floatview.OverlayerManager;
import net.dalrezo.android.floatview.OverlayerView;
import net.dalrezo.android.screenshot.ScreenShotWorkerLevel14to21;
import net.dalrezo.android.screenshot.ScreenShotWorkerLevelBelow14;
import net.dalrezo.android.videorecorder.AuthActivity;
import net.dalrezo.android.videorecorder.ScreenRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test in the class runs with the three shadow classes below in place of the framework ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CaptureTest.ProjectionManagerStandIn.class, CaptureTest.ProjectionStandIn.class,
        CaptureTest.RecorderStandIn.class})
public class CaptureTest {
    /** The device's screen: consent data gives a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ProjectionManagerStandIn {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            // Any result code and data give a projection; whether consent was granted is decided
            // by the result code AuthActivity sends.
            return Shadow.newInstanceOf(MediaProjection.class);
        }
    }

    /** A projection whose virtual display the display manager accepts. */
    @Implements(MediaProjection.class)
    public static class ProjectionStandIn {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
            // The callback and handler are dropped, and DisplayManager takes the surface before
            // the flags, unlike the projection's own argument order.
            return displays.createVirtualDisplay(name, width, height, dpi, surface, flags);
        }

        /**
         * Nothing to release, since no real projection exists.
         */
        @Implementation
        protected void stop() {
        }
    }

    /** The device's encoder: starting writes the recording file. */
    @Implements(MediaRecorder.class)
    public static class RecorderStandIn extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void start() {
            super.start();
            try {
                // Opening the output path creates an empty file there, so later reads of the
                // recording find a file.
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                // start() declares no checked exception, so the IOException is wrapped.
                throw new RuntimeException(e);
            }
        }
    }

    private Application mApp;

    @Before
    public void setUp() {
        clearFileDir();
        // The recorder singleton holds a consent grant from an earlier test; clearing it makes
        // each test ask again.
        ReflectionHelpers.setStaticField(ScreenRecorder.class, "mInstance", null);
        // Clearing the overlay manager singleton means no bar from an earlier test is counted by
        // windows().
        ReflectionHelpers.setStaticField(OverlayerManager.class, "sInstance", null);
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Taps the main screen's capture button and starts the service that it asks for. */
    private ServiceController<ScreenShotService> startFromMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onClick starts the service and finishes the main screen, which the next line checks.
        main.findViewById(R.id.start_capture).performClick();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedService();
        // The service is built from the exact intent the main screen asked for, then gets its
        // start command with flags 0 and start id 1.
        return Robolectric.buildService(ScreenShotService.class, intent).create().startCommand(0, 1);
    }

    /** Answers the consent screen that the worker opened. */
    private void answerConsent(Intent data) {
        // The consent screen is started from the application context, so it is read off the
        // application's shadow.
        Intent auth = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(AuthActivity.class, auth).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null answer sends RESULT_CANCELED, anything else RESULT_OK with that data, to the
        // request AuthActivity made.
        shadowOf(activity).receiveResult(request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        assertTrue(activity.isFinishing());
    }

    /** The capture bars among the windows (the activities' windows stand there too). */
    private List<View> windows() {
        // getViews lists every window added, including activities' ones, so only OverlayerView
        // instances are kept.
        ShadowWindowManagerImpl windowManager = Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE));
        List<View> bars = new ArrayList<View>();
        for (View view : windowManager.getViews()) {
            if (view instanceof OverlayerView) bars.add(view);
        }
        return bars;
    }

    private OverlayerView bar() {
        List<View> views = windows();
        // Exactly one bar must be shown whenever a test calls bar().
        assertEquals(1, views.size());
        return (OverlayerView) views.get(0);
    }

    @Test
    public void consentShowsBarAndStoredConsentShowsItAtOnce() {
        ServiceController<ScreenShotService> service = startFromMainScreen();
        // Before consent is answered no bar is shown.
        assertTrue(windows().isEmpty());
        answerConsent(new Intent());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar().getLayoutParams();
        // The bar sits in the top right corner, sized from the overlay dimensions.
        assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
        assertEquals(mApp.getResources().getDimensionPixelSize(R.dimen.overlay_width), params.width);
        assertEquals(mApp.getResources().getDimensionPixelSize(R.dimen.overlay_height), params.height);

        // Destroying the service must take the bar off the screen.
        service.destroy();
        assertTrue(windows().isEmpty());
        // Cleared so the assertion below sees only what the second start opens.
        shadowOf(mApp).clearNextStartedActivities();
        startFromMainScreen();
        // The second start opens no consent screen, yet the bar appears at once from the earlier
        // answer.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        bar();
    }

    @Test
    public void refusedConsentStopsService() {
        ScreenShotService service = startFromMainScreen().get();
        answerConsent(null);
        assertTrue(windows().isEmpty());
        // A refused consent leaves no bar and the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void captureSavesOneFrameAsPngAndShowsBarAgain() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(mApp.getString(R.string.key_screen_shot_quality), "0").commit();
        ScreenShotService service = startFromMainScreen().get();
        answerConsent(new Intent());
        Object worker = ReflectionHelpers.getField(service, "mScreenShotWorker");
        // The stored quality value "0" is expected to give the worker a quality of 50.
        assertEquals(50, (int) ReflectionHelpers.getField(worker, "mQuality"));

        // Every recording reads back as one frame, 200 us in, where the worker takes it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "recording");
        // The frame is registered at 200 for the key "recording", which the transform above maps
        // every file descriptor to, so any recording the worker opens yields this bitmap.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("recording"), 200,
                Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));

        bar().findViewById(R.id.capture).performClick();
        // The bar leaves the screen while the capture runs.
        assertTrue(windows().isEmpty());
        final File dir = new File(Env.FILE_DIR);
        // Done once the bar is back and exactly one PNG sits in the folder.
        waitUntil(() -> windows().size() == 1 && dir.list((d, name) -> name.endsWith(".png")).length == 1);
        // The saved name is digits only followed by .png.
        String png = dir.listFiles((d, name) -> name.matches("\\d+\\.png"))[0].getAbsolutePath();
        assertTrue(new File(png).length() > 0);
        // The temporary folder is emptied after the frame is taken.
        assertEquals(0, new File(Env.FILE_TMP_DIR).list().length);
        // The saved file is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png));
        // Phones' H.264 encoders are held to 10 Mbps at 1080p; hundreds of Mbps is beyond them.
        Object recorder = ReflectionHelpers.getField(ScreenRecorder.getInstance(mApp), "mMediaRecorder");
        // The bit rate is read back from the recorder's shadow.
        int bitRate = Shadow.<RecorderStandIn>extract(recorder).getVideoEncodingBitRate();
        assertTrue(bitRate > 0 && bitRate <= 10 * 1000 * 1000);
    }

    @Test
    public void cancelHidesBarOpensMainScreenAndStopsService() {
        ScreenShotService service = startFromMainScreen().get();
        answerConsent(new Intent());
        bar().findViewById(R.id.cancel).performClick();
        // Cancel removes the bar.
        assertTrue(windows().isEmpty());
        Intent main = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The main screen is started from the service, outside any activity, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void olderPlatformsPickTheirWorkerAndStopWithoutCapture() {
        // Saved so the finally block can restore the real level for later tests.
        int sdk = Build.VERSION.SDK_INT;
        try {
            // No /system/bin/screencap on this host, so API 14 to 20 cannot capture either.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            ScreenShotService service = startFromMainScreen().get();
            // At level 19 the service picks the 14-to-21 worker, which stops the service when it
            // cannot capture.
            assertTrue(ReflectionHelpers.getField(service, "mScreenShotWorker") instanceof ScreenShotWorkerLevel14to21);
            assertTrue(shadowOf(service).isStoppedBySelf());

            // At level 10 the below-14 worker is used; its init reports onStart(false), and the
            // service stops.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
            service = startFromMainScreen().get();
            assertTrue(ReflectionHelpers.getField(service, "mScreenShotWorker") instanceof ScreenShotWorkerLevelBelow14);
            assertTrue(shadowOf(service).isStoppedBySelf());
            // Confirms the premise of the level 19 case: the host has no screencap binary.
            assertFalse(new File("/system/bin/screencap").exists());
        } finally {
            // Restored even when an assertion fails, since SDK_INT is static and shared.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
