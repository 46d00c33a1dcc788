/*
 * Checks ZbarManager's decode entry points on one synthetic 640x480 frame whose code spans x 40 to
 * 240 and y 140 to 340, inside the left half. Whole-frame decodes and a crop of the left half find
 * the code. A crop of the right half, through decodeCrop or through decode with the crop flag set,
 * finds nothing.
 */
package com.zbar.lib;

import static com.dralero.smartzbar.aidl.qrscan.QuickScannerZbarTest.TEXT;
import static com.dralero.smartzbar.aidl.qrscan.QuickScannerZbarTest.qrFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZbarManagerTest {

    @Test
    public void decodesTheWholeFrameOrOnlyTheCrop() throws Exception {
        ZbarManager zbarManager = new ZbarManager();
        // A null path is expected to load the native library by name and report success.
        assertTrue(zbarManager.load(null));
        // The code lies in the left half of the frame.
        byte[] frame = qrFrame(640, 480, 40, 140, 200);

        assertEquals(TEXT, zbarManager.decodeNew(frame, 640, 480));
        assertEquals(TEXT, zbarManager.decodeRaw(frame, 640, 480));
        assertEquals(TEXT, zbarManager.decodeCrop(frame, 640, 480, 0, 0, 320, 480));
        assertNull(zbarManager.decodeCrop(frame, 640, 480, 320, 0, 320, 480));
        assertNull(zbarManager.decode(frame, 640, 480, true, 320, 0, 320, 480));
    }
}
