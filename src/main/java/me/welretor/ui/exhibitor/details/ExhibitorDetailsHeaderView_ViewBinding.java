/*
 * Connects the header view's three bound fields to their child views and clears them again. The
 * constructor looks up each id under the source view, requiring the view to exist and to have the
 * declared type. unbind nulls the fields, so the header no longer reaches its children through
 * them.
 */
package me.welretor.ui.exhibitor.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class ExhibitorDetailsHeaderView_ViewBinding implements Unbinder {
  private ExhibitorDetailsHeaderView target;

  @UiThread
  public ExhibitorDetailsHeaderView_ViewBinding(ExhibitorDetailsHeaderView target) {
    // Uses the header itself as the root for the lookups.
    this(target, target);
  }

  @UiThread
  public ExhibitorDetailsHeaderView_ViewBinding(ExhibitorDetailsHeaderView target, View source) {
    this.target = target;

    target.mCollapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_collapsing_layout, "field 'mCollapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.mExhibitorLogoView = Utils.findRequiredViewAsType(source, R.id.exhibitor_logo_imageView, "field 'mExhibitorLogoView'", ImageView.class);
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.exhibitor_details_title, "field 'mTitleTextView'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ExhibitorDetailsHeaderView target = this.target;
    // A second unbind call throws instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCollapsingToolbarLayout = null;
    target.mExhibitorLogoView = null;
    target.mTitleTextView = null;
  }
}
