package me.welretor;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device camera the barcode scanner views film through, which no served package
 * provides: starting the camera opens none, and a test holds a code in front of the scanner on
 * screen with showCode, which hands it to the scanner's result handler as the zbar decoder does
 * with a frame (ShadowZBarScannerView stands in for the decoder's native library). Registered
 * for every test in robolectric.properties.
 */
@Implements(BarcodeScannerView.class)
public class ShadowBarcodeScannerView extends ShadowViewGroup {

    /** The scanner whose camera is on. */
    private static BarcodeScannerView sFilming;

    @RealObject
    private BarcodeScannerView mView;

    @Implementation
    protected void startCamera(int cameraId) {
        // Only one scanner films at a time. The latest one to start replaces the previous one.
        sFilming = mView;
    }

    @Implementation
    protected void stopCamera() {
        // An older scanner that stops after another has started leaves the newer one filming.
        if (sFilming == mView) {
            sFilming = null;
        }
    }

    /**
     * The camera sees a QR code with the given contents: the scanner hands it to its result
     * handler once, and, as after any decoded frame, waits for resumeCameraPreview to scan again.
     * Answers whether a scanner was filming and waiting for a code.
     */
    public static boolean showCode(String contents) {
        // Only a zbar scanner has the result handler this hands codes to. Any other scanner, or
        // none filming, answers false.
        if (!(sFilming instanceof ZBarScannerView)) {
            return false;
        }
        ZBarScannerView.ResultHandler handler = ReflectionHelpers.getField(sFilming, "mResultHandler");
        if (handler == null) {
            return false;
        }
        // Cleared before the call, as the decoder does, so the handler's resumeCameraPreview can
        // set it again. A second showCode without that call answers false.
        ReflectionHelpers.setField(sFilming, "mResultHandler", null);
        Result result = new Result();
        result.setContents(contents);
        result.setBarcodeFormat(BarcodeFormat.QRCODE);
        handler.handleResult(result);
        return true;
    }
}
