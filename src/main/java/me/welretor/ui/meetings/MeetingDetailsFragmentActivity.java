/*
 * Opens one meeting by id. The activity copies the id and the route flag from its intent into
 * MeetingDetailsFragment's arguments, and the fragment requests the meeting from the meetings
 * service when its view is built. Until the answer arrives mMeeting is null and the accept,
 * decline and cancel buttons do nothing. A reply with at least one meeting fills the name,
 * picture, time and place, while a server error shows a message and closes the screen. The meeting
 * list rows also use formatMeetingTime.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RespondMeetingJob;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.ui.BaseFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

/**
 * One meeting, fetched by id: whom it is with, when and where, with accept, decline and cancel.
 * Decline and cancel open their own screens on top.
 */
public class MeetingDetailsFragmentActivity extends TabFragmentActivity {

    private static final String EXTRA_MEETING_ID = "meetingId";
    private static final String EXTRA_FROM_ROUTE = "fromRoute";

    /**
     * @param fromRoute true when opened from a link or notification rather than the meeting list
     */
    public static Intent createIntent(Context context, String meetingId, boolean fromRoute) {
        Intent intent = new Intent(context, MeetingDetailsFragmentActivity.class);
        intent.putExtra(EXTRA_MEETING_ID, meetingId);
        intent.putExtra(EXTRA_FROM_ROUTE, fromRoute);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // The route flag defaults to false when the intent lacks it.
        return MeetingDetailsFragment.createInstance(getIntent().getStringExtra(EXTRA_MEETING_ID),
                getIntent().getBooleanExtra(EXTRA_FROM_ROUTE, false));
    }

    /**
     * Day, start and end of the meeting in the event's time zone, e.g. "Mar 3, 10:00 - 10:30"; the
     * end is start plus the length when no end time is given. Empty without a start.
     */
    static String formatMeetingTime(Context context, Meeting meeting) {
        // Without a start time neither the day nor the end can be shown.
        if (meeting.getTime() == null) {
            return "";
        }
        // All three parts are formatted in the event's configured time zone.
        String timeZone = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance()).getTimeZone();
        Date endTime = meeting.getEndTime();
        // A missing end is derived from the start plus getMinutes, so a 10:00 start with 30
        // minutes ends at 10:30.
        if (endTime == null) {
            Calendar endTimeCalendar = Calendar.getInstance();
            endTimeCalendar.setTime(meeting.getTime());
            endTimeCalendar.add(Calendar.MINUTE, meeting.getMinutes());
            endTime = endTimeCalendar.getTime();
        }
        // The day part comes from getDay, and the two times from the start and from the given or
        // derived end.
        return context.getString(R.string.short_date_format,
                DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, meeting.getDay(), timeZone),
                DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, meeting.getTime(), timeZone),
                DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, endTime, timeZone));
    }

    /**
     * The details pane of this activity.
     */
    public static class MeetingDetailsFragment extends BaseFragment {

        private static final String ARG_MEETING_ID = "meetingId";
        private static final String ARG_FROM_ROUTE = "fromRoute";

        private View mView;
        private Meeting mMeeting;

        /**
         * Arguments keep the id and the flag when the fragment is re-created, which plain fields
         * would not.
         */
        static MeetingDetailsFragment createInstance(String meetingId, boolean fromRoute) {
            MeetingDetailsFragment fragment = new MeetingDetailsFragment();
            Bundle args = new Bundle();
            args.putString(ARG_MEETING_ID, meetingId);
            args.putBoolean(ARG_FROM_ROUTE, fromRoute);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            mView = inflater.inflate(R.layout.meeting_details, container, false);
            mView.findViewById(R.id.meeting_details_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMeeting != null) {
                        // The response is queued as a background job, and the toast and finish
                        // follow at once without waiting for the server.
                        ApiJobManager.getInstance(getActivity()).addJobInBackground(
                                new RespondMeetingJob(mMeeting.getMeetingID(), true, null, false, false));
                        Toast.makeText(getActivity(), R.string.meeting_accepted, Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            });
            mView.findViewById(R.id.meeting_details_decline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMeeting != null) {
                        // Opens the decline screen with the loaded meeting; nothing is sent from
                        // this handler.
                        nextFragment(MeetingDeclineFragment.createInstance(mMeeting), true);
                    }
                }
            });
            mView.findViewById(R.id.meeting_details_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMeeting != null) {
                        nextFragment(MeetingCancelFragment.createInstance(mMeeting), true);
                    }
                }
            });
            // Called after mView is assigned and the listeners are set, because showMeeting writes
            // into mView when the reply arrives.
            loadMeeting();
            return mView;
        }

        @Override
        public String getViewTrackerConstant() {
            return "meetingDetails";
        }

        @Override
        protected void trackFragmentView() {
            // The view metric carries the meeting id and whether the screen came from a route,
            // both read from the arguments.
            MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant())
                    .addMetadata("MeetingId", getArguments().getString(ARG_MEETING_ID))
                    .addMetadata("FromRoute", getArguments().getBoolean(ARG_FROM_ROUTE))
                    .track();
        }

        private void loadMeeting() {
            ServerApi.getProvider().getRequestMeetingService().getMeeting(getArguments().getString(ARG_MEETING_ID),
                    new NetworkRequestCallBack<MeetingModel>() {
                        @Override
                        protected void handleResponse(ApiResponse<MeetingModel> response) {
                            // isAdded guards against a reply that arrives after the fragment has
                            // left its activity. A missing value or an empty meeting list leaves
                            // the screen as inflated with the buttons inert; only the first
                            // meeting is used.
                            if (isAdded() && response.getValue() != null && !response.getValue().getMeetings().isEmpty()) {
                                mMeeting = response.getValue().getMeetings().get(0);
                                showMeeting();
                            }
                        }

                        @Override
                        protected void handleServerError(ResponseException exception) {
                            super.handleServerError(exception);
                            // The toast and finish need an attached activity, so a detached
                            // fragment gets only the base handling.
                            if (isAdded()) {
                                Toast.makeText(getActivity(), R.string.meeting_missing_error, Toast.LENGTH_SHORT).show();
                                getActivity().finish();
                            }
                        }
                    });
        }

        private void showMeeting() {
            // Without a requestee the picture and name keep whatever the layout shows, but the
            // time and place are still set.
            if (mMeeting.getMeetingRequestee() != null) {
                ((CircularPersonView) mView.findViewById(R.id.meeting_details_user_image)).setUserData(mMeeting.getMeetingRequestee(), 1, getViewTrackerConstant());
                ((TextView) mView.findViewById(R.id.meeting_details_name)).setText(mMeeting.getMeetingRequestee().getName());
            }
            ((TextView) mView.findViewById(R.id.meeting_details_time)).setText(formatMeetingTime(getActivity(), mMeeting));
            ((TextView) mView.findViewById(R.id.meeting_details_location)).setText(mMeeting.getLocation());
        }
    }
}
