/*
 * Renders an activity feed item that carries an upcoming favourite session. It shows the session's
 * start time in the event's timezone, its location, its name in the primary colour, and an
 * attendee count with a face pile, and a tap opens the session's details. All the work happens in
 * renderSingleItem, which binds the views, tracks an impression and fills the card on each call.
 * The time formatter is one static instance shared by every card.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.agenda.UpcomingSessions;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.activityfeed.ActivityInfoView;

import org.apache.commons.lang3.repacked.StringUtils;

public class UpcomingSessionCardActivityInfoView extends ActivityInfoView {

    /**
     * Formats times such as 2:05 PM; because it is static, a timezone set on it by one render
     * stays for every later format in any instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("h:mm a", Locale.getDefault());
    @BindView(R.id.upcoming_session_time)
    TextView mSessionTime;
    @BindView(R.id.upcoming_session_location)
    TextView mSessionLocation;
    @BindView(R.id.upcoming_session_name)
    TextView mSessionName;
    @BindView(R.id.upcoming_session_attending_container)
    ViewGroup mSessionAttendingContainer;
    @BindView(R.id.upcoming_session_attending_textview)
    TextView mSessionAttendingCount;
    @BindView(R.id.upcoming_session_facepile)
    HorizontalPersonListView mSessionFacepile;
    private Context mContext;

    public UpcomingSessionCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        ButterKnife.bind(this);
        // With a null item or activity context nothing is changed, so earlier text and the earlier
        // click listener stay as they were.
        if (feedItem != null && feedItem.getActivityContext() != null) {
            String eventTimezone = CloudConfigFileManager.getEventConfig(mContext).getTimeZone();
            // A blank timezone leaves the formatter on whatever zone it already had, which is the
            // device default until some render sets one.
            if (!StringUtils.isEmpty(eventTimezone)) {
                DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(eventTimezone));
            }

            final UpcomingSessions session = feedItem.getActivityContext().getFavorite();

            // An impression is recorded on every render, including repeated renders of the same
            // session.
            MetricBuilder.create().setMetricType("impression")
                    .setIdentifier("upcomingSession")
                    .addMetadata("ItemId", session.getId())
                    .track();

            mSessionTime.setText(getResources().getString(R.string.starting_at_,
                    DATE_FORMAT.format(session.getStartTime())));

            // Whitespace-only locations count as blank and hide the row.
            if (StringUtils.isNotBlank(session.getLocation())) {
                mSessionLocation.setVisibility(View.VISIBLE);
                mSessionLocation.setText(getResources().getString(R.string.where_,
                        session.getLocation()));
            } else {
                mSessionLocation.setVisibility(View.GONE);
            }

            mSessionName.setText(session.getName());

            mSessionName.setTextColor(UIUtils.getPrimaryColor(mContext));

            // Both conditions must hold; the number shown comes from the attending count, not the
            // list size, so a count of 5 with 3 attendees reads as 5 attending.
            if (session.getAttendingCount() > 0 && !session.getAttendees().isEmpty()) {
                mSessionAttendingContainer.setVisibility(View.VISIBLE);

                mSessionAttendingCount.setText(getResources().getString(
                        R.string.x_attending, session.getAttendingCount()));

                mSessionFacepile.bindData(session.getAttendees(), mViewTrackerConstant);
            } else {
                mSessionAttendingContainer.setVisibility(View.GONE);
            }

            // Replaces any earlier listener, so a tap opens the session captured by the latest
            // render.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sessionsIntent =
                            ItemDetailsFragmentActivity.createItemDetailsIntent(session.getId(),
                                    mContext);
                    MetricBuilder.create().setMetricType("action")
                            .setIdentifier("upcomingSessionButton")
                            .addMetadata("ItemId", session.getId())
                            .addMetadata("View", "activities")
                            .track();


                    mContext.startActivity(sessionsIntent);
                }

            });
        }

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.upcoming_session_card;
    }
}
