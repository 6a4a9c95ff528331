/*
 * Shows the user groups from the group table as a multiple-choice list, lets the user tick up to a
 * configured maximum, and sends the chosen group ids to the server when the continue button is
 * pressed. The ticked groups live in one map keyed by cursor position, which onItemSelection,
 * getViewImpl and setItemSelectedState all read and write, and which is carried across recreation
 * through the saved-instance bundle. Groups that StateManager kept from an earlier save are
 * pre-ticked as their rows are bound. The continue button is shown once the number of ticked
 * groups reaches the maximum and hidden below it. After the save returns, the fragment either
 * finishes the onboarding activity with RESULT_OK or replaces the root container with the
 * follow-on fragment.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.GroupTable;
import me.welretor.model.User;
import me.welretor.model.UserGroup;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

public class PeopleMatchingFragment extends AbstractListView implements UtilCursor.IGroupsQuery {
    private static final int USER_GROUPS_LOADER_ID = 204;
    private static final String IS_ONBOARDING = "isOnboarding";
    private static final String CHECKED_GROUPS_KEY = "checkedGroups";
    /**
     * Read once, when the class loads, from the application's resources; the same value caps the
     * selections, fills the header text and is the threshold for showing the continue button.
     */
    private static final int MAX_CHECKED_ITEMS = WelreTorApplication.getInstance().getResources().getInteger(R.integer.number_of_tags_for_people_matching);
    private Context mContext;

    private ColoredButton mContinueButton;
    /**
     * Destination after a save outside onboarding; setContinueToFragment can replace it, and a
     * null value is swapped for a new CUsersListFragment when the save completes.
     */
    private Fragment mContinueToFragment = new CUsersListFragment();
    /**
     * Keys are cursor positions, already shifted past the list header, so a selection is tied to
     * the row order of the current sort; a HashMap, unlike a SparseArray, can go into the bundle
     * with putSerializable.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, UserGroup> mCheckedGroups = new HashMap<Integer, UserGroup>();

    /**
     * Filled from StateManager in onCreate; entries are compared as strings against the integer
     * group id in column 1 of each bound row.
     */
    private List<String> persistedUserGroupIds = new ArrayList<>();
    /**
     * Pre-ticking runs during binding while this is true; once count reaches MAX_CHECKED_ITEMS it
     * turns false so that rebinding after a user tap does not tick the saved groups again.
     */
    private boolean doOnceFlag = true;
    private int count = 0;

    /**
     * The onboarding flag stored in the arguments is read in onResult to choose between finishing
     * the activity and swapping in the next fragment.
     */
    public static PeopleMatchingFragment createFragment(boolean isOnboarding) {
        Bundle args = new Bundle();
        args.putBoolean(IS_ONBOARDING, isOnboarding);

        PeopleMatchingFragment fragment = new PeopleMatchingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setContinueToFragment(Fragment continueToFragment) {
        mContinueToFragment = continueToFragment;
    }


    @Override
    public int getViewIdToInflate() {
        return R.layout.people_matching_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mContinueButton = (ColoredButton) view.findViewById(R.id.people_matching_continue_button);
        // mContext is set in onCreate, which runs before onCreateView, so it is available here;
        // the click handler sends the ids of the ticked groups in the map's iteration order, which
        // a HashMap does not define.
        mContinueButton.setData(getResources().getString(R.string.continue_text), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<UserGroup> checkedGroups = new ArrayList<>(mCheckedGroups.values());
                List<String> groupIds = new ArrayList<String>();
                for (UserGroup group : checkedGroups) {
                    groupIds.add(group.getId());
                }
                createUserGroup(groupIds);
            }
        });

        return view;
    }


    @Override
    public String getViewTrackerConstant() {
        return "userGroups";
    }

    @Override
    protected boolean isSearch() {
        // Return false so no search related menu item is created
        return false;
    }


    @Override
    public void addHeader(ListView listView) {
        // The header is inflated without a parent and added as not selectable, so it can't be
        // tapped, but it still takes list position 0.
        ViewGroup headerLayout = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.people_matching_listview_header, null);
        TextView header = (TextView) headerLayout.findViewById(R.id.people_matching_header_text);
        // The format string receives MAX_CHECKED_ITEMS, and Html.fromHtml lets the resource carry
        // markup.
        String headerText = String.format(getString(R.string.choose_2_tags), MAX_CHECKED_ITEMS);
        header.setText(Html.fromHtml(headerText));
        listView.addHeaderView(headerLayout, null, false);
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        // When the fragment is recreated, the restored map replaces the empty one created at field
        // initialisation, so earlier ticks survive rotation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(CHECKED_GROUPS_KEY)) {
                mCheckedGroups = (HashMap<Integer, UserGroup>) savedInstanceState.get(CHECKED_GROUPS_KEY);
            }
        }

        // Saved ids are loaded only when StateManager reports that a group was selected before.
        if (StateManager.hasUserSelectedGroup(getActivity())) {
            persistedUserGroupIds.addAll(StateManager.getUserSelectedGroups(mContext));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFlockActionBarTitle(R.string.Network);
        ListView listView = (ListView) getAbsListView();
        listView.setCacheColorHint(Color.TRANSPARENT);
        // Multiple-choice mode is set, but each row's check box is driven from mCheckedGroups in
        // setItemSelectedState.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No action items needed for people matching
    }


    /**
     * The header takes list position 0, so the position is decremented to index the cursor: a tap
     * on list position 3 reads cursor row 2 and uses 2 as the map key. A ticked row is unticked;
     * an unticked row is ticked only while fewer than MAX_CHECKED_ITEMS are ticked, so with a
     * maximum of 2 and two ticked, a third tap leaves the map unchanged.
     */
    @Override
    protected void onItemSelection(AbsListView parent, View view, int position, long id) {
        // Skip the list header
        position--;
        Cursor cursor = (Cursor) getAbstractAdapter().getItem(position);
        UserGroup group = new UserGroup(cursor);

        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("selectGroup")
                .addMetadata("View", "userGroups")
                .addMetadata("Index", position)
                .addMetadata("Count", getAbstractAdapter().getCount() - 1)
                .addMetadata("GroupId", group.getId())
                .addMetadata("ToggledTo", "on");

        if (mCheckedGroups.containsKey(position)) {
            mCheckedGroups.remove(position);
            metricBuilder.addMetadata("ToggledTo", "off");
        } else {
            if (mCheckedGroups.size() < MAX_CHECKED_ITEMS) {
                group.setChecked(true);
                mCheckedGroups.put(position, group);
            }
        }
        metricBuilder.track();
        // Refreshes the tapped row's check box from the map and shows or hides the continue button
        // to match.
        setItemSelectedState(view, position);
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // The CASE expression ranks group_id 0 first, then 1, then every other id, and rows with
        // the same rank are ordered by group_name; the columns come from PROJECTION.
        return new CursorLoader(
                getActivity(),
                GroupTable.NOT_HARDCODED_URI,
                PROJECTION,
                null,
                null,
                "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
    }
    
    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        // Column indices follow the order of PROJECTION: column 1 holds the group id matched
        // against the saved ids, and column 2 holds the tag text.
        int userGroupId = cursor.getInt(1);

        if (persistedUserGroupIds.contains(String.valueOf(userGroupId)) && doOnceFlag) {
            UserGroup userGroup = new UserGroup(cursor);
            userGroup.setChecked(true);
            mCheckedGroups.put(cursor.getPosition(), userGroup);
            count++;

            if (count == MAX_CHECKED_ITEMS) {
                // Settling on the table will highlight selected groups
                // When user clicks groups, it triggers a another page load and stop highlighting the selections
                // flagging it to false will stop re highlighting the same
                doOnceFlag = false;
            }
        }
        // Every bound row, including a recycled view, gets its check state reset from the map, so
        // a reused view never keeps the previous row's tick.
        setItemSelectedState(view, cursor.getPosition());

        String tag = cursor.getString(2);
        TextView tagView = (TextView) view.findViewById(R.id.tag_people_matching_textView);
        tagView.setText(tag);
    }


    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return getActivity().getLayoutInflater().inflate(R.layout.people_matching_list_item, parent, false);
    }

    @Override
    protected void getIntentArgs() {
        // No intent arguments needed
    }

    @Override
    protected int getLoaderIdentifier() {
        // returns a id, to differentiate loaders that might be created using initLoader
        return USER_GROUPS_LOADER_ID;
    }

    @Override
    protected void triggerDataSync() {
        // No data sync needed
    }

    @Override
    protected void goSearch() {
        // Search is not used here
    }

    @Override
    protected int getGroupColumn() {
        return 0;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The whole map is stored with putSerializable, so its UserGroup values must be
        // Serializable for the state to be written.
        outState.putSerializable(CHECKED_GROUPS_KEY, mCheckedGroups);
    }

    private void createUserGroup(List<String> userGroups) {
        // The callback shows a progress dialog titled with the people_matching string while the
        // request runs.
        NetworkRequestProgressDialogCallback<User> callback = new NetworkRequestProgressDialogCallback<User>(mContext, R.string.people_matching, R.string.saving_your_interests) {


            @Override
            public void onResult(ApiResponse<User> apiResponse) {
                User user = apiResponse.getValue();
                // StateManager is updated only when the response carries a user; navigation below
                // happens either way.
                if (user != null) {
                    // Enable user to move to network screen
                    StateManager.setHasUserSelectedGroup(WelreTorApplication.getInstance(), true);
                    StateManager.keepUserSelectedGroups(WelreTorApplication.getInstance(), user.getUserGroups());
                }

                // The response can arrive after the fragment is detached, when getActivity and
                // getArguments are not usable, so all screen changes wait on isAdded.
                if (isAdded()) {
                    if (getArguments().getBoolean(IS_ONBOARDING)) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        if (mContinueToFragment == null) {
                            mContinueToFragment = new CUsersListFragment();
                        }

                        // Fade animations are used for both enter/exit and pop; no back-stack
                        // entry is added, so this screen is replaced rather than stacked.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                                .replace(R.id.root_container, mContinueToFragment, "Main").commit();
                    }
                }
            }

            // On error the list stays as it is and the user can press continue again.
            @Override
            public void onError(ResponseException exp) {
                // Nothing to do on error
            }
        };

        ServerApi.createUserGroup(userGroups, callback);
    }



    /**
     * The visibility checks make each slide animation run only when the button actually changes
     * state, not on every row bind.
     */
    private void toggleDoneButtonState() {
        if (mCheckedGroups.size() >= MAX_CHECKED_ITEMS) {
            if (mContinueButton.getVisibility() != View.VISIBLE) {
                mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom_fast));
                mContinueButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mContinueButton.getVisibility() == View.VISIBLE) {
                mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom_fast));
                mContinueButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called for every bound row and every tap, so the continue button is re-evaluated each time.
     */
    private void setItemSelectedState(View view, int position) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.people_matching_checkBox);
        if (mCheckedGroups.containsKey(position)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        toggleDoneButtonState();
    }

    class ViewHolder {
        protected TextView tag;
        protected CheckBox checkBox;
    }
}
