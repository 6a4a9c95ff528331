/*
 * Binds the activity's four view fields by resource id. The one-argument constructor uses the
 * window's decor view as the root. The other constructor looks up each id under the given view and
 * fails if a view is missing or has the wrong type. unbind sets the same fields to null and clears
 * target.
 */
package me.welretor.ui.agenda.attendeescan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;

public class AttendeeScanActivity_ViewBinding implements Unbinder {
  private AttendeeScanActivity target;

  @UiThread
  public AttendeeScanActivity_ViewBinding(AttendeeScanActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttendeeScanActivity_ViewBinding(AttendeeScanActivity target, View source) {
    this.target = target;

    target.mScannerView = Utils.findRequiredViewAsType(source, R.id.scan_user_view, "field 'mScannerView'", ZBarScannerView.class);
    target.mScannedAttendeeFooter = Utils.findRequiredViewAsType(source, R.id.footer_scan_user, "field 'mScannedAttendeeFooter'", LinearLayout.class);
    target.mScannedUsers = Utils.findRequiredViewAsType(source, R.id.scanned_user_count, "field 'mScannedUsers'", TextView.class);
    // The overlay is bound as a plain View, so no type check is made.
    target.mScannerOverlayView = Utils.findRequiredView(source, R.id.scanner_overlay_view, "field 'mScannerOverlayView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendeeScanActivity target = this.target;
    // Guards against a second unbind: after the first call target is null, and calling again
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScannerView = null;
    target.mScannedAttendeeFooter = null;
    target.mScannedUsers = null;
    target.mScannerOverlayView = null;
  }
}
