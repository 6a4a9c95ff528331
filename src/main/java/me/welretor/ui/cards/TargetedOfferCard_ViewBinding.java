/*
 * Copies the eight views a TargetedOfferCard declares (two avatars, three text views, the offer
 * image and two buttons) from a source view into the card's fields, and nulls them on unbind. The
 * card's own setup triggers this through ButterKnife.bind after its layout has been added.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.CircularPersonView;

public class TargetedOfferCard_ViewBinding implements Unbinder {
  private TargetedOfferCard target;

  @UiThread
  public TargetedOfferCard_ViewBinding(TargetedOfferCard target) {
    this(target, target);
  }

  @UiThread
  public TargetedOfferCard_ViewBinding(TargetedOfferCard target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing under source or the view has another type, and the
    // message names the field.
    target.targetUserProfilePic = Utils.findRequiredViewAsType(source, R.id.target_user, "field 'targetUserProfilePic'", CircularPersonView.class);
    target.exhibitorUserProfilePic = Utils.findRequiredViewAsType(source, R.id.exhibitor_user, "field 'exhibitorUserProfilePic'", CircularPersonView.class);
    target.exhibitorNameText = Utils.findRequiredViewAsType(source, R.id.exhibitor_name, "field 'exhibitorNameText'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.offer_title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.offer_description, "field 'descriptionText'", TextView.class);
    target.offerEnticementImageView = Utils.findRequiredViewAsType(source, R.id.offer_enticement_image, "field 'offerEnticementImageView'", ImageView.class);
    target.redeemOfferButton = Utils.findRequiredViewAsType(source, R.id.redeem_offer_button, "field 'redeemOfferButton'", Button.class);
    target.offerLocationButton = Utils.findRequiredViewAsType(source, R.id.offer_location_finder, "field 'offerLocationButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetedOfferCard target = this.target;
    // A second unbind throws; after the first, the card's view fields stay null until bound again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.targetUserProfilePic = null;
    target.exhibitorUserProfilePic = null;
    target.exhibitorNameText = null;
    target.titleText = null;
    target.descriptionText = null;
    target.offerEnticementImageView = null;
    target.redeemOfferButton = null;
    target.offerLocationButton = null;
  }
}
