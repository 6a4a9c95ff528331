/*
 * Copies the scanner view and the explore-leads button onto LeadScannerActivity fields, and nulls
 * them again in unbind. Both ids must be present in the layout, or the lookup throws. A second
 * unbind throws.
 */
package me.welretor.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.welretor.R;
import me.welretor.views.ColoredButton;

public class LeadScannerActivity_ViewBinding implements Unbinder {
  private LeadScannerActivity target;

  /**
   * Uses the window's decor view as the search root, so it must run after setContentView has
   * installed the layout.
   */
  @UiThread
  public LeadScannerActivity_ViewBinding(LeadScannerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LeadScannerActivity_ViewBinding(LeadScannerActivity target, View source) {
    this.target = target;

    target.mScannerView = Utils.findRequiredViewAsType(source, R.id.lead_scanner_view, "field 'mScannerView'", ZBarScannerView.class);
    target.mExploreLeadsButton = Utils.findRequiredViewAsType(source, R.id.explore_leads_button, "field 'mExploreLeadsButton'", ColoredButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LeadScannerActivity target = this.target;
    // Guards against clearing twice; after the first unbind the target is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScannerView = null;
    target.mExploreLeadsButton = null;
  }
}
