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
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MailUserJob;
import me.welretor.job.RequestMeetingJob;
import me.welretor.model.User;

/**
 * Form for asking someone for a meeting: length, whom (a person, or one of an exhibitor's booth
 * staff), place and a note. The request is sent as a message to the person or the exhibitor.
 */
public class RequestMeetingActivity extends BaseFragmentActivity {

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

    private RequestMeetingMainAdapter mAdapter;
    private AlertDialog mTimeSelectorDialog;
    private CALLING_ACTIVITY mCallingActivity;
    private User mUser;
    private int mMinutes;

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
        intent.putExtra(EXTRA_BOOTH_STAFF, boothStaff == null ? null : new ArrayList<>(boothStaff));
        intent.putExtra(EXTRA_EXHIBITOR_NAME, exhibitorName);
        intent.putExtra(EXTRA_CALLING_ACTIVITY, callingActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        switch (event.getEventType()) {
            case 0:
                mMinutes = event.getData().getMinutes();
                mAdapter.setMeetingText(getResources().getQuantityString(R.plurals.meeting_minutes, mMinutes, mMinutes));
                if (mTimeSelectorDialog != null) {
                    mTimeSelectorDialog.dismiss();
                }
                invalidateOptionsMenu();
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
        menu.findItem(R.id.menu_send).setEnabled(mMinutes > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_send) {
            sendRequest();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUser(User user) {
        mUser = user;
        mAdapter.setUserName(user.getName());
        mAdapter.setTitle(user.getTitle());
        mAdapter.setUser(user);
    }

    private void showTimeSelector() {
        RecyclerView timeList = new RecyclerView(this);
        timeList.setLayoutManager(new LinearLayoutManager(this));
        timeList.setAdapter(new RequestMeetingTimeSelectorAdapter());
        mTimeSelectorDialog = new AlertDialog.Builder(this).setView(timeList).show();
    }

    private void showBoothStaffSelector() {
        @SuppressWarnings("unchecked")
        final List<User> boothStaff = (List<User>) getIntent().getSerializableExtra(EXTRA_BOOTH_STAFF);
        if (boothStaff == null || boothStaff.isEmpty()) {
            return;
        }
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

    private static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * A chosen person gets the request by mail, otherwise the exhibitor gets it as a message.
     */
    private void sendRequest() {
        String body = getString(R.string.meeting_request_body,
                getResources().getQuantityString(R.plurals.meeting_minutes, mMinutes, mMinutes),
                emptyIfNull(mAdapter.getLocation()), emptyIfNull(mAdapter.getDescription()));
        String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
        if (mUser != null) {
            ApiJobManager.getInstance(this).addJobInBackground(new MailUserJob(mUser.getUserId(), body));
        } else {
            ApiJobManager.getInstance(this).addJobInBackground(new RequestMeetingJob(itemId, body));
        }
        MetricBuilder builder = MetricBuilder.create().setMetricType("action").setIdentifier("meetingRequestSendButton")
                .addMetadata("View", mCallingActivity == CALLING_ACTIVITY.EXHIBITOR_PROFILE ? "exhibitor" : "profile")
                .addMetadata("Minutes", mMinutes);
        if (itemId != null) {
            builder.addMetadata("ItemId", itemId);
        }
        if (getIntent().getStringExtra(EXTRA_OFFER_ID) != null) {
            builder.addMetadata("OfferId", getIntent().getStringExtra(EXTRA_OFFER_ID));
        }
        builder.track();
        Toast.makeText(this, R.string.message_sent, Toast.LENGTH_SHORT).show();
        finish();
    }
}
