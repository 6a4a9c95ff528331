/*
 * Binds the six views of a ProductDetailsCard (placeholder image, image pager, page counter,
 * request button, name and description) to its fields and clears all of them on unbind. The
 * one-argument constructor searches the card itself, which holds its inflated layout; the
 * two-argument form accepts any root view. Each lookup fails when its id is missing or the view
 * has a different type, and the field name appears in the error.
 */
package me.welretor.ui.exhibitor.product;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class ProductDetailsCard_ViewBinding implements Unbinder {
  private ProductDetailsCard target;

  @UiThread
  public ProductDetailsCard_ViewBinding(ProductDetailsCard target) {
    this(target, target);
  }

  @UiThread
  public ProductDetailsCard_ViewBinding(ProductDetailsCard target, View source) {
    this.target = target;

    target.mDefaultImage = Utils.findRequiredViewAsType(source, R.id.product_card_details_pager_default_image, "field 'mDefaultImage'", ImageView.class);
    target.mImagesPager = Utils.findRequiredViewAsType(source, R.id.product_card_details_image_pager, "field 'mImagesPager'", ViewPager.class);
    target.mImagesCounter = Utils.findRequiredViewAsType(source, R.id.product_card_details_page_counter, "field 'mImagesCounter'", TextView.class);
    // The request button must be a ColoredButton, the type whose setData the card calls to set its
    // label, color and click action.
    target.mRequestInfo = Utils.findRequiredViewAsType(source, R.id.product_card_details_request_info, "field 'mRequestInfo'", ColoredButton.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.product_card_details_name, "field 'mName'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.product_card_details_description, "field 'mDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductDetailsCard target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDefaultImage = null;
    target.mImagesPager = null;
    target.mImagesCounter = null;
    target.mRequestInfo = null;
    target.mName = null;
    target.mDescription = null;
  }
}
