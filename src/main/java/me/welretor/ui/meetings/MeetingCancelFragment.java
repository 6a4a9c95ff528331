/*
 * Lets the user cancel a meeting. It reads the meeting from its arguments, shows its date and time
 * range, and keeps the cancel button disabled until a non-blank reason is typed. Clicking the
 * button records a metric, then either queues a background job carrying the meeting ID and reason
 * or, when offline, opens a sync error screen. Results arrive through EventBus in onEvent, which
 * either switches the screen to its canceled state or routes to an error screen. The flags
 * mMeetingCanceled and mMeetingCancelRequestInProgress decide what the options menu shows and
 * whether back and up leave one screen or the whole flow.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RespondMeetingJob;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class MeetingCancelFragment extends BaseFragment {

    /**
     * Argument key under which createInstance stores the serialized meeting and onViewCreated
     * reads it back.
     */
    public static final String REQUEST = "REQUEST";

    @BindView(R.id.cancel_meeting_button) View mCancelMeetingButton;
    @BindView(R.id.cancel_progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.meeting_button_title) TextView mMeetingButtonTitle;
    @BindView(R.id.meeting_time) TextView mMeetingtime;
    @BindView(R.id.cancel_title) TextView mCancelTitle;
    @BindView(R.id.cancel_subtitle) TextView mCancelSubtitle;
    @BindView(R.id.meeting_cancel_reason) View mCancelReasonView;
    @BindView(R.id.cancel_reason_text) TextView mCancelReasonText;

    /**
     * Assigned in onViewCreated and null before that, so the ID filter in onEvent lets every event
     * through until the view has been set up.
     */
    private Meeting mRequest;
    /**
     * Set once the canceled state is shown; it makes onCreateOptionsMenu inflate the done menu and
     * makes back leave the whole flow instead of one screen.
     */
    private boolean mMeetingCanceled;
    /**
     * Set only just before the cancel job is queued and never cleared in this class, so once a
     * request starts, back behaves as if the meeting were canceled.
     */
    private boolean mMeetingCancelRequestInProgress;
    /**
     * Keeps the reason-typing metric to at most one send per fragment instance.
     */
    private boolean mIsReasonTypingTracked = false;

    /**
     * putSerializable requires Meeting to be Serializable; the meeting is later read back under
     * the REQUEST key.
     */
    public static MeetingCancelFragment createInstance(final Meeting request) {
        final Bundle args = new Bundle();
        args.putSerializable(REQUEST, request);

        MeetingCancelFragment fragment = new MeetingCancelFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called by EventBus; an event that names another meeting is ignored. Type 15 switches to the
     * canceled state and type 16 handles an error. Other types are ignored, and a type 16 event
     * with no data does nothing.
     */
    public void onEvent(RequestMeetingEvent<Meeting> event) {
        // Events with null data pass this filter, so a type 15 event without data still shows the
        // canceled state; TextUtils.equals also treats two null IDs as equal.
        if (event.getData() != null && mRequest != null
                && !TextUtils.equals(event.getData().getMeetingID(), mRequest.getMeetingID())) {
            return;
        }
        switch (event.getEventType()) {
            case 15:
                setupRequestProcessingAnimation();
                break;
            case 16:
                if (event.getData() != null) {
                    ResponseException exception = event.getData().getResponseException();
                    handleRequestError(exception);
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFlockActionBar();
        setFlockActionBarTitle(R.string.cancel_meeting);
        setHasOptionsMenu(true);

        // The isRegistered check prevents a second register call for the same instance, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cancel_meeting, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.cancel_meeting);

        final Bundle bundle = getArguments();
        // The time zone from the event config is passed to every date formatting call below.
        Admin admin = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
        String timeZone = admin.getTimeZone();
        // Arguments are read here rather than in onCreate, so mRequest is assigned again each time
        // the view is rebuilt.
        mRequest = (Meeting) bundle.getSerializable(REQUEST);

        // Without a meeting the activity is closed and the views are never bound, so every bound
        // field stays null.
        if (mRequest == null) {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {

            ButterKnife.bind(this, view);

            // A stored end time is preferred; otherwise the end is the start plus the duration,
            // e.g. a 10:00 start with 45 minutes gives 10:45. If there is no end time and no start
            // time with nonzero minutes, the time text keeps its layout value.
            if (mRequest.getEndTime() != null) {
                String meetingTime = view.getContext().getString(R.string.short_date_format,
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mRequest.getDay(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getEndTime(), timeZone));

                mMeetingtime.setText(meetingTime);
            } else if (mRequest.getTime() != null && mRequest.getMinutes() != 0){
                // Adding minutes shifts the instant itself, so the calendar's default zone does
                // not affect the end time; the formatting still uses timeZone.
                java.util.Calendar endTimeCalendar = java.util.Calendar.getInstance();
                endTimeCalendar.setTime(mRequest.getTime());
                endTimeCalendar.add(java.util.Calendar.MINUTE, mRequest.getMinutes());
                String meetingTime = view.getContext().getString(R.string.short_date_format,
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mRequest.getDay(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(), timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, endTimeCalendar.getTime(), timeZone));

                mMeetingtime.setText(meetingTime);
            }

            // Tints the indeterminate spinner white.
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);

            // The button starts disabled; the reason watcher enables it once the text is
            // non-blank.
            disableMeetingCancelButton();
            setupEditTextWatcherForReason();

            // The metric is tracked before cancelMeeting, so it is sent even when the device is
            // offline.
            mCancelMeetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackMetricOnCancelAction();
                    cancelMeeting();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering only here means events still arrive while the fragment lives without a
        // view, which is why the handlers check fragment state and visibility before most UI
        // changes.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu means the done item is the only entry, and only after cancellation;
        // the menu is rebuilt whenever invalidateOptionsMenu is called.
        menu.clear();
        if (mMeetingCanceled)
            inflater.inflate(R.menu.done_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        FragmentManager fm = getActivity().getSupportFragmentManager();

        switch (item.getItemId()) {
            case android.R.id.home:
                // The check compares the action bar title, so the canceled title set by
                // handleRequestError also blocks the single pop, even though mMeetingCanceled
                // stays false on that path.
                Context context = WelreTorApplication.getInstance().getApplicationContext();
                // Only go back if no cancel request is in progress and the meeting is not shown as canceled
                if (!mMeetingCancelRequestInProgress && (getFlockActionBar() == null || !getFlockActionBar().getTitle().equals(context.getString(R.string.meeting_canceled_title)))) {
                    fm.popBackStack();
                } else {
                    // Dedicated host activities are finished; in a tab host two entries are popped
                    // only when more than two exist, and with two or fewer nothing happens.
                    if (getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity) {
                        // Finish the activity
                        getActivity().finish();
                    } else if (getActivity() instanceof TabFragmentActivity && fm.getBackStackEntryCount() > 2) {
                        // Go back two screens
                        fm.popBackStack();
                        fm.popBackStack();
                    }
                }
                break;
            // Done appears only in the canceled state's menu and leaves the flow the same way up
            // does after cancellation.
            case R.id.done:
                trackMetricOnDoneAction();
                if (getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity) {
                    // Finish the activity
                    getActivity().finish();
                } else if (getActivity() instanceof TabFragmentActivity && fm.getBackStackEntryCount() > 2) {
                    // Go back two screens
                    fm.popBackStack();
                    fm.popBackStack();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Back mirrors the up button but checks the flags directly instead of the title; every
        // branch returns true.
        if (mMeetingCancelRequestInProgress || mMeetingCanceled) {
            if (getActivity() instanceof RequestMeetingActivity || getActivity() instanceof MeetingDetailsFragmentActivity) {
                // Finish the activity
                getActivity().finish();
            } else if (getActivity() instanceof TabFragmentActivity && fm.getBackStackEntryCount() > 2) {
                // Go back two screens
                fm.popBackStack();
                fm.popBackStack();
            }
        } else {
            // Before any request has started, back pops only this fragment.
            fm.popBackStack();
        }
        return true;
    }

    /**
     * Send network call to cancel the meeting
     */
    private void cancelMeeting() {
        // Title, spinner and button text switch to the canceling state before the network check,
        // and disabling the button keeps a second tap from queuing another job.
        setFlockActionBarTitle(R.string.canceling_meeting);
        // Show progress bar
        mProgressBar.setVisibility(View.VISIBLE);
        // Change title
        mMeetingButtonTitle.setText(R.string.canceling_meeting);

        disableMeetingCancelButton();

        // When offline, no job is queued and the in-progress flag stays false.
        if(Utils.isNetworkConnected(getActivity())) {

            mMeetingCancelRequestInProgress = true;

            // The job receives the meeting ID and the typed reason together with three boolean
            // flags whose meaning is defined by the job.
            ApiJobManager.getInstance(getActivity())
                    .addJobInBackground(
                            new RespondMeetingJob(mRequest.getMeetingID(), false, mCancelReasonText.getText().toString(), false, true));
        } else {
            // Hide progress bar
            mProgressBar.setVisibility(View.GONE);
            // Show sync issue error screen
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), mRequest, 2), true);
        }
    }

    /**
     * Shows the meeting canceled state
     */
    private void setupRequestProcessingAnimation() {
        // Track meeting canceled view
        trackMetricCanceledView();

        // The flag is set before the visibility check, so the menu and back handling switch to the
        // canceled state even when the view is not updated here.
        mMeetingCanceled = true;
        // Hide progress bar
        mProgressBar.setVisibility(View.GONE);

        // View changes run only while the fragment is valid and visible.
        if(UIUtils.isFragmentInValidState(this) && isVisible()) {
            setFlockActionBarTitle(R.string.meeting_canceled_title);
            // Setup menu action
            getActivity().invalidateOptionsMenu();
            //Hide button and cancel reason field
            mCancelMeetingButton.setVisibility(View.GONE);
            mCancelReasonView.setVisibility(View.GONE);
            // update title and subtitle
            mCancelTitle.setText(R.string.meeting_canceled_title);
            mCancelSubtitle.setText(R.string.meeting_canceled_subtitle);
        }

        if (mRequest != null) {
            // The same invite status value is set as in handleRequestError's 10005 path.
            mRequest.setInviteStatusID(3);
        }

    }

    /**
     * Each metric helper reads the meeting ID from mRequest.
     */
    private void trackMetricCanceledView() {
        MetricBuilder.create("view", "meetingCanceled")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }

    private void trackMetricOnCancelAction() {
        MetricBuilder.create("action", "meetingCancelMeetingButton")
                .addMetadata("View", "meetingCancelMeeting")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }

    private void trackMetricOnDoneAction() {
        MetricBuilder.create("action", "meetingCancelMeetingDoneButton")
                .addMetadata("View", "meetingCanceled")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }

    private void trackMetricForCancelReason() {
        MetricBuilder.create("action", "meetingCancelMeetingTextField")
                .addMetadata("View", "meetingCancelMeeting")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }

    /**
     * Adds a text watcher to the cancel reason field
     */
    private void setupEditTextWatcherForReason() {
        mCancelReasonText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isNotBlank treats whitespace-only text as empty, so a reason made only of spaces
                // keeps the button disabled.
                if (StringUtils.isNotBlank(s))
                    enableMeetingCancelButton();
                else
                    disableMeetingCancelButton();

                // The first text change of any kind, including a deletion, sends the typing
                // metric.
                if (!mIsReasonTypingTracked) {
                    trackMetricForCancelReason();
                    mIsReasonTypingTracked = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * SRC_ATOP replaces the background drawable's own color with the theme's primary color; the
     * disabled state applies grey the same way.
     */
    private void enableMeetingCancelButton() {
        mCancelMeetingButton.getBackground().setColorFilter(UIUtils.getPrimaryColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mCancelMeetingButton.setEnabled(true);
    }

    private void disableMeetingCancelButton() {
        mCancelMeetingButton.getBackground().setColorFilter(getContext().getResources().getColor(R.color.grey_color),
                PorterDuff.Mode.SRC_ATOP);
        mCancelMeetingButton.setEnabled(false);
    }

    /**
     * Handles Error response received from server.
     */
    private void handleRequestError(ResponseException exception) {
        // Hide progress bar
        if (mProgressBar != null){
            mProgressBar.setVisibility(View.GONE);
        }
        // Error code 10005 opens the canceled-meeting error screen and sets the invite status as a
        // success does, but leaves mMeetingCanceled unset. Any other code, or a null exception,
        // opens the sync error screen.
        if (exception != null && exception.getErrorCode() == 10005) {
            if (UIUtils.isFragmentInValidState(this) && isVisible()) {
                setFlockActionBarTitle(R.string.meeting_canceled_title);
                // Setup menu action
                getActivity().invalidateOptionsMenu();
            }

            if (mRequest != null) {
                mRequest.setInviteStatusID(3);
            }
            // Load meeting request canceled error screen
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.meeting_canceled_title), getString(R.string.error_meeting_canceled_message), mRequest, 4), true);
        } else {
            // Load meeting request error screen
            nextFragment(RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title), getString(R.string.trouble_syncing_message), mRequest, 2), true);
        }
    }
}
