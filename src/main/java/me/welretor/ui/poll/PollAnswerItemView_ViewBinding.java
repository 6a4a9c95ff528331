/*
 * Looks up the four child views of PollAnswerItemView by id inside a source view and assigns them
 * to the row's package-visible fields. unbind nulls them again and can run only once.
 */
package me.welretor.ui.poll;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class PollAnswerItemView_ViewBinding implements Unbinder {
  private PollAnswerItemView target;

  @UiThread
  public PollAnswerItemView_ViewBinding(PollAnswerItemView target) {
    // Uses the row itself as the source, which works because the row inflates its layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public PollAnswerItemView_ViewBinding(PollAnswerItemView target, View source) {
    this.target = target;

    // The required lookups throw an exception naming the field when an id is missing or has
    // another view type, so a layout mismatch fails here.
    target.mName = Utils.findRequiredViewAsType(source, R.id.poll_answer_name, "field 'mName'", TextView.class);
    target.mPercent = Utils.findRequiredViewAsType(source, R.id.poll_answer_percent, "field 'mPercent'", TextView.class);
    target.mProgressBar = Utils.findRequiredView(source, R.id.poll_answer_progress, "field 'mProgressBar'");
    target.mProgressBarContainer = Utils.findRequiredViewAsType(source, R.id.poll_answer_progress_container, "field 'mProgressBarContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollAnswerItemView target = this.target;
    // The first unbind clears target, so a second call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mName = null;
    target.mPercent = null;
    target.mProgressBar = null;
    target.mProgressBarContainer = null;
  }
}
