/*
 * Fills the mTargetedOfferCard field of a TargetedOfferActivityInfoView by looking up its card
 * view by ID under a source view, and clears the field again on unbind.
 */
package me.welretor.views.activityfeed;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferActivityInfoView_ViewBinding implements Unbinder {
  private TargetedOfferActivityInfoView target;

  @UiThread
  public TargetedOfferActivityInfoView_ViewBinding(TargetedOfferActivityInfoView target) {
    // Uses the target view itself as the root to search.
    this(target, target);
  }

  @UiThread
  public TargetedOfferActivityInfoView_ViewBinding(TargetedOfferActivityInfoView target,
      View source) {
    this.target = target;

    target.mTargetedOfferCard = Utils.findRequiredViewAsType(source, R.id.targeted_offer_card_activity_style, "field 'mTargetedOfferCard'", TargetedOfferCard.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetedOfferActivityInfoView target = this.target;
    // A second unbind throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTargetedOfferCard = null;
  }
}
