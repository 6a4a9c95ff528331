/*
 * Attaches NoFollowersCard's action button field to the view with the matching id and type, and
 * sets it to null on unbind. When built with only the card, the card itself is searched, and a
 * second unbind throws IllegalStateException.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class NoFollowersCard_ViewBinding implements Unbinder {
  private NoFollowersCard target;

  @UiThread
  public NoFollowersCard_ViewBinding(NoFollowersCard target) {
    this(target, target);
  }

  @UiThread
  public NoFollowersCard_ViewBinding(NoFollowersCard target, View source) {
    this.target = target;

    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.card_no_followers_action_button, "field 'mActionButton'", ColoredButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoFollowersCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mActionButton = null;
  }
}
