/*
 * Assigns the row view's four child views to its fields by id and sets them back to null on
 * unbind. The one-argument constructor searches the target's own view tree. Each lookup fails with
 * an exception that names the field when the id is missing or its view has another type. Binding
 * therefore needs the row layout to be already inflated into the target.
 */
package me.welretor.ui.survey;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.R;

public class SurveyToCompleteRowItemView_ViewBinding implements Unbinder {
  private SurveyToCompleteRowItemView target;

  @UiThread
  public SurveyToCompleteRowItemView_ViewBinding(SurveyToCompleteRowItemView target) {
    // The target and the view tree to search are the same object.
    this(target, target);
  }

  @UiThread
  public SurveyToCompleteRowItemView_ViewBinding(SurveyToCompleteRowItemView target, View source) {
    this.target = target;

    target.mSurveyNameView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_survey_name, "field 'mSurveyNameView'", TextView.class);
    target.mItemNameView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_item_name, "field 'mItemNameView'", TextView.class);
    target.mPointsView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_points, "field 'mPointsView'", TextView.class);
    target.mCheckmarkView = Utils.findRequiredViewAsType(source, R.id.surveys_to_complete_row_checkmark, "field 'mCheckmarkView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SurveyToCompleteRowItemView target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind on this object fail at the check above.
    this.target = null;

    target.mSurveyNameView = null;
    target.mItemNameView = null;
    target.mPointsView = null;
    target.mCheckmarkView = null;
  }
}
