/*
 * Schedules a single finish of the activity on a main-thread Handler as soon as it is constructed,
 * so the timeout counts from construction; shutdown cancels it.
 */
package com.dralero.smartzbar.qrscan.base.decode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dralero.smartzbar.aidl.qrscan.CameraBeanZbar;

/**
 * 扫码超时计时器: finishes the activity when the bean's timeout (milliseconds) has passed. There
 * is no timer without a bean or with a timeout that is not positive.
 */
public class InactivityTimerZbar {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public InactivityTimerZbar(final Activity activity, CameraBeanZbar cameraBean) {
        if (cameraBean != null && cameraBean.getTimeout() > 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            }, cameraBean.getTimeout());
        }
    }

    /**
     * 取消计时
     */
    public void shutdown() {
        // A null token removes every pending callback and message on this Handler, which only ever
        // holds the finish task; after the task has run, this does nothing.
        mHandler.removeCallbacksAndMessages(null);
    }
}
