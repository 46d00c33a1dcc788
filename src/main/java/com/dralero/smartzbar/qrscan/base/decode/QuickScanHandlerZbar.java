/*
 * Runs on the looper of the thread that creates it and steers the scan loop through three states.
 * PREVIEW means a frame is out for decoding and autofocus repeats; SUCCESS means the loop is idle
 * and may restart; DONE means it has been shut down. Because the state starts as SUCCESS, the
 * constructor's restart sends the first frame request and autofocus. Each ID_DECODE_FAILED asks
 * for another frame. ID_DECODE_SUCCEEDED hands the text to the library, which ends the loop
 * through quitSynchronously.
 */
package com.dralero.smartzbar.qrscan.base.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dralero.smartzbar.aidl.qrscan.CameraBeanZbar;
import com.dralero.smartzbar.qrscan.base.QuickScanLibraryIdZbar;
import com.dralero.smartzbar.qrscan.base.QuickScanLibraryZbar;
import com.dralero.smartzbar.qrscan.base.camera.CameraManagerZbar;

public class QuickScanHandlerZbar extends Handler {

    private Context mContext;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private DecodeThreadZbar decodeThread = null;
    private State state;
    private QuickScanLibraryZbar mQuickScanLibrary = null;

    public QuickScanHandlerZbar(Context context, QuickScanLibraryZbar quickScanLibrary, CameraBeanZbar param) {
        mContext = context;
        mQuickScanLibrary = quickScanLibrary;
        decodeThread = new DecodeThreadZbar(mContext, mQuickScanLibrary);

        decodeThread.start();
        // SUCCESS is set first because restartPreviewAndDecode only acts from SUCCESS.
        state = State.SUCCESS;

        // Start ourselves capturing previews and decoding.
        CameraManagerZbar.get().startPreview(param);
        restartPreviewAndDecode();
    }



    @Override
    public void handleMessage(Message message) {


        switch (message.what) {
            case QuickScanLibraryIdZbar.ID_AUTO_FOCUS:	// 自动对焦

                // Autofocus is re-requested only in PREVIEW, so the focus cycle stops once the
                // state leaves it.
                if (state == State.PREVIEW) {
                    CameraManagerZbar.get().requestAutoFocus(this,
                            QuickScanLibraryIdZbar.ID_AUTO_FOCUS);
                }

                break;

            case QuickScanLibraryIdZbar.ID_RESTART_PREVIEW:	// 开启解码类重扫

                // A non-null obj forces a restart from any state; with a null obj, the restart
                // happens only if the state is already SUCCESS.
                if (null != message.obj) {
                    state = State.SUCCESS;
                }
                restartPreviewAndDecode();

                break;

            case QuickScanLibraryIdZbar.ID_DECODE_SUCCEEDED:	// 扫码成功
                state = State.SUCCESS;
                mQuickScanLibrary.onDecodeSuccess((String) message.obj, mContext);
                break;

            case QuickScanLibraryIdZbar.ID_DECODE_FAILED:	// 扫码失败
                state = State.PREVIEW;
                // Continue requesting decode of images
                CameraManagerZbar.get().requestPreviewFrame(decodeThread.getHandler(), QuickScanLibraryIdZbar.ID_DECODE);

                break;
        }
    }

    /**
     * 关闭解码功能
     */
    public void quitSynchronously() {

        // DONE stops autofocus and restart messages from acting, even if one is handled after this
        // point.
        state = State.DONE;
        CameraManagerZbar.get().stopPreview();

        // Be absolutely sure we don't send any queued up messages
        removeMessages(QuickScanLibraryIdZbar.ID_AUTO_FOCUS);
        removeMessages(QuickScanLibraryIdZbar.ID_RESTART_PREVIEW);
        removeMessages(QuickScanLibraryIdZbar.ID_DECODE_SUCCEEDED);
        removeMessages(QuickScanLibraryIdZbar.ID_DECODE_FAILED);
        // The decode thread ends once it has handled what is already queued to it.
        Message.obtain(decodeThread.getHandler(), QuickScanLibraryIdZbar.ID_QUIT).sendToTarget();
    }

    /**
     * 重新开启预览、对焦、解码解析
     */
    private void restartPreviewAndDecode() {
        // The SUCCESS check keeps a second frame request from going out while one is still
        // pending.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManagerZbar.get().requestPreviewFrame(decodeThread.getHandler(),
                    QuickScanLibraryIdZbar.ID_DECODE);
            CameraManagerZbar.get().requestAutoFocus(this, QuickScanLibraryIdZbar.ID_AUTO_FOCUS);
        }
    }
}
