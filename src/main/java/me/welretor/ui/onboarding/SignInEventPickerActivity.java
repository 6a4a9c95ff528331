/*
 * Shows the signed-in user the events their account can open, fetched from the server on every
 * resume and split into an upcoming section and a past section, then hands the tapped event to
 * ConfigDownloadActivity. When that screen returns RESULT_OK, finishSignIn closes the picker with
 * RESULT_OK. Back and Up close it with RESULT_CANCELED; unless the picker was opened from the main
 * activity, that also clears the user and event and restarts the onboarding flow. When not opened
 * from the main activity, a lone returned event is opened automatically, once per activity
 * instance. Most user actions also record analytics metrics through MetricBuilder.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.reactsdk.DDGlobalReactInstanceManager;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.PicassoHelper;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Works with the nested EventListAdapter, whose row clicks call back into trackEventPicked,
 * trackEventPickerSuccessMetric and selectEvent.
 */
public class SignInEventPickerActivity extends BaseLiteActivity {

    public static final String EVENT_PICKER_DIALOG_TAG = "event_picker";

    @BindView(R.id.signin_signed_in_as)
    TextView mSignedInAsTextView;
    @BindView(R.id.signin_event_list)
    ListView mEventsList;
    @BindView(R.id.signin_add_event_layout)
    LinearLayout mAddEventLayout;
    @BindView(R.id.signin_add_event_button)
    ColoredButton mAddEventButton;

    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String EXTRA_MESSAGE = "message";
    public static final String FROM_MAIN_ACTIVITY_KEY = "frommainactivity";
    /**
     * Counts event rows only, never header or spacer rows, so it equals the size of the fetched
     * list; trackEventPicked reports it as Count.
     */
    private int mTotalRows;
    private boolean mFromMainActivity = false;
    private boolean mInitialLogin = false;
    /**
     * getEvents runs on every onResume, including after a cancelled config download, so this flag
     * keeps the single-event shortcut from reopening the same event each time the picker resumes.
     */
    private boolean mSingleEventAutoSelected = false;

    /**
     * Request code for the config download screen; onActivityResult matches on it.
     */
    private static final int CONFIG_DOWNLOAD_ACTIVITY = 4;


    /**
     * Read once in onCreate; getEventView compares each row's id with this event's id to show the
     * current-event indicator.
     */
    private Admin mCurrentlySelectedEvent;
    private MetricSessionHandler mMetricSessionHandler;
    protected OnboardingState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // Extras are absent when the picker is started without them, so the flag then stays false,
        // which means the sign-in path.
        if(intent.getExtras() != null) {
            mFromMainActivity = intent.getExtras().getBoolean(FROM_MAIN_ACTIVITY_KEY, false);
        }

        state = new OnboardingState(this);
        mMetricSessionHandler = MetricSessionHandler.getInstance(this);

        setContentView(R.layout.signin_event_picker);

        ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        BeaconService.stop(this);

        final ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setTitle(R.string.select_event);
            // On the sign-in path the Up arrow is shown, and pressing it goes through finishSignIn
            // with RESULT_CANCELED, the same as Back.
            ab.setDisplayHomeAsUpEnabled(!mFromMainActivity);
            ab.setHomeButtonEnabled(!mFromMainActivity);
        }

        final String userName = StateManager.getUsername(this);
        // This button sits in the empty-state layout that getEvents shows when no events come
        // back.
        mAddEventButton.setData(getString(R.string.add_event), getResources().getColor(R.color.material_color_primary), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAddEventButton("addevent");
                launchAddEventScreen();
            }
        });

        if (StateManager.isGuestMode(this)) {
            mSignedInAsTextView.setText(getString(R.string.signed_in_as_a_guest));
        } else {
            mSignedInAsTextView.setText(getString(R.string.signed_in_as, userName));
        }

        mCurrentlySelectedEvent = EventConfigManager.getInstance(this).getEventConfig();

        // Queues a "CANCEL" job for AgendaAlarmService, using the application context rather than
        // the activity.
        final Intent cancelAlarmService = AgendaAlarmService.createIntent(getApplicationContext(), "CANCEL");
        AgendaAlarmService.enqueueWork(getApplicationContext(), cancelAlarmService);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The session handler is told only when the whole app goes to the background, not when
        // another of its screens, such as the config download, covers this one.
        if (Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        // Logout appears only once the user context cache is initialized, and the add item only
        // when an add-event URL is configured.
        if(UserContextCacheImpl.getInstance().isInitialized())
        inflater.inflate(R.menu.logout_menu, menu);
        if(hasAddEventOption()) {
            inflater.inflate(R.menu.add_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            finishSignIn(RESULT_CANCELED);
        } else if (item.getItemId() == R.id.menu_logout) {
            trackLogoutAction();
            logout();
        } else if(item.getItemId() == R.id.menu_add) {
            trackAddEventButton("plus");
            launchAddEventScreen();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Only a successful config download finishes the picker; any other result leaves it open,
        // and onResume fetches the list again.
        if(resultCode == RESULT_OK) {
            switch(requestCode) {
                case CONFIG_DOWNLOAD_ACTIVITY:
                    finishSignIn(RESULT_OK);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishSignIn(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(getApplicationContext());
        // Read before getEvents so that trackView, which runs when the fetch returns, reports the
        // current value.
        mInitialLogin = loginFlowMetricsTracker.getInitialLogin();

        // Runs on every resume, so the list refreshes after returning from the add-event or config
        // download screens.
        getEvents();

        mMetricSessionHandler.onAppReturnedToForeground();

    }


    /**
     * From the main activity this only sets the transition and finishes. On the sign-in path, a
     * cancel clears the stored user and event, and both outcomes start the onboarding flow.
     * setResult comes before finish so the caller receives the code.
     */
    protected void finishSignIn(int result) {
        if(mFromMainActivity) {
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        } else {
            if(result == RESULT_CANCELED) {
                state.clearUserAndEvent(false);
            }
            Intent newIntent = OnboardingFlowActivity.createIntent(this);
            startActivity(newIntent);
        }
        setResult(result);
        finish();
    }

    private void trackLogoutAction() {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("logoutButton")
                .addMetadata("View", "eventPicker");
        // InitialLogin metadata is added only on the sign-in path, the same rule used by trackView
        // and trackEventPicked.
        if (!mFromMainActivity) {
            metricBuilder.addMetadata("InitialLogin", mInitialLogin);
        }
        metricBuilder.track();
    }

    protected void logout(){
        new LogoutAlertDialog(this).show();
    }

    private void getEvents() {
        // The callback shows a progress dialog with the fetching message while the request runs.
        ServerApi.listApplicationsV2(new NetworkRequestProgressDialogCallback<List<Admin>>(this, R.string.fetching_events_) {
            @Override
            public void onResult(ApiResponse<List<Admin>> res) {
                    List<Admin> value = res.getValue();
                    // A null value leaves the list, the layouts and the view metric untouched.
                    if(value != null) {
                        // Sorting before the split keeps both sections in the sorted order,
                        // because the loop appends in sequence.
                        Admin.sortEventsByStartDate(value);
                        List<Admin> upcomingEvents = new ArrayList<>();
                        List<Admin> pastEvents = new ArrayList<>();

                        for(Admin event : value) {
                            Date endTime = event.getEndDate();

                            // An event stays upcoming for one day past its end time: one ending at
                            // time T on day D is listed under upcoming until T on day D+1. Events
                            // with no end date are always upcoming.
                            if (endTime != null) {
                                //Tack on a day
                                Calendar c = Calendar.getInstance();
                                c.setTime(endTime);
                                c.add(Calendar.DATE, 1);
                                endTime = c.getTime();
                            }

                            if (endTime == null || !DateUtils.isInPast(endTime)) {
                                upcomingEvents.add(event);
                            } else {
                                pastEvents.add(event);
                            }
                        }

                        EventListAdapter adapter = new EventListAdapter(SignInEventPickerActivity.this, upcomingEvents, pastEvents);
                        // Upcoming plus past always equals value.size(), since every event lands
                        // in exactly one list.
                        mTotalRows = upcomingEvents.size() + pastEvents.size();
                        mEventsList.setAdapter(adapter);
                        // The list is shown by default; the empty-state branch below may swap it
                        // for the add-event layout.
                        mEventsList.setVisibility(View.VISIBLE);
                        mAddEventLayout.setVisibility(View.GONE);

                        // An empty result shows the add-event layout only when adding is
                        // configured; otherwise the empty list stays visible. Exactly one event on
                        // the sign-in path opens it directly, for example after a first login to a
                        // one-event account.
                        if (value.isEmpty() && hasAddEventOption()) {
                            mEventsList.setVisibility(View.GONE);
                            mAddEventLayout.setVisibility(View.VISIBLE);
                        } else if(value.size() == 1 && !mFromMainActivity && !mSingleEventAutoSelected) {
                            mSingleEventAutoSelected = true;
                            selectEvent(value.get(0));
                        }
                        // The view is tagged "empty" only when the server returned no events.
                        trackView(value.isEmpty());
                    }
            }

            // Failures leave the list and layouts as they were.
            @Override
            public void onError(ResponseException e) {
            }
        });
    }

    /**
     * Releases the global React instance before starting the config download screen for the chosen
     * event.
     */
    private void selectEvent(Admin event) {
        DDGlobalReactInstanceManager.release();
        startConfigActivity(event);
    }

    private void startConfigActivity(Admin event) {
        Intent intent = new Intent(this, ConfigDownloadActivity.class);
        intent.putExtra("event", event);
        // The outcome arrives in onActivityResult under CONFIG_DOWNLOAD_ACTIVITY.
        startActivityForResult(intent, CONFIG_DOWNLOAD_ACTIVITY);
    }

    private boolean hasAddEventOption() {
        // True only when the configured URL string is non-null, non-empty and not just whitespace;
        // the same check gates both the menu item and the empty-state layout.
        return StringUtils.isNoneBlank(getString(R.string.add_event_flow_url));
    }

    private void launchAddEventScreen(){
        // Started without a result; any new event appears when onResume fetches the list again.
        Intent intent = WebOAuthActivity.createIntent(this, 4);
        startActivity(intent);
    }

    private void trackView(boolean isEmpty){
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("eventPicker")
                .addMetadata("Type", isEmpty ? "empty" : null);
        if (!mFromMainActivity) {
            metricBuilder.addMetadata("InitialLogin", mInitialLogin);
        }
        metricBuilder.track();
    }

    private void trackAddEventButton(String type){
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("addEventButton")
                .addMetadata("Type", type)
                .track();
    }

    /**
     * The index is the adapter position, which counts header rows, so the first upcoming event
     * reports index 1. Past or upcoming is judged from the raw end date without the extra day, so
     * an event that ended a few hours ago is listed as upcoming but reported here as "past".
     */
    protected void trackEventPicked(int index, Admin event){
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("eventSelectButton")
                .addMetadata("View", "eventPicker")
                .addMetadata("Index", index)
                .addMetadata("Count", mTotalRows);
        String eventtime = "upcoming";
        if(event.getEndDate() != null && DateUtils.isInPast(event.getEndDate())) {
            eventtime = "past";
        }
        if (!mFromMainActivity) {
            metricBuilder.addMetadata("InitialLogin", mInitialLogin);
        }
        metricBuilder.addMetadata("Type", eventtime)
                .track();
    }

    private void trackEventPickerSuccessMetric() {
        // Reads the tracker fresh instead of using mInitialLogin cached in onResume.
        boolean thisInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin();
        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("eventPickerLoginSuccess")
                .addMetadata("InitialLogin", thisInitialLogin)
                .track();
    }

    /**
     * Holds header strings and Admin events together in mObjects; because the superclass gets no
     * list, the adapter overrides getCount and getView to work from mObjects.
     */
    private class EventListAdapter extends ArrayAdapter<Admin> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_EVENT = 1;

        /**
         * Example layout for two upcoming events and one past event: [current header, A, B, "",
         * prior header, C], which is six rows.
         */
        private List<Object> mObjects;
        private Context mContext;

        public EventListAdapter(Context context, List<Admin> upcomingEvents, List<Admin> pastEvents) {
            super(context, 0);
            mContext = context;
            mObjects = new ArrayList<Object>();

            createEventList(upcomingEvents, pastEvents);
        }

        @Override
        public int getCount() {
            return mObjects.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Because getViewTypeCount returns 2, ListView hands back convertView only from a row
            // of the same type, so the casts in the two builders hold.
            return getItemViewType(position) == VIEW_TYPE_HEADER ? getHeaderView(position, convertView) :
                    getEventView(position, convertView);
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = mObjects.get(position);

            // Any String counts as a header, including the blank spacer added after the upcoming
            // events.
            if(obj instanceof String) {
                return VIEW_TYPE_HEADER;
            }

            return VIEW_TYPE_EVENT;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        private void createEventList(List<Admin> upcomingEvents, List<Admin> pastEvents) {
            if(upcomingEvents != null && !upcomingEvents.isEmpty()) {
                final String current = getContext().getString(R.string.current_events);
                mObjects.add(current);
                mObjects.addAll(upcomingEvents);
                // The blank spacer is added whenever upcoming events exist, even if no past
                // section follows.
                mObjects.add("");
            }

            if(pastEvents != null && !pastEvents.isEmpty()) {
                final String past = getContext().getString(R.string.prior_events);
                mObjects.add(past);
                mObjects.addAll(pastEvents);
            }
        }

        private View getHeaderView(int position, View view) {
            if(view == null) {
                // The header layout's root must be a TextView, because it is cast to one below.
                view = LayoutInflater.from(mContext).inflate(R.layout.signin_event_list_header, null);
            }

            final String headerText = (String)mObjects.get(position);
            ((TextView)view).setText(headerText);

            // Consuming every touch keeps header and spacer rows from reacting like event rows.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Eat the event so the user can't click big headers
                    return true;
                }
            });

            return view;
        }

        private View getEventView(final int position, View view) {
            if(view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.signin_event_listitem, null);
            }
            // The first event after a header gets the top-border background and the rest get
            // middle-bottom. Position 0 is always a header in this list, but the check also covers
            // it.
            if(position != 0 && getItemViewType(position - 1) != VIEW_TYPE_HEADER) {
                view.setBackgroundResource(R.drawable.v3_button_with_border_middle_bottom);
            } else {
                view.setBackgroundResource(R.drawable.v3_button_with_border_top);
            }

            final Admin event = (Admin) mObjects.get(position);

            // Set the selected indicator
            final View selector = view.findViewById(R.id.signin_current_event_indicator_view);
            // INVISIBLE rather than GONE keeps the indicator's space, so the rows stay aligned.
            if(event.getId().equals(mCurrentlySelectedEvent.getId())) {
                selector.setVisibility(View.VISIBLE);
                selector.setBackgroundColor(UIUtils.getPrimaryColor(mContext));
            } else {
                selector.setVisibility(View.INVISIBLE);
            }

            // Set the event name
            final TextView nameView = (TextView) view.findViewById(R.id.signin_event_name);
            nameView.setText(event.getName());

            // Set formatted date string
            final TextView dateView = (TextView) view.findViewById(R.id.signin_event_time);
            // Both dates are needed for the period text; otherwise the text is cleared, so a
            // recycled row does not keep an older event's dates.
            if(event.getStartDate() != null && event.getEndDate() != null) {
                final String dateText = DateUtils.getEventPeriod(event.getStartDate(), event.getEndDate());
                dateView.setText(dateText);
            } else {
                dateView.setText("");
            }

            // Set location text
            final TextView locationView = (TextView) view.findViewById(R.id.signin_event_location);
            // The location line shows the event's description.
            locationView.setText(event.getDescription());

            // Set the icon
            final ImageView imageView = (ImageView) view.findViewById(R.id.signin_event_image);
            // A load error falls back to the default icon; an IllegalArgumentException thrown by
            // the load call is logged and leaves the image empty.
            try{
                PicassoHelper.with(getApplicationContext()).load(event.getIcon()).error(R.drawable.icon).fit().centerInside().into(imageView);
            } catch (IllegalArgumentException e){
                DDLog.e("Image URL is null", e);
                imageView.setImageDrawable(null);
            }
            // The listener is set again on every bind, so a recycled row opens its current event
            // and reports its current position. The metrics are recorded before selectEvent starts
            // the next screen.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackEventPicked(position, event);
                    trackEventPickerSuccessMetric();
                    selectEvent(event);
                }
            });

            return view;
        }
    }
}
