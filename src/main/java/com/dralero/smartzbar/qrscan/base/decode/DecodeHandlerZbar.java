/*
 * Handles decode requests on its looper's thread. For each ID_DECODE frame it rotates the image,
 * decodes it with the ZBar scanner and reports the outcome back to the scan handler. The
 * isDecoding flag in the scanParam preferences keeps decodes from overlapping: it is set before
 * decoding and cleared afterwards, and Init resets it too. Success sends ID_DECODE_SUCCEEDED and
 * also calls the library callback; failure sends ID_DECODE_FAILED so the scan handler asks for
 * another frame.
 */
package com.dralero.smartzbar.qrscan.base.decode;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dralero.smartzbar.aidl.qrscan.QuickScannerZbar;
import com.dralero.smartzbar.qrscan.base.QuickScanLibraryCallbackZbar;
import com.dralero.smartzbar.qrscan.base.QuickScanLibraryIdZbar;
import com.dralero.smartzbar.qrscan.base.QuickScanLibraryZbar;

/**
 * 解码类
 *
 */
public class DecodeHandlerZbar extends Handler {

    private Context mContext;
    private QuickScanLibraryZbar mQuickScanLibrary = null;
    private byte[] rotatedData;
    private boolean isDecoding = false;


    /**
     * The library is kept rather than its handler, because the scan handler is looked up again at
     * every decode and may have been replaced or cleared.
     */
    DecodeHandlerZbar(Context context, QuickScanLibraryZbar quickScanLibrary) {
        mContext = context;
        mQuickScanLibrary = quickScanLibrary;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

            // 伴随扫码请求过来的图像数据参数信息
            case QuickScanLibraryIdZbar.ID_DECODE:
                if (mContext != null) {
                    SharedPreferences settings = mContext.getSharedPreferences("scanParam", Context.MODE_PRIVATE);
                    // The preference is re-read on every message, so a reset made through Init is
                    // seen here.
                    isDecoding = settings.getBoolean("isDecoding", false);
                }
                // While the flag is true the frame is dropped and nothing is sent back to the scan
                // handler.
                if (!isDecoding) {
                    //保存标志
                    SharedPreferences sp = mContext.getSharedPreferences("scanParam", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isDecoding", true);
                    editor.commit();
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
                break;

            // 退出扫码功能
            case QuickScanLibraryIdZbar.ID_QUIT:
                // Quitting this thread's looper ends the loop once the messages queued ahead of
                // ID_QUIT are handled.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * 图片解码方法
     *
     * @param data
     * @param width
     * @param height
     */
    private void decode(byte[] data, int width, int height) {
        if (data == null) {
            return;
        }
        // Rotates 90 degrees clockwise. Trace: with width 4 and height 2, source x=1, y=0 (index
        // 1) lands at 1*2 + 2 - 0 - 1 = 3, which is row 1, column 1 of the 2-wide, 4-high result.
        // Only width*height bytes are written; any later bytes stay zero.
        rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }
        // After the swap, width and height describe the rotated image handed to the decoder.
        int tmp = width;
        width = height;
        height = tmp;
        QuickScannerZbar quickScanner = new QuickScannerZbar();
        if (mContext == null) {
            System.out.println("mContext is null");
        }
        quickScanner.libInit(mContext);
        //调用zbar SDK进行解码
        String msg = quickScanner.quickDecode(rotatedData, width, height, null,null);

        // The flag is cleared before reporting, so the ID_DECODE that follows a failure message is
        // not dropped.
        if (mContext != null) {
            SharedPreferences sp = mContext.getSharedPreferences("scanParam", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isDecoding", false);
            editor.commit();
        }
        // Fetched now because stopDecoding may already have cleared it; when it is null, no
        // message is sent.
        QuickScanHandlerZbar scanHandler = mQuickScanLibrary.getQuickScanHandler();
        if (msg != null) {
            //获取结果成功，发送成功消息
            if (scanHandler != null) {
                Message message = new Message();
                message.obj = msg;
                message.what = QuickScanLibraryIdZbar.ID_DECODE_SUCCEEDED;
                scanHandler.sendMessage(message);
            }

            // The callback runs on this handler's thread, apart from the scan handler message, so
            // it fires even when no scan handler exists.
            QuickScanLibraryCallbackZbar callBack = mQuickScanLibrary.getCallback();
            if (callBack != null) {
                callBack.onReceivedScanResult(msg);
            }
        } else {
            // 获取结果失败，发送失败消息
            if (scanHandler != null) {
                scanHandler.sendEmptyMessage(QuickScanLibraryIdZbar.ID_DECODE_FAILED);
            }
        }
    }
}
