/*
 * Gives an app three ways to read barcodes: start a scan activity in another package through an
 * explicit Intent, decode one camera frame with ZbarManager, or tie camera preview and continuous
 * decoding to a SurfaceHolder's lifecycle. Every public scan method first runs checkPerssion,
 * which uses the Context saved by libInit. Without that Context, it accepts the caller only when
 * the project ID is in a fixed list, so libInit is expected before the other calls. Decoding keeps
 * only the first width*height bytes of a frame and stores them in a static buffer that all
 * instances share.
 */
package com.dralero.smartzbar.aidl.qrscan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dralero.smartzbar.qrscan.base.QuickScanLibraryCallbackZbar;
import com.dralero.smartzbar.qrscan.base.QuickScanLibraryZbar;
import com.dralero.smartzbar.qrscan.base.decode.InactivityTimerZbar;
import com.dralero.smartzbar.util.PermissionCheckUtilities;
import com.zbar.lib.ZbarManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickScannerZbar {

    /**
     * Set in surfaceCreated inside quickScan and reset to null in surfaceDestroyed, so it is null
     * before the surface exists and after it is gone.
     */
    public QuickScanLibraryZbar mQuickScanLibrary;
    public InactivityTimerZbar inactivityTimer;
    /**
     * Static, so the last Y plane is shared by every instance. quickDecode reuses it when imgData
     * is null, and uses this initial 4096-byte array if no frame has been given yet.
     */
    static byte[] yData = new byte[4096];

    // 所选解码库
    public static final int useZbar = 1;

    /**
     * Assigned only by libInit. While it is null, checkPerssion falls back to the project-ID list.
     */
    public Context contexts = null;
    // 是否为已有权限的老项目
    public static boolean isOldProject = false;
    // 已有权限项目 ProjectID
    public static String[] projectArray = new String[]{
            "0000C960E_WHYX",
            "0000C960F_SZDK",
            "0000C960F_SDNJT",
            "CMBC_CPOS",
            "0000C960F_CBCXXTCSI",
            "0000C960E_EBICAPK_HBCOOP",
            "0000V8_NKSMK",
            "0000C960ESystemApk",
            "0000C960ETestApk",
            "0000C960EJiaYiTongApk",
            "0000C960EPublicApk",
            "0000C960EFujianGuoTongApk",
            "0000C960E_CRCBAPK",
            "0000C960E_RYXAPK",
            "0000C960E_EBICAPK",
            "0000C960EShanghailakalaApk",
            "0000C960E_EBICAPK_HBCOOP",
            "0000C960E_YEEPAY",
            "0000C960E_DUIDUIFU",
            "0000C960E_BOCD",
            "0000C960E_HSWJ",
            "0000C960E_ZJRC",
            "0000C960E_EASYBILL",
            "0000C960E_LNTOBACCO",
            "0000C960E_CHINAUMS",
            "0000C960E_ETI",
            "0000C960E_JSNX",
            "0000C960E_FJNX",
            "0000C960E_HEBNX",
            "0000C960E_EXPRESSBOX",
            "0000C960E_AGILEDATA",
            "0000C960E_ETCSD",
            "0000C960E_MAILI",
            "0000C960E_MGT",
            "0000C960E_CMBWH",
            "0000C960E_XAXZX",
            "0000C960E_HLEYY",
            "0000C960E_DDBYKT",
            "0000C960E_SDGS",
            "0000C960E_ZLXT",
            "0000C960E_LZZF",
            "0000C960E_ALLINPAYAPK",
            "0000C960E_AHZX",
            "0000C960E_SDLSWL",
            "0000V8_LKLPOS+",
            "0000C960E_QGDC",
            "0000C960F_SCNX",
            "0000K9_JSJBS",
            "0000V8_JYT",
            "0000V8_HXBAPK",
            "0000EPOSQBAO",
            "0000V8_EPOSZHONGHUI",
            "0000K9_EPOSQBAO"
    };
    //数组转换成List
    public static List<String> projectList = new ArrayList<String>(Arrays.asList(projectArray));

    /**
     * These three strings are the extra keys that the receiving activity must read with exactly
     * the same values.
     */
    public static final String CameraBeanFlag = "com.dralero.cameraBean";
    public static final String ScanUiBeanFlag = "com.centem.scanUiBean";
    public static final String libChoose = "com.dralero.smartzbar";


    /**
     * 启动扫码界面的调用方式
     * <p>
     * 如果需要自定义扫描界面
     * QuickScannerZbar mQuickScanner = new QuickScannerZbar();
     * mQuickScanner.startScan(Activity activity,CameraBeanZbar cameraBean,ScanUiBeanZbar scanUiBean);
     * 如果无需自定义扫描界面
     * QuickScannerZbar mQuickScanner = new QuickScannerZbar();
     * mQuickScanner.startScan(Activity activity,CameraBeanZbar cameraBean,null);
     *
     * @param context
     * @param cameraBean
     * @param scanUiBean
     * @throws RemoteException
     */
    public void startScan(Activity context, CameraBeanZbar cameraBean, ScanUiBeanZbar scanUiBean) throws RemoteException {
        // The gate checks the Context saved by libInit, not the activity passed here, and throws
        // SecurityException before any Intent is built.
        checkPerssion(contexts);
        Intent intent = new Intent("com.dralero.quickscan.start");
        // The explicit component lives in another package; if it is not installed,
        // startActivityForResult throws ActivityNotFoundException.
        ComponentName cn = new ComponentName("com.dralero.smartposservice", "com.dralero.zbar.CaptureActivity");
        intent.putExtra(CameraBeanFlag, cameraBean);
        intent.putExtra(ScanUiBeanFlag, scanUiBean);
        intent.putExtra(libChoose, useZbar);
        intent.setComponent(cn);
        // The result comes back to the activity's onActivityResult with request code 8.
        context.startActivityForResult(intent, 8);
    }


    /**
     * 使用指定路径的解码库解码图像数据
     * imgData 为 null 时沿用上次的 Y 数据
     *
     * @param imgData
     * @param width
     * @param height
     * @param libModelPath
     * @param address
     * @return 解码后得到的字符串，失败时为 null
     */
    public String quickDecode(byte[] imgData, int width, int height, String libModelPath, byte[] address) {
        checkPerssion(contexts);
        String ret = null;
        // For a 640x480 frame, 307200 bytes are copied into the shared buffer; a null frame leaves
        // the previous buffer in place.
        if (imgData != null)
            yData = getYdata(imgData, width, height);
        ZbarManager zbarManager = new ZbarManager();
        // ret stays null when load returns false, so a failed load and a failed decode look the
        // same to the caller.
        if (zbarManager.load(libModelPath)) {
            ret = zbarManager.decodeNew(yData, width, height);

        }
        return ret;
    }

    /**
     * 使用默认解码库解码图像数据
     * imgData 为 null 时沿用上次的 Y 数据
     *
     * @param imgData
     * @param width
     * @param height
     * @param address
     * @return 解码后得到的字符串，失败时为 null
     */
    public String quickDecode(byte[] imgData, int width, int height, byte[] address) {
        checkPerssion(contexts);
        String ret = null;
        if (imgData != null)
            yData = getYdata(imgData, width, height);
        // A new ZbarManager is created on each call; the only thing carried between calls is
        // yData.
        ZbarManager zbarManager = new ZbarManager();
        if (zbarManager.load()) {
            ret = zbarManager.decodeNew(yData, width, height);
        }
        return ret;
    }

    /**
     * 快速扫描调用方式
     * 如果无回调 callBack 可以为null
     *
     * @param activity
     * @param cameraBean
     * @param quickScanCallback
     * @param surfaceHolder
     * @param callBack
     */
    public void quickScan(final Activity activity, final CameraBeanZbar cameraBean, final QuickScanLibraryCallbackZbar quickScanCallback, SurfaceHolder surfaceHolder, SurfaceHolder.Callback callBack) {
        checkPerssion(contexts);
        // This callback links the camera's lifetime to the surface: it opens on creation and is
        // released on destruction.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mQuickScanLibrary = QuickScanLibraryZbar.Init(activity, cameraBean);
                // The callback is set before preview and decoding start, so it is in place when
                // decoding begins.
                mQuickScanLibrary.setCallback(quickScanCallback);
                inactivityTimer = new InactivityTimerZbar(activity, cameraBean);
                mQuickScanLibrary.startCameraPreview(holder, cameraBean); //打开摄像头并启动预览
                mQuickScanLibrary.startDecoding(activity, cameraBean);    //启动解码
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Removing itself means a later surface on the same holder does not reopen the
                // camera unless quickScan is called again.
                holder.removeCallback(this);
                if (mQuickScanLibrary != null) {
                    // Teardown runs in reverse order of setup, closing the camera last. The null
                    // checks make a repeated destroy do nothing.
                    mQuickScanLibrary.stopDecoding();
                    mQuickScanLibrary.stopCameraPreview();
                    mQuickScanLibrary.closeCamera();
                    mQuickScanLibrary = null;
                }
                if (inactivityTimer != null) {
                    inactivityTimer.shutdown();
                    inactivityTimer = null;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });
        // The caller's callback is added next to the internal one and does not replace it.
        if (callBack != null) {
            surfaceHolder.addCallback(callBack);
        }
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Copies the first width*height bytes; in YUV frames such as NV21, the luminance plane comes
     * first. Input shorter than width*height throws ArrayIndexOutOfBoundsException, a zero
     * dimension gives an empty array, and a negative product throws NegativeArraySizeException.
     */
    public byte[] getYdata(byte[] data, int width, int height) {
        byte[] yPlane = new byte[width * height];
        for (int i = 0; i < yPlane.length; i++) {
            yPlane[i] = data[i]; //Y数据
        }
        return yPlane;
    }

    /**
     * Saves the Context that every later permission check uses, and always returns useZbar, which
     * is 1.
     */
    public int libInit(Context context) {
        contexts = context;
        return QuickScannerZbar.useZbar;
    }

    private void checkPerssion(Context context) {
        // With a Context, the decision rests only on the named permission; the project list is not
        // consulted.
        if (context != null) {
            if (!PermissionCheckUtilities.checkPermission(context, "android.permission.CPAYSDK_QUICK_SCAN")) {
                Log.i("SmartZbarLib", "应用没有权限访问该设备");
                throw new SecurityException("应用没有权限访问该设备");
            }
        } else {
            // 通过ProjectID判断是否为已有权限项目，如果是老项目，将isOldProject设置为true，即旧项目一直拥有权限
            // 如果不是老项目，会默认没权限
            if (QuickScannerZbar.projectList.contains(PermissionCheckUtilities.getProjectID())) {
                isOldProject = true;
            } else {
                isOldProject = false;
            }

            if (!isOldProject) {
                Log.i("SmartZbarLib", "no permission to operate the device due to lack context did't you do libInit?");
                throw new SecurityException("应用没有权限访问该设备");
            }
        }
    }
}
