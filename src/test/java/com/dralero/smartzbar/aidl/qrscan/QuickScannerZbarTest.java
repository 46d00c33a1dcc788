/*
 * Robolectric tests of QuickScannerZbar's public calls: the permission or project-ID check, the
 * Intent that startScan sends, and loading the native decoder by name, from a path, or from the
 * service's library folder. qrFrame builds synthetic NV21 frames with ZXing, so no test needs a
 * real camera. The other test classes import it statically.
 */
package com.dralero.smartzbar.aidl.qrscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuickScannerZbarTest {

    public static final String TEXT = "smartzbar 6921734968821";
    public static final String PERMISSION = "android.permission.CPAYSDK_QUICK_SCAN";
    /**
     * The decoder library produced by the build; the path-loading tests and the tests that copy it
     * need it in place before they run.
     */
    private static final String BUILT_DECODER = new File("target/native/libZBarDecoder.so").getAbsolutePath();

    /**
     * Built in field initializers, so each test method gets a fresh activity and scanner, because
     * JUnit creates a new instance for every test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final QuickScannerZbar scanner = new QuickScannerZbar();

    /**
     * A width x height NV21 frame, white with grey chroma, holding a QR code of TEXT that is size
     * pixels wide at left, top.
     */
    public static byte[] qrFrame(int width, int height, int left, int top, int size) throws Exception {
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of the size,
        // so 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        // Luma 255 is white and chroma 128 is neutral, so the frame is plain white before the code
        // is drawn.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Dark modules of the code, scaled to size x size, come back as set bits.
        BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x, y)) {
                    // Only luma changes: each dark module becomes 0 at row top+y, column left+x.
                    // The code must fit inside the frame, for example 120+240 = 360 rows out of
                    // 480 and 200+240 = 440 columns out of 640.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private void grantPermission() {
        scanner.libInit(activity);
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
    }

    @Test
    public void callsPassOnlyWithThePermissionOrAListedProjectId() {
        scanner.libInit(activity);
        assertThrows(SecurityException.class, () -> scanner.quickDecode(null, 1, 1, "/absent", null));
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        // Once the permission is granted, the same call returns null instead of throwing.
        assertNull(scanner.quickDecode(null, 1, 1, "/absent", null));

        // Without libInit, the test expects the outcome to follow the ro.project.id system
        // property: an unlisted value throws, while the listed one passes.
        QuickScannerZbar withoutInit = new QuickScannerZbar();
        ShadowSystemProperties.override("ro.project.id", "0000C960E_UNLISTED");
        assertThrows(SecurityException.class, () -> withoutInit.quickDecode(null, 1, 1, "/absent", null));
        ShadowSystemProperties.override("ro.project.id", "CMBC_CPOS");
        assertNull(withoutInit.quickDecode(null, 1, 1, "/absent", null));
    }

    @Test
    public void startScanStartsTheServicesCaptureActivityWithBothBeans() throws Exception {
        grantPermission();
        CameraBeanZbar cameraBean = new CameraBeanZbar(1, 2, 30000);
        ScanUiBeanZbar scanUiBean = new ScanUiBeanZbar(1, 2, 3, true, 4, 5, 6, "up", "down", 7, 8, 9, 10, false);
        scanUiBean.getExternalMap().put("key", "value");

        scanner.startScan(activity, cameraBean, scanUiBean);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, started.requestCode);
        // Writing the Intent to a Parcel and reading it back sends the extras through real
        // marshalling, as between processes, which exercises the beans' writeToParcel and CREATOR.
        Parcel parcel = Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Unmarshalled extras resolve Parcelable classes through this loader, so
        // getParcelableExtra can rebuild the beans.
        intent.setExtrasClassLoader(CameraBeanZbar.class.getClassLoader());
        assertEquals("com.dralero.quickscan.start", intent.getAction());
        assertEquals(new ComponentName("com.dralero.smartposservice", "com.dralero.zbar.CaptureActivity"), intent.getComponent());
        assertEquals(1, intent.getIntExtra(QuickScannerZbar.libChoose, 0));
        // Comparing the marshalled bytes checks every field, and their order, without relying on
        // an equals method.
        assertArrayEquals(bytesOf(cameraBean), bytesOf(intent.getParcelableExtra(QuickScannerZbar.CameraBeanFlag)));
        assertArrayEquals(bytesOf(scanUiBean), bytesOf(intent.getParcelableExtra(QuickScannerZbar.ScanUiBeanFlag)));
    }

    private static byte[] bytesOf(Parcelable bean) {
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void quickDecodeLoadsTheLibrariesByNameOrFromAPath() throws Exception {
        grantPermission();
        byte[] frame = qrFrame(640, 480, 200, 120, 240);
        // A null path loads the decoder libraries by name.
        assertEquals(TEXT, scanner.quickDecode(frame, 640, 480, null, null));
        // Without data the last frame is decoded again.
        assertEquals(TEXT, scanner.quickDecode(null, 640, 480, BUILT_DECODER, null));
        // A library path that does not exist makes the call return null rather than throw, even
        // with a valid frame.
        assertNull(scanner.quickDecode(frame, 640, 480, "/no/such/libZBarDecoder.so", null));
    }

    @Test
    public void quickDecodeUsesTheLibrariesInstalledWithTheService() throws Exception {
        grantPermission();
        // The project's own libraries and the system's libzbar, in the POS service's place.
        File serviceLib = new File("/data/data/com.dralero.smartposservice/lib");
        serviceLib.mkdirs();
        // Deleting first makes the test start from a folder without the decoder, even if an
        // earlier run left one there.
        new File(serviceLib, "libZBarDecoder.so").delete();
        // Before the service has installed its libraries, decoding fails with null.
        assertNull(scanner.quickDecode(qrFrame(640, 480, 200, 120, 240), 640, 480, null));
        Files.copy(new File(BUILT_DECODER).toPath(), new File(serviceLib, "libZBarDecoder.so").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("target/native/libiconv.so").toPath(), new File(serviceLib, "libiconv.so").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // libzbar.so is copied from the first java.library.path entry that holds one; if no entry
        // does, nothing is copied.
        for (String dir : System.getProperty("java.library.path").split(File.pathSeparator)) {
            File zbar = new File(dir, "libzbar.so");
            if (zbar.exists()) {
                Files.copy(zbar.toPath(), new File(serviceLib, "libzbar.so").toPath(), StandardCopyOption.REPLACE_EXISTING);
                break;
            }
        }

        // Same kind of frame as the failed call above; with the libraries now in the service's
        // folder, the decode is expected to succeed.
        assertEquals(TEXT, scanner.quickDecode(qrFrame(640, 480, 200, 120, 240), 640, 480, null));
    }
}
