/*
 * Binds and clears FullProfileImageFragment's image view. The constructor finds gallery_image_view
 * in the given root and assigns it, and unbind nulls both that field and the target reference.
 */
package me.welretor.ui.user.profilev2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class FullProfileImageFragment_ViewBinding implements Unbinder {
  private FullProfileImageFragment target;

  @UiThread
  public FullProfileImageFragment_ViewBinding(FullProfileImageFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an ImageView.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.gallery_image_view, "field 'mImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullProfileImageFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
  }
}
