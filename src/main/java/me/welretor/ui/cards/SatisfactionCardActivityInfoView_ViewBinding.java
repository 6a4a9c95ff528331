/*
 * Binds SatisfactionCardActivityInfoView's two view fields to children found by id in a source
 * view, which defaults to the target itself. Each lookup throws if the view is missing or has the
 * wrong type, naming the field in the message.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.DDSmileyBar;

public class SatisfactionCardActivityInfoView_ViewBinding implements Unbinder {
  private SatisfactionCardActivityInfoView target;

  @UiThread
  public SatisfactionCardActivityInfoView_ViewBinding(SatisfactionCardActivityInfoView target) {
    this(target, target);
  }

  @UiThread
  public SatisfactionCardActivityInfoView_ViewBinding(SatisfactionCardActivityInfoView target, View source) {
    this.target = target;

    target.mUserRating = Utils.findRequiredViewAsType(source, R.id.satisfaction_card_user_rating, "field 'mUserRating'", DDSmileyBar.class);
    target.mSatisfactionCardText = Utils.findRequiredViewAsType(source, R.id.satisfaction_card_text, "field 'mSatisfactionCardText'", TextSwitcher.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SatisfactionCardActivityInfoView target = this.target;
    // Clearing target makes unbind one-shot: a second call finds null and throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the card's references to its child views once the binding is
    // released.
    target.mUserRating = null;
    target.mSatisfactionCardText = null;
  }
}
