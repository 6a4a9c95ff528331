/*
 * Shows a list row with a survey name, an item name and a points badge tinted in the primary
 * color. A checkmark replaces the badge once StateManager records the survey item as complete.
 * Each constructor inflates the row layout into this view and binds the child views through
 * ButterKnife. setSurveyToComplete fills every part of the row. It calls setPoints before
 * setCompleted, because setCompleted decides whether to hide the badge from mIsZero, which
 * setPoints sets.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.SurveyToComplete;
import me.welretor.ui.util.UIUtils;

public class SurveyToCompleteRowItemView extends RelativeLayout {


	@BindView(R.id.surveys_to_complete_row_survey_name)
    TextView mSurveyNameView;
	@BindView(R.id.surveys_to_complete_row_item_name)
    TextView mItemNameView;
	@BindView(R.id.surveys_to_complete_row_points)
    TextView mPointsView;
	@BindView(R.id.surveys_to_complete_row_checkmark)
    ImageView mCheckmarkView;
	
	/**
	 * Set from the points last given, so a row with 0 points hides its points view.
	 */
	private boolean mIsZero;

	public SurveyToCompleteRowItemView(Context context) {
		super(context);
		setup();
	}

	public SurveyToCompleteRowItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public SurveyToCompleteRowItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
	
	/**
	 * Fill out the row with provided data
	 */
	public void setSurveyToComplete(SurveyToComplete surveyToComplete) {
		setSurveyName(surveyToComplete.getSurveyName());
		setItemName(surveyToComplete.getItemName());
		setPoints(surveyToComplete.getSurveyPoints());
		// Completion is read from StateManager on every bind, so redrawing the list shows items
		// completed since the last draw.
		setCompleted(StateManager.isSurveyComplete(surveyToComplete.getSurveyId(),surveyToComplete.getItemId()));
	}
	
	public void setSurveyName(String surveyName) {
		mSurveyNameView.setText(surveyName);
	}
	
	public void setItemName(String itemName) {
		mItemNameView.setText(itemName);
	}
	
	public void setPoints(int points) {
		mIsZero = (points == 0);
		// The plural form is chosen from points and points is also the format argument. For
		// example, 1 gives the "one" form and 5 gives the "other" form containing 5.
		mPointsView.setText(getResources().getQuantityString(R.plurals.pts,points,points));
	}
	
	public void setCompleted(boolean completed) {
		if (completed) {
			// INVISIBLE keeps the badge's space in the layout, while the checkmark uses GONE below
			// when it is not shown.
			mPointsView.setVisibility(View.INVISIBLE);
			mCheckmarkView.setVisibility(View.VISIBLE);
			mCheckmarkView.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(R.drawable.survey_selected_dot, getContext(), UIUtils.getPrimaryColor(getContext())));
		} else {
			// A zero-point badge is hidden but keeps its space, as on completed rows.
			if (mIsZero) {
				mPointsView.setVisibility(View.INVISIBLE);
			} else {
				mPointsView.setVisibility(View.VISIBLE);
			}
			// Each branch sets both views' visibility, so a recycled row carries over no state
			// from its earlier item.
			mCheckmarkView.setVisibility(View.GONE);
		}
	}
	
	private void setup() {
		// attachToRoot true makes the inflated views children of this view, which ButterKnife.bind
		// then searches.
		LayoutInflater.from(getContext()).inflate(R.layout.surveys_to_complete_row_item, this, true);
		ButterKnife.bind(this);
        mPointsView.setTextColor(UIUtils.getPrimaryColor(getContext()));
		// The badge background gets the same primary color as its text.
		mPointsView.setBackground(UIUtils.colorImageDrawablesAndMutate(R.drawable.rounded_border, getContext(), UIUtils.getPrimaryColor(getContext())));
	}

	
}
