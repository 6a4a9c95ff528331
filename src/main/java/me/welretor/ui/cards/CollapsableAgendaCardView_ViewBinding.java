/*
 * Fills the view fields of CollapsableAgendaCardView from a view hierarchy and clears them again
 * on unbind. ButterKnife.bind(this, v) in the card's setup() uses the two-argument constructor,
 * with the inflated layout as the source. Each lookup fails if its id is missing or has the wrong
 * type. unbind may be called only once.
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
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.agenda.BookmarkButton;

public class CollapsableAgendaCardView_ViewBinding implements Unbinder {
  /**
   * Holds the bound card until unbind. A null value marks the bindings as already cleared.
   */
  private CollapsableAgendaCardView target;

  @UiThread
  public CollapsableAgendaCardView_ViewBinding(CollapsableAgendaCardView target) {
    // With no separate source, lookups search the card's own view tree.
    this(target, target);
  }

  @UiThread
  public CollapsableAgendaCardView_ViewBinding(CollapsableAgendaCardView target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent. The quoted text names the field in that error
    // message.
    target.mLocationParent = Utils.findRequiredView(source, R.id.collapsable_about_parent_container, "field 'mLocationParent'");
    // The AsType variant also checks that the found view is of the given class before assigning
    // it.
    target.mWaitlistTextView = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_waitlist_text, "field 'mWaitlistTextView'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_title, "field 'mTitle'", TextView.class);
    target.mCollapseButton = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_collapse_button, "field 'mCollapseButton'", CollapseButton.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_subtitle, "field 'mSubTitle'", TextView.class);
    target.mParentLabel = Utils.findRequiredViewAsType(source, R.id.collapsable_about_parent_label, "field 'mParentLabel'", TextView.class);
    target.mParent = Utils.findRequiredViewAsType(source, R.id.collapsable_about_parent, "field 'mParent'", TextView.class);
    target.mLocation = Utils.findRequiredViewAsType(source, R.id.collapsable_about_location, "field 'mLocation'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.collapsable_about_web_card_web_view, "field 'mWebView'", ItemDetailsWebView.class);
    target.mAgendaButton = Utils.findRequiredViewAsType(source, R.id.agenda_image, "field 'mAgendaButton'", BookmarkButton.class);
    target.mBoothButton = Utils.findRequiredViewAsType(source, R.id.agenda_card_booth_button, "field 'mBoothButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollapsableAgendaCardView target = this.target;
    // A second unbind throws instead of silently nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so the binding no longer holds the card even while the
    // fields are being cleared.
    this.target = null;

    target.mLocationParent = null;
    target.mWaitlistTextView = null;
    target.mTitle = null;
    target.mCollapseButton = null;
    target.mSubTitle = null;
    target.mParentLabel = null;
    target.mParent = null;
    target.mLocation = null;
    target.mWebView = null;
    target.mAgendaButton = null;
    target.mBoothButton = null;
  }
}
