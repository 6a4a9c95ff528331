/*
 * Binds the permission screen's two buttons to the activity's fields and wires the cancel button
 * to cancelFileDownload. Views are looked up in the window's decor view unless a source view is
 * given. unbind clears the fields and the click listener, and may run only once.
 */
package me.welretor.ui.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class OfflineFileDownloadPermissionActivity_ViewBinding implements Unbinder {
  private OfflineFileDownloadPermissionActivity target;

  /**
   * Keeps the cancel view so unbind can remove its click listener.
   */
  private View view2131362436;

  @UiThread
  public OfflineFileDownloadPermissionActivity_ViewBinding(
      OfflineFileDownloadPermissionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfflineFileDownloadPermissionActivity_ViewBinding(
      final OfflineFileDownloadPermissionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is absent from source; the message names the field and
    // method that need it.
    view = Utils.findRequiredView(source, R.id.offline_file_download_cancel, "field 'mDownloadCancelButton' and method 'cancelFileDownload'");
    target.mDownloadCancelButton = Utils.castView(view, R.id.offline_file_download_cancel, "field 'mDownloadCancelButton'", Button.class);
    view2131362436 = view;
    // The debouncing listener drops rapid repeat clicks before calling cancelFileDownload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelFileDownload();
      }
    });
    target.mDownloadEnableButton = Utils.findRequiredViewAsType(source, R.id.offline_file_download_enable, "field 'mDownloadEnableButton'", ColoredButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflineFileDownloadPermissionActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDownloadCancelButton = null;
    target.mDownloadEnableButton = null;

    view2131362436.setOnClickListener(null);
    view2131362436 = null;
  }
}
