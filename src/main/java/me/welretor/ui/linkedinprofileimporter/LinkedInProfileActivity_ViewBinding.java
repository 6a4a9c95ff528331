/*
 * Binds LinkedInProfileActivity's annotated fields to their views and clears them again on unbind.
 * The constructor looks up each id under a root view and assigns the typed result straight into
 * the activity's package-visible fields. unbind nulls those same fields and drops the reference to
 * the activity.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.CircularPersonView;

public class LinkedInProfileActivity_ViewBinding implements Unbinder {
  private LinkedInProfileActivity target;

  @UiThread
  public LinkedInProfileActivity_ViewBinding(LinkedInProfileActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LinkedInProfileActivity_ViewBinding(LinkedInProfileActivity target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, with the quoted field name
    // in the message.
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.hero_shot_first_name, "field 'mFirstName'", TextView.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.hero_shot_last_name, "field 'mLastName'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.hero_shot_title, "field 'mTitle'", TextView.class);
    target.mCompany = Utils.findRequiredViewAsType(source, R.id.hero_shot_company, "field 'mCompany'", TextView.class);
    target.mProfilePhotoImageView = Utils.findRequiredViewAsType(source, R.id.profile_pic_view, "field 'mProfilePhotoImageView'", CircularPersonView.class);
    target.linkedInbutton = Utils.findRequiredViewAsType(source, R.id.linkedin_button, "field 'linkedInbutton'", Button.class);
    target.manualCreate = Utils.findRequiredViewAsType(source, R.id.manual_create_textview, "field 'manualCreate'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    LinkedInProfileActivity target = this.target;
    // Clearing target first makes a second unbind throw here instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstName = null;
    target.mLastName = null;
    target.mTitle = null;
    target.mCompany = null;
    target.mProfilePhotoImageView = null;
    target.linkedInbutton = null;
    target.manualCreate = null;
  }
}
