/*
 * Attaches the card's root layout, title, subtitle, header, header view-all and footer views to
 * the matching ListCardView fields by view id, and clears them again on unbind. Each lookup is
 * required and checks the view's type. The row container is not among them.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class ListCardView_ViewBinding implements Unbinder {
  private ListCardView target;

  @UiThread
  public ListCardView_ViewBinding(ListCardView target) {
    // Uses the card itself as the view tree to search.
    this(target, target);
  }

  @UiThread
  public ListCardView_ViewBinding(ListCardView target, View source) {
    this.target = target;

    target.mRootLinearLayout = Utils.findRequiredViewAsType(source, R.id.list_card_view_root, "field 'mRootLinearLayout'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.list_card_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.list_card_subtitle, "field 'mSubtitle'", TextView.class);
    target.mViewAllHeader = Utils.findRequiredViewAsType(source, R.id.list_card_view_all, "field 'mViewAllHeader'", TextView.class);
    target.mListCardHeader = Utils.findRequiredViewAsType(source, R.id.list_card_header, "field 'mListCardHeader'", RelativeLayout.class);
    target.mViewAllFooter = Utils.findRequiredViewAsType(source, R.id.list_card_footer, "field 'mViewAllFooter'", TextView.class);
  }

  /**
   * Clears the fields so the card no longer holds the views. A second call throws, because the
   * target has already been set to null.
   */
  @Override
  @CallSuper
  public void unbind() {
    ListCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootLinearLayout = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mViewAllHeader = null;
    target.mListCardHeader = null;
    target.mViewAllFooter = null;
  }
}
