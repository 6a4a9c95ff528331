/*
 * Stores the survey-count text view and the row container found under a source view into the
 * fields of a SurveysToCompleteCardActivityInfoView, and clears them again on unbind.
 */
package me.welretor.ui.cards;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class SurveysToCompleteCardActivityInfoView_ViewBinding implements Unbinder {
  private SurveysToCompleteCardActivityInfoView target;

  /**
   * Uses the target itself as the view to search, which works only when the target holds its own
   * layout.
   */
  @UiThread
  public SurveysToCompleteCardActivityInfoView_ViewBinding(SurveysToCompleteCardActivityInfoView target) {
    this(target, target);
  }

  @UiThread
  public SurveysToCompleteCardActivityInfoView_ViewBinding(SurveysToCompleteCardActivityInfoView target, View source) {
    this.target = target;

    target.mSurveyNumber = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_surveys_number, "field 'mSurveyNumber'", TextView.class);
    target.mRowContainer = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_card_row_container, "field 'mRowContainer'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SurveysToCompleteCardActivityInfoView target = this.target;
    // Only the first unbind succeeds; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSurveyNumber = null;
    target.mRowContainer = null;
  }
}
