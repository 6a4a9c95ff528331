/*
 * Connects the fragment's view fields to the views of its inflated agenda layout and releases them
 * again. The constructor looks up each view by id and assigns it to the matching field on the
 * target; the required lookups fail if a view is missing or has the wrong type. unbind nulls those
 * fields and its own target, so it may run only once per binding.
 */
package me.welretor.ui.agenda;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.TitlePageIndicator;

public class AgendaViewFragment_ViewBinding implements Unbinder {
  private AgendaViewFragment target;

  @UiThread
  public AgendaViewFragment_ViewBinding(AgendaViewFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPageIndicator'", TitlePageIndicator.class);
    target.mLoadingIndicator = Utils.findRequiredViewAsType(source, R.id.loading_agenda_progressBar, "field 'mLoadingIndicator'", ProgressBar.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.loading_agenda_empty, "field 'mEmptyView'", TextView.class);
    target.mNowButton = Utils.findRequiredViewAsType(source, R.id.agenda_now_button, "field 'mNowButton'", AgendaNowButton.class);
    target.mAgendaContainer = Utils.findRequiredView(source, R.id.agenda_container, "field 'mAgendaContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AgendaViewFragment target = this.target;
    // A second unbind finds no target and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target is dropped before the fields are cleared, so any later unbind fails at the check
    // above.
    this.target = null;

    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mLoadingIndicator = null;
    target.mEmptyView = null;
    target.mNowButton = null;
    target.mAgendaContainer = null;
  }
}
