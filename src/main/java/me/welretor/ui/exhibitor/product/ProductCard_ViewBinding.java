/*
 * Binds the image and name views of a ProductCard to its fields and releases them on unbind. The
 * one-argument constructor uses the card itself as the root to search, which matches ProductCard
 * inflating its layout into itself.
 */
package me.welretor.ui.exhibitor.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class ProductCard_ViewBinding implements Unbinder {
  private ProductCard target;

  @UiThread
  public ProductCard_ViewBinding(ProductCard target) {
    this(target, target);
  }

  @UiThread
  public ProductCard_ViewBinding(ProductCard target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.product_card_image, "field 'mImageView'", ImageView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.product_card_text, "field 'mNameTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductCard target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mNameTextView = null;
  }
}
