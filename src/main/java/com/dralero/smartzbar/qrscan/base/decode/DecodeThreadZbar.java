/*
 * Runs decoding on a thread of its own. run prepares a Looper, builds a DecodeHandlerZbar on it
 * and then loops. getHandler blocks its callers until that handler exists, so frames are not
 * posted before the decoder is ready.
 */
package com.dralero.smartzbar.qrscan.base.decode;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dralero.smartzbar.qrscan.base.QuickScanLibraryZbar;

import java.util.concurrent.CountDownLatch;

/**
 * 解码线程: runs a Looper with the DecodeHandlerZbar that decodes each frame sent to it.
 */
public class DecodeThreadZbar extends Thread {

    private Context mContext;
    private QuickScanLibraryZbar mQuickScanLibrary;
    private Handler mHandler;
    private final CountDownLatch mHandlerReady = new CountDownLatch(1);

    DecodeThreadZbar(Context context, QuickScanLibraryZbar quickScanLibrary) {
        mContext = context;
        mQuickScanLibrary = quickScanLibrary;
    }

    /**
     * Waits until the thread has created its handler.
     */
    public Handler getHandler() {
        try {
            mHandlerReady.await();
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; mHandler is then returned as it stands,
            // which may still be null.
            Thread.currentThread().interrupt();
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = new DecodeHandlerZbar(mContext, mQuickScanLibrary);
        // Counted down before loop(), because loop() does not return until the Looper quits, and
        // waiting callers would otherwise hang.
        mHandlerReady.countDown();
        Looper.loop();
    }
}
