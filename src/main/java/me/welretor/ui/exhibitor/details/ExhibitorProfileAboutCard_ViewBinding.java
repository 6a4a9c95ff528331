/*
 * Attaches the about card's nine bound fields to the matching children of a source view and
 * detaches them again. The constructor resolves each id under source. findRequiredViewAsType also
 * checks the declared type, while the three divider fields, typed as plain View, use
 * findRequiredView with no type check. unbind clears every field and can succeed only once per
 * binding.
 */
package me.welretor.ui.exhibitor.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.ui.ItemDetailsWebView;

public class ExhibitorProfileAboutCard_ViewBinding implements Unbinder {
  private ExhibitorProfileAboutCard target;

  @UiThread
  public ExhibitorProfileAboutCard_ViewBinding(ExhibitorProfileAboutCard target) {
    // With the card as its own source, the lookups search the children inflated into it.
    this(target, target);
  }

  @UiThread
  public ExhibitorProfileAboutCard_ViewBinding(ExhibitorProfileAboutCard target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes these lookups throw instead of leaving a
    // field null.
    target.mRequestLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_request_layout, "field 'mRequestLayout'", LinearLayout.class);
    target.mRequestInformationButton = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_request_information_button, "field 'mRequestInformationButton'", Button.class);
    target.mRequestMeetingButton = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_request_meeting_button, "field 'mRequestMeetingButton'", Button.class);
    target.mLabelsDivider = Utils.findRequiredView(source, R.id.exhibitor_profile_card_labels_view_divider, "field 'mLabelsDivider'");
    target.mLabelsLayout = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_labels_view, "field 'mLabelsLayout'", CategoryLabelsLayout.class);
    target.mBoothButtonDivider = Utils.findRequiredView(source, R.id.exhibitor_card_booth_button_divider, "field 'mBoothButtonDivider'");
    target.mBoothButton = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_booth_button, "field 'mBoothButton'", Button.class);
    target.mDescriptionDivider = Utils.findRequiredView(source, R.id.exhibitor_card_description_webview_divider, "field 'mDescriptionDivider'");
    target.mDescriptionWebView = Utils.findRequiredViewAsType(source, R.id.exhibitor_profile_card_description_webview, "field 'mDescriptionWebView'", ItemDetailsWebView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    ExhibitorProfileAboutCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind hits the check above and throws
    // IllegalStateException.
    this.target = null;

    // After this point, any card method that touches these fields would dereference null.
    target.mRequestLayout = null;
    target.mRequestInformationButton = null;
    target.mRequestMeetingButton = null;
    target.mLabelsDivider = null;
    target.mLabelsLayout = null;
    target.mBoothButtonDivider = null;
    target.mBoothButton = null;
    target.mDescriptionDivider = null;
    target.mDescriptionWebView = null;
  }
}
