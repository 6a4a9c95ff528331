/*
 * Binds the four views of the networking fragment by id from the inflated layout and clears them
 * again on unbind. The constructor fails if any id is missing or has the wrong type, as
 * findRequiredViewAsType requires, and unbind can succeed only once.
 */
package me.welretor.ui.user.profilev2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.ui.cards.ConnectionCard;
import me.welretor.ui.cards.NoFollowersCard;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;

public class ProfileV2NetworkingFragment_ViewBinding implements Unbinder {
  private ProfileV2NetworkingFragment target;

  @UiThread
  public ProfileV2NetworkingFragment_ViewBinding(ProfileV2NetworkingFragment target,
      View source) {
    this.target = target;

    // The quoted field names only label the error message when a view cannot be found or cast.
    target.mObservableScrollView = Utils.findRequiredViewAsType(source, R.id.profile_v2_networking_scrollview, "field 'mObservableScrollView'", ObservableScrollView.class);
    target.mFollowingCard = Utils.findRequiredViewAsType(source, R.id.profile_following_card, "field 'mFollowingCard'", ConnectionCard.class);
    target.mFollowersCard = Utils.findRequiredViewAsType(source, R.id.profile_followers_card, "field 'mFollowersCard'", ConnectionCard.class);
    target.mNoFollowersCard = Utils.findRequiredViewAsType(source, R.id.profile_no_followers_card, "field 'mNoFollowersCard'", NoFollowersCard.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileV2NetworkingFragment target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views be released while the fragment object itself lives on.
    target.mObservableScrollView = null;
    target.mFollowingCard = null;
    target.mFollowersCard = null;
    target.mNoFollowersCard = null;
  }
}
