package com.dralero.smartzbar.qrscan.base;

/**
 * 扫码结果回调接口
 */
public interface QuickScanLibraryCallbackZbar {

    /**
     * Called on the decode thread with the text of each decoded code.
     */
    void onReceivedScanResult(String result);
}
