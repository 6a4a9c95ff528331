/*
 * Fills the view fields of a PollFragment from a root view by resource id, and empties them again
 * on unbind. The constructor finds each required view with its expected type, collects five answer
 * views into one list and wraps single views into one-element lists. unbind nulls every field the
 * constructor set, so the fragment keeps no view references afterwards, and it may run only once
 * per binding.
 */
package me.welretor.ui.poll;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;
import me.welretor.views.ColoredButton;

public class PollFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the binding as cleared.
   */
  private PollFragment target;

  @UiThread
  public PollFragment_ViewBinding(PollFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.poll_title, "field 'mTitle'", TextView.class);
    target.mNumberOfResponses = Utils.findRequiredViewAsType(source, R.id.poll_number_of_responses, "field 'mNumberOfResponses'", TextView.class);
    target.mAnswersContainer = Utils.findRequiredViewAsType(source, R.id.poll_answers_container, "field 'mAnswersContainer'", LinearLayout.class);
    target.mActionButton = Utils.findRequiredViewAsType(source, R.id.poll_bottom_button, "field 'mActionButton'", ColoredButton.class);
    target.mRefreshProgressBar = Utils.findRequiredViewAsType(source, R.id.poll_bottom_button_progress, "field 'mRefreshProgressBar'", ProgressBar.class);
    target.mRefreshProgressBarLoading = Utils.findRequiredViewAsType(source, R.id.poll_bottom_button_progress_indeterminate, "field 'mRefreshProgressBarLoading'", ProgressBar.class);
    // Keeps the five answer views in order from poll_answer_1 to poll_answer_5, so list index 0 is
    // the first answer.
    target.mAnswers = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.poll_answer_1, "field 'mAnswers'", PollAnswerItemView.class), 
        Utils.findRequiredViewAsType(source, R.id.poll_answer_2, "field 'mAnswers'", PollAnswerItemView.class), 
        Utils.findRequiredViewAsType(source, R.id.poll_answer_3, "field 'mAnswers'", PollAnswerItemView.class), 
        Utils.findRequiredViewAsType(source, R.id.poll_answer_4, "field 'mAnswers'", PollAnswerItemView.class), 
        Utils.findRequiredViewAsType(source, R.id.poll_answer_5, "field 'mAnswers'", PollAnswerItemView.class));
    // The same poll_bottom_button view is bound here and as mActionButton, so both fields refer to
    // one view.
    target.mSubmitAnswerOnlyViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.poll_bottom_button, "field 'mSubmitAnswerOnlyViews'"));
    target.mShowResultsOnlyViews = Utils.listOf(
        Utils.findRequiredView(source, R.id.poll_bottom_syncing_container, "field 'mShowResultsOnlyViews'"));
  }

  @Override
  @CallSuper
  public void unbind() {
    PollFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mNumberOfResponses = null;
    target.mAnswersContainer = null;
    target.mActionButton = null;
    target.mRefreshProgressBar = null;
    target.mRefreshProgressBarLoading = null;
    target.mAnswers = null;
    target.mSubmitAnswerOnlyViews = null;
    target.mShowResultsOnlyViews = null;
  }
}
