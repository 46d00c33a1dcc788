/*
 * Message codes carried in Message.what between the scan handler and the decode handler; each
 * handler switches on these values, so every code must stay distinct.
 */
package com.dralero.smartzbar.qrscan.base;

/**
 * 扫码库内部消息ID类
 */
public class QuickScanLibraryIdZbar {
    public final static int ID_DECODE = 10000;      // 解码类型标识
    public final static int ID_QUIT = 10001;        // 退出扫码功能号
    public final static int ID_AUTO_FOCUS = 10002;  // 自动对焦类型号
    public final static int ID_RESTART_PREVIEW = 10003;
    public final static int ID_DECODE_SUCCEEDED = 10004;    // 获取二维码内容成功
    public final static int ID_DECODE_FAILED = 10005;   // 获取二维码内容失败
}
