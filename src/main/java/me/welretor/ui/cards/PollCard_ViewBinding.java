/*
 * Connects PollCard's view fields to the views in its inflated layout, and clears them again. The
 * constructor looks up each id under the source view and assigns the typed result to the matching
 * field. unbind nulls the same fields and drops the target, so a second call fails.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.views.CircularPersonView;

public class PollCard_ViewBinding implements Unbinder {
  private PollCard target;

  /**
   * Uses the card itself as the root to search, since PollCard inflates its layout into itself.
   */
  @UiThread
  public PollCard_ViewBinding(PollCard target) {
    this(target, target);
  }

  @UiThread
  public PollCard_ViewBinding(PollCard target, View source) {
    this.target = target;

    // Each required lookup fails if the id is absent or the view has another type, and its error
    // names the quoted field.
    target.mCountdownText = Utils.findRequiredViewAsType(source, R.id.poll_card_polling_countdown_text, "field 'mCountdownText'", TextView.class);
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.poll_card_action_button, "field 'mActionButton'", TextView.class);
    // The divider is used only as a plain View, so no type is requested.
    target.mActionButtonDivider = Utils.findRequiredView(source, R.id.poll_card_action_button_divider, "field 'mActionButtonDivider'");
    target.mCompletedPollText = Utils.findRequiredViewAsType(source, R.id.poll_card_completed_poll_text, "field 'mCompletedPollText'", TextView.class);
    target.mResponders = Utils.findRequiredViewAsType(source, R.id.poll_card_responders, "field 'mResponders'", HorizontalPersonListView.class);
    target.mPollName = Utils.findRequiredViewAsType(source, R.id.poll_card_poll_name, "field 'mPollName'", TextView.class);
    target.mCompleteCheckmark = Utils.findRequiredViewAsType(source, R.id.poll_card_complete_checkmark, "field 'mCompleteCheckmark'", ImageView.class);
    target.mCompletedPollUser = Utils.findRequiredViewAsType(source, R.id.poll_card_completed_poll_user, "field 'mCompletedPollUser'", CircularPersonView.class);
    target.mNameLayout = Utils.findRequiredViewAsType(source, R.id.poll_card_name_layout, "field 'mNameLayout'", RelativeLayout.class);
    target.mCompletedLayout = Utils.findRequiredViewAsType(source, R.id.poll_card_completed_layout, "field 'mCompletedLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollCard target = this.target;
    // A null target means the bindings were already cleared, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the card's view fields are null, so setPoll must not run on an unbound card.
    target.mCountdownText = null;
    target.mActionButton = null;
    target.mActionButtonDivider = null;
    target.mCompletedPollText = null;
    target.mResponders = null;
    target.mPollName = null;
    target.mCompleteCheckmark = null;
    target.mCompletedPollUser = null;
    target.mNameLayout = null;
    target.mCompletedLayout = null;
  }
}
