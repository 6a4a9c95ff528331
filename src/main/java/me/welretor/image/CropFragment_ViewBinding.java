/*
 * Assigns the crop image view from an inflated layout to CropFragment's field and clears it again
 * on unbind. Unbind can run only once; a second call throws IllegalStateException.
 */
package me.welretor.image;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.edmodo.cropper.CropImageView;

import me.welretor.R;

public class CropFragment_ViewBinding implements Unbinder {
  private CropFragment target;

  @UiThread
  public CropFragment_ViewBinding(CropFragment target, View source) {
    this.target = target;

    // This lookup fails if the layout lacks crop_image_view or if that view is not a
    // CropImageView.
    target.mCropImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.crop_image_view, "field 'mCropImageView'", CropImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CropFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCropImageView = null;
  }
}
