/*
 * Binds the four views of ProfileV2AboutFragment from the inflated layout passed as source, which
 * matches ButterKnife.bind(this, view) in onCreateView, and clears them again in unbind. A missing
 * id, or a view of another type, makes findRequiredViewAsType throw.
 */
package me.welretor.ui.user.profilev2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.ui.cards.AchievementsCard;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.InterestsCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;

public class ProfileV2AboutFragment_ViewBinding implements Unbinder {
  private ProfileV2AboutFragment target;

  @UiThread
  public ProfileV2AboutFragment_ViewBinding(ProfileV2AboutFragment target, View source) {
    this.target = target;

    target.mObservableScrollView = Utils.findRequiredViewAsType(source, R.id.profile_v2_about_scrollview, "field 'mObservableScrollView'", ObservableScrollView.class);
    target.mCollapsableAboutWebCardView = Utils.findRequiredViewAsType(source, R.id.profile_about_collapsable_web_card, "field 'mCollapsableAboutWebCardView'", CollapsableAboutWebCardView.class);
    target.mInterestsCard = Utils.findRequiredViewAsType(source, R.id.profile_interests_card, "field 'mInterestsCard'", InterestsCardView.class);
    target.mAchievementsCard = Utils.findRequiredViewAsType(source, R.id.profile_achievements_card, "field 'mAchievementsCard'", AchievementsCard.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileV2AboutFragment target = this.target;
    // A second unbind throws. After the first, getScrollView returns null, so
    // setFragmentScrollListener only stores the listener, and init would fail on the cleared card
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mObservableScrollView = null;
    target.mCollapsableAboutWebCardView = null;
    target.mInterestsCard = null;
    target.mAchievementsCard = null;
  }
}
