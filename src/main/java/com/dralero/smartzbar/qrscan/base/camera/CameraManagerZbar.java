/*
 * Owns a single process-wide camera session behind a lazily created singleton. init creates the
 * instance and get returns it. Callers then run openDriver, startPreview, any number of
 * requestPreviewFrame and requestAutoFocus calls, stopPreview and closeDriver. The mCamera and
 * mPreviewing fields gate every call, so a frame or focus request made before the preview starts,
 * or after it stops, is dropped without error. Frames and focus results come back as messages to
 * the caller's Handler, so the Handler's Looper decides which thread handles them.
 */
package com.dralero.smartzbar.qrscan.base.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.dralero.smartzbar.aidl.qrscan.CameraBeanZbar;
import com.dralero.smartzbar.qrscan.base.QuickScanLibraryZbar;

import java.io.IOException;

/**
 * 摄像头管理类: the single android.hardware.Camera of the scan, its preview, one-shot frames and
 * autofocus. stopPreview and closeDriver do nothing when there is nothing to stop or close.
 */
public class CameraManagerZbar {

    // 自动对焦结果回传前的间隔（毫秒）
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Null until init runs, so get returns null before that; nothing here clears it, so one
     * instance serves every scan in the process.
     */
    private static CameraManagerZbar mCameraManager;

    private Camera mCamera;
    /**
     * Keeps startPreview from starting twice, and keeps frame and focus requests away from a
     * camera that is not previewing.
     */
    private boolean mPreviewing;

    public static void init(Context context, CameraBeanZbar cameraBean) {
        if (mCameraManager == null) {
            mCameraManager = new CameraManagerZbar();
        }
    }

    public static CameraManagerZbar get() {
        return mCameraManager;
    }

    /**
     * Opens the camera that faces the given way, unless one is open, and shows its preview on the
     * holder.
     */
    public void openDriver(SurfaceHolder holder, QuickScanLibraryZbar.CameraType cameraType, CameraBeanZbar cameraBean) throws IOException {
        if (mCamera == null) {
            // Example: FrontFacing maps to CAMERA_FACING_FRONT, while any other type, including
            // null, asks for a back camera.
            int facing = cameraType == QuickScanLibraryZbar.CameraType.FrontFacing
                    ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Walks camera ids upward and stops at the first that faces the wanted way, so with
            // two back cameras the lower id is opened.
            for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    mCamera = Camera.open(i);
                }
            }
            if (mCamera == null) {
                throw new IOException("No camera for " + cameraType);
            }
        }
        // This also runs when the camera was already open, so a second call moves the preview onto
        // the new holder.
        mCamera.setPreviewDisplay(holder);
    }

    public void startPreview(CameraBeanZbar cameraBean) {
        if (mCamera != null && !mPreviewing) {
            mCamera.startPreview();
            mPreviewing = true;
        }
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }

    public void closeDriver() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with arg1 = preview width,
     * arg2 = preview height and obj = the frame bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size comes from the camera's current parameters when the frame arrives,
                    // so the receiver can read the bytes; in the default NV21 format a 640x480
                    // preview gives 640*480*3/2 = 460800 bytes.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Focuses once; when focusing ends, message what goes back to the handler after a short delay.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (mCamera != null && mPreviewing) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // success travels in obj as a Boolean; the delay means a handler that asks for
                    // focus again on every message does so at most every 1.5 seconds.
                    handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
                }
            });
        }
    }
}
