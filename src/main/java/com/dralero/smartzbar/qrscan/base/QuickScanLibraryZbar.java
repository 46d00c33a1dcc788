/*
 * Entry point that holds one shared scanner instance and drives the camera, beep and decode
 * handler through their lifecycle. Callers run Init, then startCameraPreview to open the camera
 * driver and prepare the beep, then startDecoding, whose handler starts preview and feeds frames
 * to the decoder. A successful decode returns through onDecodeSuccess, which plays the beep and
 * shuts everything down. The result reaches the app through the callback given to setCallback. The
 * isDecoding flag in the scanParam preferences is shared with the decode handler.
 */
package com.dralero.smartzbar.qrscan.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dralero.smartzbar.aidl.qrscan.CameraBeanZbar;
import com.dralero.smartzbar.qrscan.base.camera.CameraManagerZbar;
import com.dralero.smartzbar.qrscan.base.decode.QuickScanHandlerZbar;

import java.io.IOException;

/**
 * 扫码库代码入口
 */
public class QuickScanLibraryZbar {

    public enum CameraType {
        BackFacing, FrontFacing
    }

    /**
     * Non-null only between startDecoding and stopDecoding; the decode handler fetches it through
     * getQuickScanHandler to report each result.
     */
    private QuickScanHandlerZbar mQuickScanHandler;
    private QuickScanLibraryCallbackZbar mCallback;

    private CameraType cameraType;
    private static QuickScanLibraryZbar mQuickScanLibrary;
    private Context mContext;
    private MediaPlayer mediaPlayer = null;//提示音播放器
    private String beepResourcePath = "mnt/sdcard/draleroBeep.ogg"; //提示音文件路径
    /**
     * @param context     应用上下文
     * @param qrScanParam 扫码摄像头参数实体类
     * @return QuickScanLibrary扫码入口实例
     */
    public static QuickScanLibraryZbar Init(Context context, CameraBeanZbar qrScanParam) {
        // Each call resets isDecoding to false, even when the instance already exists, so a flag
        // left true cannot block later frames. Only the first call after start or release builds
        // the instance; later calls return it unchanged, and their context and qrScanParam are not
        // applied.
        if (context != null) {
            //保存标志
            SharedPreferences sp = context.getSharedPreferences("scanParam", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isDecoding", false);
            editor.commit();
        }
        if (mQuickScanLibrary == null) {
            mQuickScanLibrary = new QuickScanLibraryZbar(context, qrScanParam);
        }
        return mQuickScanLibrary;
    }

    /**
     * 通过应用上下文和初始摄像头参数，初始化功能
     *
     * @param context     应用上下文
     * @param qrScanParam 扫码摄像头参数实体类
     */
    private QuickScanLibraryZbar(Context context, CameraBeanZbar qrScanParam) {
        this.mContext = context;
        // Any nonzero camera id selects the front camera (id 1 gives FrontFacing); a null
        // parameter or id 0 gives BackFacing. setCameraType can change this before
        // startCameraPreview.
        if (qrScanParam != null && qrScanParam.getCameraId() != 0) {
            this.cameraType = CameraType.FrontFacing;
        } else {
            this.cameraType = CameraType.BackFacing;
        }
        initCamera(qrScanParam);
    }

    /**
     * 初始化摄像头参数
     *
     * @param qrScanParam 摄像头参数实体类
     */
    private void initCamera(CameraBeanZbar qrScanParam) {
        CameraManagerZbar.init(mContext, qrScanParam);

    }

    /**
     * 开启预览
     *
     * @param holder      预览画面控制类对象
     * @param qrScanParam 摄像头参数实体类
     */
    public void startCameraPreview(SurfaceHolder holder, CameraBeanZbar qrScanParam) {
        try {
            // If opening the driver throws IOException, the exception is printed and not rethrown,
            // and initBeep is skipped because it comes later in the same try.
            CameraManagerZbar.get().openDriver(holder, this.cameraType, qrScanParam);
            // A beep value above zero enables the sound; otherwise any earlier player is left as
            // it is.
            if (qrScanParam != null && qrScanParam.getBeep() > 0) {
                initBeep();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 启动解码类
     *
     * @param activity    当前扫码界面上下文
     * @param qrScanParam 摄像头参数实体类
     */
    public void startDecoding(Activity activity, CameraBeanZbar qrScanParam) {
        // A second call while a handler exists does nothing; building the handler starts the
        // decode thread, the preview and the first frame request.
        if (mQuickScanHandler == null) {
            mQuickScanHandler = new QuickScanHandlerZbar(mContext, this, qrScanParam);
        }
    }

    /**
     * 停止预览
     */
    public void stopCameraPreview() {
        CameraManagerZbar.get().stopPreview();
    }

    /**
     * 关闭解码功能
     */
    public void stopDecoding() {
        if (mQuickScanHandler != null) {
            mQuickScanHandler.quitSynchronously();
            // Clearing the field lets a later startDecoding build a fresh handler with a new
            // decode thread.
            mQuickScanHandler = null;
        }
    }

    /**
     * 关闭摄像头
     */
    public void closeCamera() {
        CameraManagerZbar.get().closeDriver();
    }


    /**
     * 扫码解析成功
     */
    public void onDecodeSuccess(String result, Context context) {
        Log.d("QuickScan","onDecodeSuccess ---- " + result);
        // The player plays once, is released when the sound ends, and its reference is dropped, so
        // later successes are silent until startCameraPreview prepares a new one. After the beep,
        // decoding, preview and camera are shut down in that order.
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
            mediaPlayer = null;
        }
        //停止解码
        stopDecoding();
        //停止预览
        stopCameraPreview();
        //关闭camera
        closeCamera();
    }

    /**
     * 设置扫码结果回调接口
     *
     * @param callBack
     */
    public void setCallback(QuickScanLibraryCallbackZbar callBack) {
        mCallback = callBack;
    }


    public QuickScanLibraryCallbackZbar getCallback() {
        return mCallback;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public QuickScanHandlerZbar getQuickScanHandler() {
        return mQuickScanHandler;
    }

    /**
     * Only drops the static reference so that the next Init builds a new instance; it does not
     * stop decoding, preview or the camera.
     */
    public void release() {
        mQuickScanLibrary = null;
    }

    public void initBeep() {
        // Any earlier player is released before a new one is made, so repeated preview starts hold
        // one player at most. Errors are printed and not rethrown.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(beepResourcePath);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
