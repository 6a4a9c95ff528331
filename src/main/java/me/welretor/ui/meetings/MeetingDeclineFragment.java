/*
 * Shows a screen where the user enters a reason and declines one meeting, which is passed in
 * through the fragment arguments. The decline button stays disabled until the reason text is
 * non-blank. Pressing it queues a RespondMeetingJob when the device is online, or opens a sync
 * error fragment when it is offline. The outcome comes back later as a RequestMeetingEvent on the
 * default EventBus, which is registered in onCreate and unregistered in onDestroy. Success
 * switches the layout to a declined state with a Done menu item, and failure opens an error
 * fragment. The flags mMeetingDeclineRequestInProgress and mMeetingDeclined decide whether Back
 * and Up pop only this fragment or leave the whole flow.
 */
package me.welretor.ui.meetings;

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
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class MeetingDeclineFragment extends BaseFragment {

    /**
     * Bundle key under which createInstance stores the Meeting and from which onViewCreated reads
     * it back.
     */
    public static final String REQUEST = "REQUEST";

    @BindView(R.id.reasonText)
    TextView mReasonText;

    @BindView(R.id.decline_meeting_button)
    View mDeclineMeetingButton;

    @BindView(R.id.decline_progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.meeting_button_title)
    TextView mMeetingButtonTitle;

    @BindView(R.id.meeting_time)
    TextView mMeetingtime;

    @BindView(R.id.decline_title)
    TextView mDeclineTitle;

    @BindView(R.id.decline_subtitle)
    TextView mDeclineSubtitle;

    @BindView(R.id.decline_reason)
    View mDeclineReasonView;

    /**
     * Stays null until onViewCreated reads the arguments, so the ID filter in onEvent lets every
     * event through before then.
     */
    private Meeting mRequest;
    /**
     * Set only on the online branch of declineMeeting and not reset anywhere in this class, so
     * once a job is queued, Back and Up always take the exit path.
     */
    private boolean mMeetingDeclineRequestInProgress;
    /**
     * Set on success; onCreateOptionsMenu shows the Done item only while it is true, and
     * onBackButtonPressed uses it to choose the exit path.
     */
    private boolean mMeetingDeclined;
    /**
     * Limits the reason-field metric to one report per fragment instance, sent on the first text
     * change.
     */
    private boolean mIsReasonTypingTracked = false;

    /**
     * The meeting travels as a Serializable argument so it survives fragment recreation;
     * onViewCreated finishes the activity if the argument is absent.
     */
    public static MeetingDeclineFragment createInstance(Meeting request) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(REQUEST, request);
        MeetingDeclineFragment meetingDeclineFragment = new MeetingDeclineFragment();
        meetingDeclineFragment.setArguments(arguments);
        return meetingDeclineFragment;
    }

    /**
     * Delivered by EventBus to every registered subscriber; an event that names another meeting is
     * ignored. Type 13 marks success and type 14 marks failure. Other types are ignored, and a
     * failure without data is dropped silently.
     */
    public void onEvent(RequestMeetingEvent<Meeting> event) {
        // Events are dropped only when both meeting IDs are known and differ, so an event with
        // null data, or one that arrives before mRequest is set, still reaches the switch.
        if (event.getData() != null && mRequest != null
                && !TextUtils.equals(event.getData().getMeetingID(), mRequest.getMeetingID())) {
            return;
        }
        switch (event.getEventType()) {
            case 13:
                setupRequestProcessingAnimation();
                break;
            case 14:
                if (event.getData() != null) {
                    ResponseException exception = event.getData().getResponseException();
                    handleRequestError(exception);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFlockActionBar();
        setFlockActionBarTitle(R.string.decline_meeting);
        setHasOptionsMenu(true);
        // The guard avoids a second registration if onCreate runs again on the same instance,
        // which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.meeting_decline, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        setFlockActionBarTitle(R.string.decline_meeting);
        Bundle arguments = getArguments();
        // The event configuration supplies the time zone for all three formatted values, so the
        // meeting shows in that zone rather than the device's.
        Admin mEventConfiguration = CloudConfigFileManager.getEventConfig(
                WelreTorApplication.getInstance());
        String targetTimeZone = mEventConfiguration.getTimeZone();
        mRequest = (Meeting) arguments.getSerializable(REQUEST);
        if (mRequest != null) {
            // Views are bound only when a meeting exists; otherwise they stay unbound and the
            // activity is finished.
            ButterKnife.bind(this, view);
            // The time label is filled only when an end time exists; short_date_format receives
            // the day, the start time and the end time, in that order.
            if (mRequest.getEndTime() != null) {
                String humanReadableMeetingTime = view.getContext().getString(
                        R.string.short_date_format,
                        DateUtils.getDateString(
                                DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT,
                                mRequest.getDay(),
                                targetTimeZone),
                        DateUtils.getDateString(
                                DateUtils.DATE_FORMAT.TIME_FORMAT,
                                mRequest.getTime(),
                                targetTimeZone),
                        DateUtils.getDateString(
                                DateUtils.DATE_FORMAT.TIME_FORMAT,
                                mRequest.getEndTime(),
                                targetTimeZone));
                mMeetingtime.setText(humanReadableMeetingTime);
            }
            // Tints the spinner white; MULTIPLY keeps the drawable's own transparency.
            mProgressBar.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
            // Starts disabled because the reason field starts empty; the text watcher enables it
            // later.
            disableMeetingDeclineButton();
            setupEditTextWatcherForReason();
            mDeclineMeetingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackMetricForDeclineButton();
                    declineMeeting();
                }
            });
          }else {
            Toast.makeText(getContext(), getString(R.string.meeting_missing_error), Toast
                    .LENGTH_SHORT).show();
            getActivity().finish();
          }
    }

    @Override
    public void onDestroy() {
        // Unregistering here rather than when the view goes means events can still arrive after
        // the view is destroyed, and handleRequestError null-checks mProgressBar for that case.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or other fragments, so only Done can
        // appear, and only after a decline.
        menu.clear();
        if (mMeetingDeclined) {
            inflater.inflate(R.menu.done_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops only this fragment while no request is running and the title is not the
                // declined status; a null action bar counts as not declined. Otherwise it finishes
                // MeetingDetailsFragmentActivity, or pops the top two back-stack entries of a
                // TabFragmentActivity that holds more than two. If no branch applies, nothing
                // happens, but the item is still reported as handled.
                if (!mMeetingDeclineRequestInProgress && (getFlockActionBar() == null ||
                        !getFlockActionBar().getTitle().equals(
                                getString(R.string.declined_meeting_status)))) {
                    fragmentManager.popBackStack();
                } else if (getActivity() instanceof MeetingDetailsFragmentActivity) {
                    getActivity().finish();
                } else if (getActivity() instanceof TabFragmentActivity && fragmentManager
                        .getBackStackEntryCount() > 2) {
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack();
                }
                break;
            case R.id.done:
                // Done appears only after a decline, so it always uses the exit path and never the
                // single pop.
                if (getActivity() instanceof MeetingDetailsFragmentActivity) {
                    getActivity().finish();
                } else if (getActivity() instanceof TabFragmentActivity && fragmentManager
                        .getBackStackEntryCount() > 2) {
                    fragmentManager.popBackStack();
                    fragmentManager.popBackStack();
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
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // Mirrors the Up handling but checks the flag instead of the title; it returns true in
        // every case, so the key press is consumed even when no branch runs.
        if (!mMeetingDeclineRequestInProgress && !mMeetingDeclined) {
            fragmentManager.popBackStack();
        } else if (getActivity() instanceof MeetingDetailsFragmentActivity) {
            getActivity().finish();
        } else if (getActivity() instanceof TabFragmentActivity && fragmentManager
                .getBackStackEntryCount() > 2) {
            fragmentManager.popBackStack();
            fragmentManager.popBackStack();
        }
        return true;
    }

    private void declineMeeting() {
        // The busy state and the disabled button are applied before the network check, so a second
        // tap cannot queue another job.
        setFlockActionBarTitle(R.string.declining_meeting);
        mMeetingButtonTitle.setText(R.string.declining_meeting);
        mProgressBar.setVisibility(View.VISIBLE);
        mDeclineMeetingButton.getBackground().setColorFilter(
                getContext().getResources().getColor(R.color.grey_color), PorterDuff
                        .Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(false);
        if (Utils.isNetworkConnected(getActivity())) {
            mMeetingDeclineRequestInProgress = true;
            // This call only queues the job; the result arrives later through onEvent.
            ApiJobManager.getInstance(getActivity()).addJobInBackground(new RespondMeetingJob(mRequest.getMeetingID(),
                    false, null, false, false));
        } else {
            mProgressBar.setVisibility(View.GONE);
            // Offline goes to the same generic sync error, with value 2, that handleRequestError
            // uses. The in-progress flag stays false and the button stays disabled.
            nextFragment(RequestErrorFragment.createInstance(
                    getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message),
                    mRequest, 2), true);
        }
    }

    private void setupRequestProcessingAnimation() {
        // The flag is set before the visibility check, so the menu and Back behave as declined
        // even when the views are not updated.
        mMeetingDeclined = true;
        mProgressBar.setVisibility(View.GONE);
        // Views change only while the fragment is in a valid state and visible; otherwise only the
        // flag and the meeting's status are updated.
        if (UIUtils.isFragmentInValidState(this) && isVisible()) {
            setFlockActionBarTitle(R.string.declined_meeting_status);
            getActivity().invalidateOptionsMenu();
            mDeclineMeetingButton.setVisibility(View.GONE);
            mDeclineReasonView.setVisibility(View.GONE);
            mDeclineTitle.setText(R.string.meeting_declined_title);
            mDeclineSubtitle.setText(R.string.meeting_declined_subtitle);
        }
        if (mRequest != null) {
            // Records invite status 2 on the Meeting object that this fragment holds.
            mRequest.setInviteStatusID(2);
        }
    }

    private void handleRequestError(ResponseException exception) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // Error code 10005 selects the cancelled-meeting path: title, invite status 3 and error
        // value 4. Any other code, or a null exception, gets the generic sync error with 2, the
        // same as offline.
        if (exception != null && exception.getErrorCode() == 10005) {
            if (UIUtils.isFragmentInValidState(this) && isVisible()) {
                setFlockActionBarTitle(R.string.meeting_canceled_title);
                getActivity().supportInvalidateOptionsMenu();
            }
            if (mRequest != null) {
                mRequest.setInviteStatusID(3);
            }
            nextFragment(RequestErrorFragment.createInstance(
                    getString(R.string.meeting_canceled_title),
                    getString(R.string.error_meeting_canceled_message),
                    mRequest, 4), true);
        } else {
            nextFragment(RequestErrorFragment.createInstance(
                    getString(R.string.trouble_syncing_title),
                    getString(R.string.trouble_syncing_message),
                    mRequest, 2), true);
        }
    }

    private void setupEditTextWatcherForReason() {
        this.mReasonText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isNotBlank treats whitespace-only text as empty: "  " keeps the button disabled,
                // while " a" enables it.
                if (StringUtils.isNotBlank(s)) {
                    MeetingDeclineFragment.this.enableMeetingDeclineButton();
                } else {
                    MeetingDeclineFragment.this.disableMeetingDeclineButton();
                }
                // The metric fires on the first change of any kind, including one that leaves the
                // field blank.
                if (!mIsReasonTypingTracked) {
                    trackMetricForDeclineReason();
                    mIsReasonTypingTracked = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void enableMeetingDeclineButton() {
        // SRC_ATOP recolours the background with the primary colour and keeps its shape; the
        // disabled state uses the grey colour the same way.
        mDeclineMeetingButton.getBackground().setColorFilter(
                UIUtils.getPrimaryColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(true);
    }

    private void disableMeetingDeclineButton() {
        mDeclineMeetingButton.getBackground().setColorFilter(
                getContext().getResources().getColor(R.color.grey_color), PorterDuff
                        .Mode.SRC_ATOP);
        mDeclineMeetingButton.setEnabled(false);
    }

    private void trackMetricForDeclineReason() {
        // mRequest is non-null here, because the listeners that call this are installed only when
        // a meeting was found.
        MetricBuilder.create("action", "meetingChangeResponseTextField")
                .addMetadata("View", "meetingChangeResponse")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }

    private void trackMetricForDeclineButton() {
        MetricBuilder.create("action", "meetingDeclineButton")
                .addMetadata("View", "meetingChangeResponse")
                .addMetadata("MeetingId", mRequest.getMeetingID())
                .track();
    }
}
