/*
 * onCreatePane reads the ids from the intent that createIntent built, records the survey as
 * started, tracks the start, and returns a web fragment on a URL built from the app's webview
 * base. The item id is optional throughout: when it is blank, it is left out of both the URL and
 * the metric.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.tasks.UpdateSurveyTask;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Opens a survey, for an item or a global one, in the app's web pages, and marks it started.
 */
public class StartSurveyFragmentActivity extends TabFragmentActivity {

    /**
     * Extra keys shared by createIntent and onCreatePane; the two must use the same keys.
     */
    private static final String SURVEY_ID = "surveyId";
    private static final String ITEM_ID = "itemId";
    private static final String ACTIVITY_ID = "activityId";

    /**
     * The activity id names the feed post the survey was opened from, if any.
     */
    public static Intent createIntent(Context context, String surveyId, String itemId, String activityId) {
        Intent intent = new Intent(context, StartSurveyFragmentActivity.class);
        intent.putExtra(SURVEY_ID, surveyId);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(ACTIVITY_ID, activityId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        String surveyId = getIntent().getStringExtra(SURVEY_ID);
        String itemId = getIntent().getStringExtra(ITEM_ID);

        // The start is recorded as soon as the pane is built, before the page has loaded.
        UpdateSurveyTask.startSurvey(surveyId, itemId, null);
        trackSurveyStart(surveyId, itemId, getIntent().getStringExtra(ACTIVITY_ID));

        // Example: a base ending in ".../app" with survey id 42 and item id 7 gives
        // ".../app/survey?surveyId=42&itemId=7". Uri.Builder encodes the parameter values.
        Uri.Builder surveyUrl = Uri.parse(WelreTorApplication.getInstance().getWebviewUrl()).buildUpon()
                .appendPath("survey")
                .appendQueryParameter("surveyId", surveyId);
        if (StringUtils.isNotBlank(itemId)) {
            surveyUrl.appendQueryParameter("itemId", itemId);
        }
        return LegacyWebsiteFragment.createFragment(surveyUrl.build().toString());
    }

    private void trackSurveyStart(String surveyId, String itemId, String activityId) {
        // The metric type, identifier and survey id are always sent. The item and activity ids are
        // sent only when not blank, so null, empty and whitespace-only values are all dropped.
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("startSurvey")
                .addMetadata("SurveyId", surveyId);
        if (StringUtils.isNotBlank(itemId)) {
            metricBuilder.addMetadata("ItemId", itemId);
        }
        if (StringUtils.isNotBlank(activityId)) {
            metricBuilder.addMetadata("ActivityId", activityId);
        }
        metricBuilder.track();
    }
}
