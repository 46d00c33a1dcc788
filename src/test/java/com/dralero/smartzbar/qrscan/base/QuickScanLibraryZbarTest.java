/*
 * Drives the live scan path under Robolectric. quickScan opens a shadow camera onto a fake
 * surface, and preview frames go to the decode thread. A found code reaches the callback, plays
 * the beep and tears down both the camera and the thread. setUp clears the engine singleton by
 * reflection and registers back camera 0 and front camera 1, so the camera number in
 * CameraBeanZbar selects which one opens. The camera manager's and handler's private fields are
 * read by reflection to reach the shadow camera and the decode thread.
 */
package com.dralero.smartzbar.qrscan.base;

import static com.dralero.smartzbar.aidl.qrscan.QuickScannerZbarTest.PERMISSION;
import static com.dralero.smartzbar.aidl.qrscan.QuickScannerZbarTest.TEXT;
import static com.dralero.smartzbar.aidl.qrscan.QuickScannerZbarTest.qrFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dralero.smartzbar.aidl.qrscan.CameraBeanZbar;
import com.dralero.smartzbar.aidl.qrscan.QuickScannerZbar;
import com.dralero.smartzbar.qrscan.base.camera.CameraManagerZbar;
import com.dralero.smartzbar.qrscan.base.decode.DecodeThreadZbar;
import com.dralero.smartzbar.qrscan.base.decode.InactivityTimerZbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QuickScanLibraryZbarTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final QuickScannerZbar scanner = new QuickScannerZbar();
    /**
     * The tests fire this holder's surface callbacks by hand, standing in for a surface being
     * created or destroyed.
     */
    private final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(new SurfaceView(activity)).getFakeSurfaceHolder();
    /**
     * Results arrive on the decode thread, so a thread-safe queue lets the test block on poll
     * until one comes.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final List<String> surfaceEvents = new ArrayList<String>();
    private final SurfaceHolder.Callback callerCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            surfaceEvents.add("created");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceEvents.add("destroyed");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Every scan starts a new engine, as after release().
        field(QuickScanLibraryZbar.class, "mQuickScanLibrary").set(null, null);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        scanner.libInit(activity);
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Calls quickScan as an app does, then lets the surface appear. */
    private void startScan(CameraBeanZbar cameraBean) {
        scanner.quickScan(activity, cameraBean, new QuickScanLibraryCallbackZbar() {
            @Override
            public void onReceivedScanResult(String result) {
                results.add(result);
            }
        }, holder, callerCallback);
        // Iterates over a copy, since the callbacks may add or remove holder callbacks while they
        // run, which would break iteration over the live collection.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private Camera openCamera() throws Exception {
        // get returns the singleton, and its private mCamera is the camera that openDriver opened.
        return (Camera) field(CameraManagerZbar.class, "mCamera").get(CameraManagerZbar.get());
    }

    private DecodeThreadZbar decodeThread() throws Exception {
        // decodeThread is a private field of the handler's runtime class, so the field is looked
        // up through getClass().
        return (DecodeThreadZbar) field(scanner.mQuickScanLibrary.getQuickScanHandler().getClass(), "decodeThread")
                .get(scanner.mQuickScanLibrary.getQuickScanHandler());
    }

    @Test
    public void quickScanDecodesPreviewFramesUntilACodeIsFound() throws Exception {
        final ShadowMediaPlayer[] beep = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("mnt/sdcard/draleroBeep.ogg"), new ShadowMediaPlayer.MediaInfo(100, 0));
        // The media info gives the beep file a 100 ms sound that prepares without delay, and the
        // listener keeps the shadow of the player the scan creates, so the test can check that it
        // was started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> beep[0] = shadow);

        // Camera 0, beep 1 (positive, so success plays a sound), timeout 0 (no inactivity timer).
        startScan(new CameraBeanZbar(0, 1, 0));

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera camera = openCamera();
        DecodeThreadZbar decodeThread = decodeThread();
        Looper decodeLooper = decodeThread.getHandler().getLooper();
        // An all-zero buffer of NV21 size for 640x480 is a black frame that holds no code, so
        // decoding it gives no result.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // Runs the decode thread's pending messages, so this frame is handled before the checks
        // below.
        shadowOf(decodeLooper).idle();
        // The frame has spent the one-shot callback: only a new request brings the next frame.
        camera.setOneShotPreviewCallback(null);
        // Runs pending main-thread work, so any result it would post shows up before the queue is
        // checked for emptiness.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        shadowOf(camera).invokePreviewCallback(qrFrame(640, 480, 200, 120, 240));
        // The result is delivered on the decode thread, so the test waits up to ten seconds for
        // it.
        assertEquals(TEXT, results.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        // A positive beep value makes the success path start the sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, beep[0].getState());
        assertTrue(shadowOf(camera).isReleased());
        decodeThread.join(5000);
        assertFalse(decodeThread.isAlive());
    }

    @Test
    public void frontCameraScanIsTornDownWhenTheSurfaceGoes() throws Exception {
        // Camera 1 picks the front camera registered in setUp; the 1000 ms timeout creates an
        // inactivity timer that the teardown must cancel.
        startScan(new CameraBeanZbar(1, 0, 1000));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera camera = openCamera();
        DecodeThreadZbar decodeThread = decodeThread();

        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }

        // Only the caller's own callback stays, and it has seen the surface come and go.
        assertEquals(Collections.singleton(callerCallback), holder.getCallbacks());
        assertEquals(Arrays.asList("created", "destroyed"), surfaceEvents);
        assertTrue(shadowOf(camera).isReleased());
        decodeThread.join(5000);
        assertFalse(decodeThread.isAlive());
        // The inactivity timer was shut down with the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inactivityTimerFinishesTheActivityWhenItsTimeoutPasses() {
        // No scan is started: the timer runs on its own with a 1000 ms timeout.
        new InactivityTimerZbar(activity, new CameraBeanZbar(0, 0, 1000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(activity.isFinishing());
        // At exactly 1000 ms the delayed finish runs, one millisecond after the check that found
        // it not yet run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
    }
}
