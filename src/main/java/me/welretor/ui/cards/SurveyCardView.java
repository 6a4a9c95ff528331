/*
 * Lists an item's surveys as plain text rows, tracks impression and tap metrics, and starts a
 * survey when a row is tapped. setSurveys sets the title and hands the list to the inherited
 * setData with the view constant "item". The base card then calls createRowView for the rows and
 * trackCardImpression for the impression. Survey names are colored with the app's primary color.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.Survey;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * Card listing the surveys of an item; a row opens its survey.
 */
public class SurveyCardView extends ListCardView<Survey> {

    public SurveyCardView(Context context) {
        this(context, null);
    }

    public SurveyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurveys(List<Survey> surveys) {
        setTitleMessage(getResources().getString(R.string.surveys));
        setData(surveys, "item");
    }

    @Override
    public View createRowView(final Survey survey, final int pos) {
        View row = inflate(mContext, R.layout.list_card_simple_item, null);
        TextView name = (TextView) row.findViewById(R.id.list_card_simple_item_text);
        name.setText(survey.getName());
        name.setTextColor(UIUtils.getPrimaryColor(mContext));
        // survey and pos are final so the listener can read them; pos is reported as the tapped
        // row's Index.
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap metric is tracked before the survey screen starts.
                MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("surveyButton")
                        .addMetadata("SurveyId", survey.getSurveyId())
                        .addMetadata("ItemId", survey.getItemId())
                        .addMetadata("Index", pos)
                        .track();
                mContext.startActivity(StartSurveyFragmentActivity.createIntent(mContext, survey.getSurveyId(), survey.getItemId(), null));
            }
        });
        return row;
    }

    @Override
    public void trackCardImpression() {
        List<String> surveyIds = new ArrayList<>();
        // Reports only the first mNumRows entries of mData, e.g. five surveys with mNumRows at 3
        // send three ids. mNumRows must not exceed the size of mData.
        for (int i = 0; i < mNumRows; i++) {
            surveyIds.add(mData.get(i).getSurveyId());
        }
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("surveysCard")
                .addMetadata("SurveyIds", surveyIds)
                .track();
    }

    @Override
    public OnClickListener createViewAllOnClickListener(List<Survey> data) {
        // Every survey is listed, so there is nothing more to open.
        return null;
    }
}
