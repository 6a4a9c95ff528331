/*
 * Renders a feed card for surveys the user still has to complete. On each render it binds its
 * views, shows a plural count, rebuilds the row container with up to three survey rows, and adds a
 * view-all button when there are more. It then logs one impression with the tracked surveys of the
 * shown rows and the total count. Each row and the view-all button get a click metric built in
 * advance from a shared action base, and the metric is fired after the matching activity is
 * started.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.model.SurveyToComplete;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.survey.SurveyToCompleteRowItemView;
import me.welretor.ui.survey.SurveysToCompleteListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.activityfeed.ActivityInfoView;

public class SurveysToCompleteCardActivityInfoView extends ActivityInfoView {

	@BindView(R.id.surveys_to_complete_surveys_number) TextView mSurveyNumber;
	@BindView(R.id.surveys_to_complete_card_row_container) ViewGroup mRowContainer;

	/**
	 * With 5 surveys, 3 rows plus a view-all button are shown; with exactly 3, all three are shown
	 * and there is no button.
	 */
	private static final int MAX_SURVEYS = 3;
	private Context mContext;
	private LayoutInflater mInflater;

	public SurveysToCompleteCardActivityInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	protected void renderSingleItem(ActivityFeedItem feedItem) {
		// Binding happens at render time rather than in the constructor, so the fields are looked
		// up again on every render.
		ButterKnife.bind(this);
		
		if (feedItem != null && feedItem.getActivityContext() != null) {
			List<SurveyToComplete> surveys = feedItem.getActivityContext().getSurveysToComplete();

			int numberOfSurveys = surveys.size();
			List<TrackerHelper.TrackedSurvey> trackedSurveys = new ArrayList<>();
			mSurveyNumber.setText(getResources().getQuantityString(R.plurals.surveys, numberOfSurveys, numberOfSurveys));
			int maxSurveys = Math.min(numberOfSurveys, MAX_SURVEYS);
			// Clearing first keeps a re-render from stacking rows, and it also removes a view-all
			// button inflated on an earlier render.
			mRowContainer.removeAllViews();

			for (int i = 0; i < maxSurveys; i++) {
				SurveyToComplete surveyToComplete = surveys.get(i);
				addRowItem(surveyToComplete, i);
				TrackerHelper.TrackedSurvey trackedSurvey = surveyToComplete.getTrackedSurvey();
				// Rows without a tracked survey are left out of the impression, so the list can be
				// shorter than the number of rows shown.
				if (trackedSurvey != null) {
					trackedSurveys.add(surveyToComplete.getTrackedSurvey());
				}
			}

			if (numberOfSurveys > MAX_SURVEYS) {
				addViewAllSurveysButton(surveys);
			}

			MetricBuilder.create()
					.setMetricType("impression")
					.setIdentifier("surveysToComplete")
					.addMetadata("Surveys", trackedSurveys)
					.addMetadata("Count", numberOfSurveys)
					.track();
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.surveys_to_complete_card;
	}

	private void addRowItem(final SurveyToComplete survey, int index) {
		// Not attached on inflate, so the container's layout params apply while the row is added
		// explicitly at the end of this method.
		SurveyToCompleteRowItemView view = (SurveyToCompleteRowItemView) mInflater.inflate(R.layout.surveys_to_complete_row_item_view, mRowContainer, false);
		view.setSurveyToComplete(survey);

		// Built once per row, so the click fires a metric with the index and ids captured here.
		final Metric metricToTrack = createBaseSurveyToCompleteButtonMetricBuilder()
				.addMetadata("SurveyId", survey.getSurveyId())
				.addMetadata("Index", index)
				.addMetadata("ItemId", survey.getItemId())
				.addMetadata("Type", "survey")
				.build();
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(StartSurveyFragmentActivity.createIntent(mContext, survey.getSurveyId(), survey.getItemId(), null));
				metricToTrack.track();
			}
		});
		mRowContainer.addView(view);
	}

	private void addViewAllSurveysButton(final List<SurveyToComplete> surveys) {
		// Inflating with a root attaches the layout and returns the container itself, so the
		// lookup below searches the whole container.
		View viewAll = mInflater.inflate(R.layout.view_all_surveys, mRowContainer);
		TextView viewAllSurveysButton = (TextView) viewAll.findViewById(R.id.surveys_to_complete_view_all_surveys);
		viewAllSurveysButton.setTextColor(UIUtils.getPrimaryColor(mContext));

		// The survey-specific keys are set to null so view-all metrics carry the same metadata
		// keys as row metrics.
		final Metric metricToTrack = createBaseSurveyToCompleteButtonMetricBuilder()
				.addMetadata("Type", "viewAll")
				.addMetadata("SurveyId", null)
				.addMetadata("Index", null)
				.addMetadata("ItemId", null)
				.build();

		viewAllSurveysButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes a new ArrayList copy of every survey, not only the three shown as rows.
				mContext.startActivity(SurveysToCompleteListFragmentActivity.createIntent(mContext, new ArrayList<SurveyToComplete>(surveys)));
				metricToTrack.track();
			}
		});
	}

	/**
	 * Shared base for row and view-all clicks: an action metric with View set to activities,
	 * extended by each caller before build.
	 */
	private MetricBuilder createBaseSurveyToCompleteButtonMetricBuilder() {
		return MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("surveysToCompleteButton")
				.addMetadata("View", "activities");
	}
}
