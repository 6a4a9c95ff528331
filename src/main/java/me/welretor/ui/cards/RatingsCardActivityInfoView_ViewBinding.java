/*
 * Fills RatingsCardActivityInfoView's seven annotated view fields from a source view, and nulls
 * them on unbind. The lookups are required, so a missing id or wrong view type fails at bind time.
 * unbind may run only once.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.DDRatingBar;

public class RatingsCardActivityInfoView_ViewBinding implements Unbinder {
  private RatingsCardActivityInfoView target;

  /**
   * Searches the view itself, which matches renderSingleItem binding to this.
   */
  @UiThread
  public RatingsCardActivityInfoView_ViewBinding(RatingsCardActivityInfoView target) {
    this(target, target);
  }

  @UiThread
  public RatingsCardActivityInfoView_ViewBinding(RatingsCardActivityInfoView target, View source) {
    this.target = target;

    target.mAverageRatingText = Utils.findRequiredViewAsType(source, R.id.rating_card_average_rating_text, "field 'mAverageRatingText'", TextView.class);
    target.mUserRating = Utils.findRequiredViewAsType(source, R.id.rating_card_user_rating, "field 'mUserRating'", DDRatingBar.class);
    target.mAverageRating = Utils.findRequiredViewAsType(source, R.id.rating_card_average_rating_stars, "field 'mAverageRating'", DDRatingBar.class);
    target.mNumReviews = Utils.findRequiredViewAsType(source, R.id.rating_card_number_of_ratings_text, "field 'mNumReviews'", TextView.class);
    target.mRatingCardBody = Utils.findRequiredViewAsType(source, R.id.rating_card_body, "field 'mRatingCardBody'", TextView.class);
    target.mThankYouButton = Utils.findRequiredViewAsType(source, R.id.rating_card_thank_you_button, "field 'mThankYouButton'", Button.class);
    // The separator is kept as a plain View with no type check.
    target.mViewSeparator = Utils.findRequiredView(source, R.id.ratings_card_separator, "field 'mViewSeparator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingsCardActivityInfoView target = this.target;
    // A cleared target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAverageRatingText = null;
    target.mUserRating = null;
    target.mAverageRating = null;
    target.mNumReviews = null;
    target.mRatingCardBody = null;
    target.mThankYouButton = null;
    target.mViewSeparator = null;
  }
}
