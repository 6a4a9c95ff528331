/*
 * Binds CreateProfileFragment's annotated view fields to views found under a root view, and routes
 * clicks on the LinkedIn button to linkedinButtonOnClick. The constructor does every lookup;
 * unbind undoes it by nulling the fields and removing the click listener.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.CircularPersonView;

public class CreateProfileFragment_ViewBinding implements Unbinder {
  private CreateProfileFragment target;

  /**
   * Kept only so unbind can remove the click listener.
   */
  private View linkedinButtonView;

  @UiThread
  public CreateProfileFragment_ViewBinding(final CreateProfileFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with the quoted description when the layout lacks this id.
    view = Utils.findRequiredView(source, R.id.linkedin_button, "field 'mImportLinkedinButton' and method 'linkedinButtonOnClick'");
    target.mImportLinkedinButton = Utils.castView(view, R.id.linkedin_button, "field 'mImportLinkedinButton'", Button.class);
    linkedinButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so one burst of taps starts LinkedIn
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.linkedinButtonOnClick();
      }
    });
    target.connectedToLinkedInview = Utils.findRequiredViewAsType(source, R.id.connected_to_linkedin_view, "field 'connectedToLinkedInview'", TextView.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.first_name_editText, "field 'mFirstName'", TextView.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.last_name_editText, "field 'mLastName'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_editText, "field 'mTitle'", TextView.class);
    target.mCompany = Utils.findRequiredViewAsType(source, R.id.company_editText, "field 'mCompany'", TextView.class);
    target.mLinkedin = Utils.findRequiredViewAsType(source, R.id.linkedin_switch, "field 'mLinkedin'", Switch.class);
    target.mProfilePhotoImageView = Utils.findRequiredViewAsType(source, R.id.profile_pic_view, "field 'mProfilePhotoImageView'", CircularPersonView.class);
    target.socialLayout = Utils.findRequiredViewAsType(source, R.id.social_layout, "field 'socialLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateProfileFragment target = this.target;
    // target is nulled below, so a second unbind fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImportLinkedinButton = null;
    target.connectedToLinkedInview = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mTitle = null;
    target.mCompany = null;
    target.mLinkedin = null;
    target.mProfilePhotoImageView = null;
    target.socialLayout = null;

    // Removing the listener drops the last reference from the view back to the fragment.
    linkedinButtonView.setOnClickListener(null);
    linkedinButtonView = null;
  }
}
