/*
 * Shows a list of surveys to complete, read as a serialized list from the host activity's intent
 * under SURVEYS_LIST_KEY. When that extra is missing, it finishes the host activity. The adapter
 * fills one SurveyToCompleteRowItemView per survey. Tapping a row logs an action metric with the
 * survey and item ids and the position, then starts that survey. A view metric lists the
 * tracked-survey info of the shown surveys. onResume redraws the rows, so completion checkmarks
 * pick up changes made while a survey was open.
 */
package me.welretor.ui.survey;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.model.SurveyToComplete;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.StartSurveyFragmentActivity;

public class SurveysToCompleteListFragment extends BaseFragment {

    public static final String SURVEYS_LIST_KEY = "surveyslist";

    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.surveys_to_complete_list_fragment, container, false);
        if(getActivity().getIntent().hasExtra(SURVEYS_LIST_KEY)) {
            // The cast is unchecked, so the extra must be a serializable List of SurveyToComplete,
            // or a ClassCastException surfaces later when a row is read.
            List<SurveyToComplete> surveysToComplete = (List<SurveyToComplete>) getActivity().getIntent().getSerializableExtra(SURVEYS_LIST_KEY);

            mListView = root.findViewById(R.id.surveys_to_complete_list_view);
            // The resource id 0 is never used, because getView is overridden and inflates its own
            // row layout.
            mListView.setAdapter(new SurveysToCompleteAdapter(getActivity().getApplicationContext(), 0, surveysToComplete));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The list has no header views, so position i maps straight to the adapter's
                    // item.
                    SurveyToComplete survey = (SurveyToComplete) adapterView.getItemAtPosition(i);
                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("surveySelectButton")
                            .addMetadata("View", "surveysToComplete")
                            .addMetadata("SurveyId", survey.getSurveyId())
                            .addMetadata("ItemId", survey.getItemId())
                            .addMetadata("Index", i)
                            .track();

                    startActivity(StartSurveyFragmentActivity.createIntent(getActivity(), survey.getSurveyId(), survey.getItemId(), null));
                }
            });

            // Surveys with no tracked info are left out, so three surveys with one null give a
            // two-entry list.
            List<TrackerHelper.TrackedSurvey> trackedSurveys = new ArrayList<>();

            for (SurveyToComplete survey : surveysToComplete) {
                TrackerHelper.TrackedSurvey trackedSurvey = survey.getTrackedSurvey();
                if (trackedSurvey != null) {
                    trackedSurveys.add(trackedSurvey);
                }
            }

            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("surveysToComplete")
                    .addMetadata("Surveys", trackedSurveys)
                    .track();

            setFlockActionBarTitle(R.string.surveys_to_complete);
        } else {
            getActivity().finish();
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // invalidateViews calls getView again for the visible rows, and setCompleted then re-reads
        // completion from StateManager.
        mListView.invalidateViews();
    }

    private static class SurveysToCompleteAdapter extends ArrayAdapter<SurveyToComplete> {

        public SurveysToCompleteAdapter(Context context, int resource, List<SurveyToComplete> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled convertView is reused as is, so the root view of the row layout must be a
            // SurveyToCompleteRowItemView.
            SurveyToCompleteRowItemView row = (SurveyToCompleteRowItemView) convertView;
            if(row == null) {
                row = (SurveyToCompleteRowItemView) LayoutInflater.from(getContext()).inflate(R.layout.surveys_to_complete_row_item_view, parent, false);
            }

            // Every bind resets the name, points and completion, which lets recycled rows show
            // their new item correctly.
            row.setSurveyToComplete(getItem(position));

    		return row;
        }
    }

}
