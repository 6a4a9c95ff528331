/*
 * Builds a meeting request from RequestMeetingEvents on the EventBus: a length picked, the time
 * row tapped, or the person row tapped. When the person or the length changes, the chosen start is
 * cleared and the server is asked again for that person's free times. The first slot becomes
 * mStart and enables the send menu item. Sending posts a Meeting built from the intent's ids and
 * the adapter's fields, logs a metric and closes the screen on success. The launch intent sets the
 * mode: a User gives a person meeting, otherwise the exhibitor extras are used.
 */
package me.welretor.ui.requestmeeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.User;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsLoader;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

/**
 * Form for asking someone for a meeting: length, whom (a person, or one of an exhibitor's booth
 * staff), place and a note. Once the length and the person are known, the server is asked for
 * their free times of that length; the request is made for the first of them.
 */
public class RequestMeetingActivity extends BaseFragmentActivity {

    /**
     * Records which profile opened the form; it only picks the View value of the send metric.
     */
    public enum CALLING_ACTIVITY {
        USER_PROFILE,
        EXHIBITOR_PROFILE
    }

    private static final String EXTRA_USER = "user";
    private static final String EXTRA_OFFER_ID = "offerId";
    private static final String EXTRA_ITEM_ID = "itemId";
    private static final String EXTRA_BOOTH_NAME = "boothName";
    private static final String EXTRA_BOOTH_STAFF = "boothStaff";
    private static final String EXTRA_EXHIBITOR_NAME = "exhibitorName";
    private static final String EXTRA_CALLING_ACTIVITY = "callingActivity";

    /**
     * Holds the form's rows and is read for the exhibitor flag, the place and the note when
     * sending.
     */
    private RequestMeetingMainAdapter mAdapter;
    /**
     * Kept so that picking a length can dismiss the open time picker.
     */
    private AlertDialog mTimeSelectorDialog;
    private CALLING_ACTIVITY mCallingActivity;
    private User mUser;
    /**
     * 0 means no length has been picked yet; requestAvailability does nothing until it is set.
     */
    private int mMinutes;
    /**
     * The first free slot for the current person and length, or null; the send item is enabled
     * only while it is set.
     */
    private Date mStart;

    /**
     * A meeting with a person.
     */
    public static Intent createRequestMeetingActivityIntent(Context context, User user, CALLING_ACTIVITY callingActivity) {
        Intent intent = new Intent(context, RequestMeetingActivity.class);
        intent.putExtra(EXTRA_USER, user);
        intent.putExtra(EXTRA_CALLING_ACTIVITY, callingActivity);
        return intent;
    }

    /**
     * A meeting with an exhibitor, optionally about one of its offers; the booth staff, when given,
     * can be picked as the person to meet.
     */
    public static Intent createRequestMeetingActivityIntent(Context context, String offerId, String itemId, String boothName,
                                                            List<User> boothStaff, String exhibitorName,
                                                            CALLING_ACTIVITY callingActivity) {
        Intent intent = new Intent(context, RequestMeetingActivity.class);
        intent.putExtra(EXTRA_OFFER_ID, offerId);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_BOOTH_NAME, boothName);
        // Copied into an ArrayList so the extra is stored as a Serializable; a null staff list
        // stays null.
        intent.putExtra(EXTRA_BOOTH_STAFF, boothStaff == null ? null : new ArrayList<>(boothStaff));
        intent.putExtra(EXTRA_EXHIBITOR_NAME, exhibitorName);
        intent.putExtra(EXTRA_CALLING_ACTIVITY, callingActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole life of the activity and unregistered in onDestroy, so posted
        // events reach onEventMainThread only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.request_meeting_activity;
    }

    @Override
    protected void onLayoutInflated() {
        setFlockActionBarTitle(getString(R.string.request_meeting));
        showBackArrow();
        mCallingActivity = (CALLING_ACTIVITY) getIntent().getSerializableExtra(EXTRA_CALLING_ACTIVITY);
        mAdapter = new RequestMeetingMainAdapter();
        mUser = (User) getIntent().getSerializableExtra(EXTRA_USER);
        // With a person, setUser fills the rows and tries the availability request, which waits
        // for a length. In exhibitor mode there is no person yet, so nothing can be asked until
        // one of the booth staff is picked. The booth name fills both the title and the place.
        if (mUser != null) {
            setUser(mUser);
        } else {
            mAdapter.setExhibitor(true);
            mAdapter.setUserName(getIntent().getStringExtra(EXTRA_EXHIBITOR_NAME));
            mAdapter.setTitle(getIntent().getStringExtra(EXTRA_BOOTH_NAME));
            mAdapter.setLocation(getIntent().getStringExtra(EXTRA_BOOTH_NAME));
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.request_meeting_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * 3: the time row was tapped, 4: the person row was tapped, 0: a length was picked.
     */
    public void onEventMainThread(RequestMeetingEvent<RequestMeetingRow> event) {
        // For case 0 with 30 minutes, the row shows the plural text for 30, the picker closes, and
        // availability is asked for 30 minutes.
        switch (event.getEventType()) {
            case 0:
                mMinutes = event.getData().getMinutes();
                mAdapter.setMeetingText(getResources().getQuantityString(R.plurals.meeting_minutes, mMinutes, mMinutes));
                if (mTimeSelectorDialog != null) {
                    mTimeSelectorDialog.dismiss();
                }
                requestAvailability();
                break;
            case 3:
                showTimeSelector();
                break;
            case 4:
                showBoothStaffSelector();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.compose_menu, menu);
        // invalidateOptionsMenu calls this again, so the send item follows mStart and stays
        // disabled while no slot is known.
        menu.findItem(R.id.menu_send).setEnabled(mStart != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow closes the form without sending.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_send) {
            sendRequest();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used both for the intent's person and for a picked staff member; changing the person asks
     * for availability again at the current length.
     */
    private void setUser(User user) {
        mUser = user;
        mAdapter.setUserName(user.getName());
        mAdapter.setTitle(user.getTitle());
        mAdapter.setUser(user);
        requestAvailability();
    }

    /**
     * Asks for the person's free times of the picked length, and shows the first of them in the
     * time row; until then nothing can be sent.
     */
    private void requestAvailability() {
        // Clearing first disables sending while the new answer is pending, so a slot for an
        // earlier person or length can't be sent.
        mStart = null;
        invalidateOptionsMenu();
        if (mUser == null || mMinutes == 0) {
            return;
        }
        // Captured so the reply can be checked against any choices made after the request was
        // sent.
        final User user = mUser;
        final int minutes = mMinutes;
        ServerApi.getMeetingAvailability(user.getUserId(), minutes, new NetworkRequestCallBack<MeetingRequestResponse>() {
            @Override
            protected void handleResponse(ApiResponse<MeetingRequestResponse> response) {
                MeetingRequestResponse availability = response.getValue();
                // Stale replies are dropped. For example, pick 30 minutes, then 60 before the
                // first reply returns: the 30-minute reply fails minutes != mMinutes. An empty or
                // missing list of slots also leaves mStart null and sending disabled.
                if (user != mUser || minutes != mMinutes || availability == null || availability.getAvailability() == null
                        || availability.getAvailability().isEmpty()) {
                    return;
                }
                mStart = availability.getAvailability().get(0).getStartTime();
                Calendar end = Calendar.getInstance();
                end.setTime(mStart);
                // The end is the start plus the length; a 10:00 start with 45 minutes gives 10:45.
                // Both are formatted in the event's time zone from the cloud config.
                end.add(Calendar.MINUTE, minutes);
                String timeZone = CloudConfigFileManager.getEventConfig(RequestMeetingActivity.this).getTimeZone();
                mAdapter.setMeetingText(getString(R.string.short_date_format,
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT, mStart, timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mStart, timeZone),
                        DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, end.getTime(), timeZone)));
                invalidateOptionsMenu();
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                showError();
            }
        });
    }

    private void showError() {
        Toast.makeText(this, R.string.trouble_syncing_message, Toast.LENGTH_SHORT).show();
    }

    private void showTimeSelector() {
        // A new dialog is built on each tap; the reference is overwritten, so only the newest
        // dialog is dismissed when a length is picked.
        RecyclerView timeList = new RecyclerView(this);
        timeList.setLayoutManager(new LinearLayoutManager(this));
        timeList.setAdapter(new RequestMeetingTimeSelectorAdapter());
        mTimeSelectorDialog = new AlertDialog.Builder(this).setView(timeList).show();
    }

    private void showBoothStaffSelector() {
        @SuppressWarnings("unchecked")
        List<User> staff = (List<User>) getIntent().getSerializableExtra(EXTRA_BOOTH_STAFF);
        // An offer's form is opened without the staff: they are the offer's exhibitor's.
        final List<User> boothStaff = staff == null && getIntent().getStringExtra(EXTRA_ITEM_ID) != null
                ? ExhibitorDetailsLoader.loadBoothStaff(this, getIntent().getStringExtra(EXTRA_ITEM_ID)) : staff;
        // With no staff there is no dialog, and the tap does nothing.
        if (boothStaff == null || boothStaff.isEmpty()) {
            return;
        }
        // Names are in list order, so the dialog's which index picks the matching user.
        String[] names = new String[boothStaff.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = boothStaff.get(i).getName();
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_booth_staff)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setUser(boothStaff.get(which));
                    }
                })
                .show();
    }

    /**
     * Requests the meeting at the free time shown, with the place and the note, and for an
     * exhibitor its item and the offer.
     */
    private void sendRequest() {
        // Both ids are null for a person meeting opened with a User.
        final String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        final String offerId = getIntent().getStringExtra(EXTRA_OFFER_ID);
        // mStart is non-null here because the send item is enabled only once a slot is known.
        Meeting meeting = new Meeting(mUser, mAdapter.isExhibitor(), itemId, offerId, mStart, mMinutes,
                mAdapter.getLocation(), mAdapter.getDescription());
        ServerApi.createMeeting(meeting, new NetworkRequestCallBack<CreateMeetingResponse>() {
            @Override
            protected void handleResponse(ApiResponse<CreateMeetingResponse> response) {
                // The metric is logged only after the server accepts the request.
                MetricBuilder builder = MetricBuilder.create().setMetricType("action").setIdentifier("meetingRequestSendButton")
                        .addMetadata("View", mCallingActivity == CALLING_ACTIVITY.EXHIBITOR_PROFILE ? "exhibitor" : "profile")
                        .addMetadata("Minutes", mMinutes);
                if (itemId != null) {
                    builder.addMetadata("ItemId", itemId);
                }
                if (offerId != null) {
                    builder.addMetadata("OfferId", offerId);
                }
                builder.track();
                Toast.makeText(RequestMeetingActivity.this, R.string.request_sent, Toast.LENGTH_SHORT).show();
                // The form closes only on success; on a server error it stays open with its fields
                // for another try.
                finish();
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                showError();
            }
        });
    }
}
