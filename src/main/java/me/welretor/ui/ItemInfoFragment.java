package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.birbit.android.jobqueue.AsyncAddCallback;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.Item;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.cards.WebCardView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Details of one item ("ARGS"): name, time and place, the session actions, the description, and
 * the rating and survey cards. Items that are not sessions are bookmarked from the toolbar.
 */
public class ItemInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int ITEM_LOADER_ID = 130;

    @Inject
    ApiJobManager mApiJobManager;

    private Context mContext;
    private String mItemId;
    private Item mItem;
    private MenuItem mBookmarkMenuItem;

    private TextView mTitle;
    private TextView mTime;
    private TextView mLocation;
    private WebCardView mDescription;
    private ContextualButtonManager mContextualButtonManager;

    public static ItemInfoFragment createInstance(String itemId) {
        ItemInfoFragment fragment = new ItemInfoFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().appComponent().inject(this);
        mItemId = getArguments().getString("ARGS");
        if (StringUtils.isBlank(mItemId)) {
            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_info_fragment, container, false);
        mTitle = (TextView) view.findViewById(R.id.item_info_title);
        mTime = (TextView) view.findViewById(R.id.item_info_time);
        mLocation = (TextView) view.findViewById(R.id.item_info_location);
        mDescription = (WebCardView) view.findViewById(R.id.item_info_description);
        mDescription.setTitle(getString(R.string.about));
        mContextualButtonManager = new ContextualButtonManager(mContext, (ViewGroup) view.findViewById(R.id.item_info_contextual_buttons));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_info_survey_container, SurveyCardFragment.createInstance(mItemId))
                    .commit();
        }
        getLoaderManager().restartLoader(ITEM_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(mContext, ItemTable.buildItemUri(mItemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!isAdded() || cursor == null || !cursor.moveToFirst()) {
            return;
        }
        mItem = new Item(cursor, false);
        showItem();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.FAVORITES_ENABLED)) {
            inflater.inflate(R.menu.bookmark_menu, menu);
            mBookmarkMenuItem = menu.findItem(R.id.menu_bookmark);
            updateBookmarkIconState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bookmark) {
            mApiJobManager.addJobInBackground(new BookMarkerJob(mItemId), new AsyncAddCallback() {
                @Override
                public void onAdded() {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBookmarkIconState();
                            }
                        });
                    }
                }
            });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getViewTrackerConstant() {
        return "item";
    }

    private void showItem() {
        setFlockActionBarTitle(mItem.getName());
        mTitle.setText(mItem.getName());
        if (mItem.hasItemTimings()) {
            mTime.setVisibility(View.VISIBLE);
            mTime.setText(DateUtils.getPeriod(mItem.getStartDate(), mItem.getEndDate(),
                    CloudConfigFileManager.getEventConfig(mContext).getTimeZone()));
        } else {
            mTime.setVisibility(View.GONE);
        }
        String place = StringUtils.isNotBlank(mItem.getLocation()) ? mItem.getLocation() : mItem.getBoothIdentifier();
        mLocation.setVisibility(StringUtils.isNotBlank(place) ? View.VISIBLE : View.GONE);
        mLocation.setText(place);

        if (StringUtils.isNotBlank(mItem.getDescription())) {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setWebViewData(mItem.getDescription());
        } else {
            mDescription.setVisibility(View.GONE);
        }

        mContextualButtonManager.setup(mItem);
        // Sessions are added to the agenda with their contextual button instead.
        getActivity().invalidateOptionsMenu();

        if (getChildFragmentManager().findFragmentById(R.id.item_info_rating_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_info_rating_container, RatingCardFragment.createInstance(mItemId, mItem.getName(), mItem.getListId()))
                    .commit();
        }
    }

    private void updateBookmarkIconState() {
        if (mBookmarkMenuItem != null) {
            mBookmarkMenuItem.setVisible(mItem != null && !mItem.hasItemTimings());
            mBookmarkMenuItem.setIcon(UserContextCacheImpl.getInstance().isFavorite(mItemId)
                    ? R.drawable.actionbar_bookmarked : R.drawable.actionbar_bookmark);
        }
    }
}
