/*
 * Butter Knife view binding. The constructor finds three required views in source by id and
 * assigns them to the fragment's fields; unbind sets them back to null and drops the target.
 */
package me.welretor.ui.targetedoffers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

/**
 * Binds the offer list, its empty text and its spinner on the fragment, and clears them on unbind.
 */
public class TargetedOfferListFragment_ViewBinding implements Unbinder {
  private TargetedOfferListFragment target;

  @UiThread
  public TargetedOfferListFragment_ViewBinding(TargetedOfferListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name goes into that message.
    target.mTargetedOfferRecyclerView = Utils.findRequiredViewAsType(source, R.id.targetedOfferList, "field 'mTargetedOfferRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
    target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.base_list_progress, "field 'mLoadingView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetedOfferListFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind call fails at the
    // check above.
    this.target = null;

    target.mTargetedOfferRecyclerView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
  }
}
