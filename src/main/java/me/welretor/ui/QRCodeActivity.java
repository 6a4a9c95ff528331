/*
 * Runs a full-screen, portrait ZBar camera scanner and routes what it reads. The camera is started
 * only through takeAction, the PermissionGrantedCallback hook; onRequestPermissionsResult calls it
 * after the system permission dialog, onResume asks for the permission through PermissionsManager
 * each time, and onPause stops the camera. Each scan result reaches handleResult: payloads
 * starting with "tt:" or "dd:" become an intent through RouteHelper, http and https links open in
 * a viewer, and any other payload or any exception shows a dialog that lets the user scan again or
 * leave.
 */
package me.welretor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class QRCodeActivity extends Activity implements ZBarScannerView.ResultHandler, PermissionsManager.PermissionGrantedCallback {
    /**
     * Passed to askMultiplePermissions and matched in onRequestPermissionsResult to tell this
     * request apart from others.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private ZBarScannerView mScannerView;
    private Context mContext;

    @Override
    public void takeAction(int requestCode) {
        // The result handler is set before the camera starts, so scans are delivered to this
        // activity.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void takeCancelAction(int requestCode) {
        // Currently no need of cancel action for camera permission denied. Let it be empty.
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume because onPause stops the camera, so each return to the screen has
        // to start it again.
        requestCameraPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_CODE_ASK_PERMISSIONS:
            // An empty grantResults array, which Android returns when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takeAction(REQUEST_CODE_ASK_PERMISSIONS);
            } else {
                UIUtils.showSnackBar(mContext.getResources().getString(R.string.scan_permission_denied), this);
            }
            break;
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        try {

            String payload = rawResult.getContents();

            // The route prefixes are matched case-sensitively, while the web schemes are
            // lowercased with Locale.US so that locale-specific case rules cannot change the
            // letters being tested.
            if (payload.startsWith("tt:") || payload.startsWith("dd:")) {
                Intent intent = RouteHelper.getIntentFromRoute(payload, this, null);
                // A null intent means RouteHelper found no screen for the route.
                if (intent != null) {
                    startActivity(intent);
                    finish();
                } else {
                    showUnHandledQRDialog();
                }
            } else if (payload.toLowerCase(Locale.US).startsWith("http:") || payload.toLowerCase(Locale.US).startsWith("https:")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(payload));
                startActivity(i);
                finish();
            } else {
                showUnHandledQRDialog();
            }

        } catch (Exception e) {
            // Any exception here, including a null payload from getContents, ends in the same
            // unknown-code dialog.
            DDLog.e("QRcodeActivity", e.getMessage(), e);
            showUnHandledQRDialog();
        }
    }

    private void requestCameraPermission() {
        Map<String, String> permissionMessageMap = new HashMap<String, String>();
        permissionMessageMap.put(Manifest.permission.CAMERA, mContext.getString(R.string.camera));
        PermissionsManager.askMultiplePermissions(permissionMessageMap, null, REQUEST_CODE_ASK_PERMISSIONS, this, this, mContext.getString(R.string.scan_permission_denied));
    }

    private void showUnHandledQRDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(R.string.unknown_qr_code);
        alert.setMessage(getString(R.string.we_re_not_sure_how_to_handle_this_qr_code_try_again_));
        alert.setPositiveButton(R.string.qrcode_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Choosing to scan again calls resumeCameraPreview, with this activity as the
                // handler, after a 1000 ms delay.
                mScannerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mScannerView.resumeCameraPreview(QRCodeActivity.this);
                    }
                }, 1000);
            }
        });
        alert.setNegativeButton(R.string.qrcode_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        alert.show();
    };

}
