/*
 * Connects ProfileHeroShotView's annotated fields to the child views of its layout: the
 * constructors look up each id in the source view and assign the typed view, and unbind clears
 * them again. Butter Knife's findRequiredViewAsType throws when an id is missing or the view has
 * another type, so the layout must contain all eight ids with matching types.
 */
package me.welretor.ui.user.profilev2;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

public class ProfileHeroShotView_ViewBinding implements Unbinder {
  private ProfileHeroShotView target;

  @UiThread
  public ProfileHeroShotView_ViewBinding(ProfileHeroShotView target) {
    // With one argument the view is its own source, which matches ButterKnife.bind(this) in init
    // after the layout has been attached.
    this(target, target);
  }

  @UiThread
  public ProfileHeroShotView_ViewBinding(ProfileHeroShotView target, View source) {
    this.target = target;

    target.mUserImg = Utils.findRequiredViewAsType(source, R.id.hero_shot_img, "field 'mUserImg'", CircularPersonView.class);
    target.mFirstButton = Utils.findRequiredViewAsType(source, R.id.first_button, "field 'mFirstButton'", ColoredButton.class);
    target.mRequestMeetingButton = Utils.findRequiredViewAsType(source, R.id.request_meeting_button, "field 'mRequestMeetingButton'", ColoredButton.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.hero_shot_name, "field 'mName'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.hero_shot_title, "field 'mTitle'", TextView.class);
    target.mCompany = Utils.findRequiredViewAsType(source, R.id.hero_shot_company, "field 'mCompany'", TextView.class);
    target.mLinkedin = Utils.findRequiredViewAsType(source, R.id.hero_shot_linkedin, "field 'mLinkedin'", LinkedinSocialButton.class);
    target.mTwitter = Utils.findRequiredViewAsType(source, R.id.hero_shot_twitter, "field 'mTwitter'", TwitterSocialButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileHeroShotView target = this.target;
    // A second unbind throws because the first call cleared target; after unbinding, the view's
    // bound fields are null, so updateViews would fail on them.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserImg = null;
    target.mFirstButton = null;
    target.mRequestMeetingButton = null;
    target.mName = null;
    target.mTitle = null;
    target.mCompany = null;
    target.mLinkedin = null;
    target.mTwitter = null;
  }
}
