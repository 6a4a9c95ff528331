package me.welretor;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the zbar decoder's native libraries (iconv, zbarjni), which are built for devices
 * only: the scanner view loads and sets up none; ShadowBarcodeScannerView hands it the codes the
 * camera sees. Registered for every test in robolectric.properties.
 */
@Implements(ZBarScannerView.class)
public class ShadowZBarScannerView extends ShadowBarcodeScannerView {

    /**
     * Replaces the class's static initializer, which would load the native libraries.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * No native decoder is made. Codes arrive only through ShadowBarcodeScannerView.showCode.
     */
    @Implementation
    protected void setupScanner() {
    }
}
