/*
 * Loads one item and the rows tied to it through four cursor loaders, and fills each card as its
 * result arrives. The item, speakers and files loaders start together once the activity exists.
 * The micro-session loader starts only after the item has loaded and proved to be a session,
 * because its query needs the item's list id. The loaded item in mItem is state shared by the
 * menu, the note and the session card, so code that reads it runs after the item loader returns.
 * Each child card fragment is added only while its container is empty, so a repeated load does not
 * stack copies.
 */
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

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.User;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.cards.AgendaCardFragment;
import me.welretor.ui.cards.CollapsableAgendaCardView;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.SessionSpeakerCard;
import me.welretor.ui.cards.SurveyCardFragment;
import me.welretor.ui.cards.WebCardFragment;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Details of one item ("ARGS"). A session shows in its session card (name, time, place, the
 * session it belongs to, its bookmark and description), with the session actions, its
 * micro-sessions and the user's note on it; other items show name and place and their
 * description card, and are bookmarked from the toolbar. Speakers, files and links, and the
 * rating and survey cards follow.
 */
public class ItemInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onCreateLoader and onLoadFinished tell the queries apart by these ids. Any id that matches
     * none of the three named ones, including ITEM_LOADER_ID, gets the item query.
     */
    private static final int ITEM_LOADER_ID = 130;
    private static final int SPEAKERS_LOADER_ID = 131;
    private static final int FILES_LOADER_ID = 132;
    private static final int MICRO_SESSIONS_LOADER_ID = 133;

    /**
     * This is set only by the inject call in onCreate, and the bookmark job is queued through it.
     */
    @Inject
    ApiJobManager mApiJobManager;

    /**
     * Saved in onAttach and used for loaders, toasts and content queries, including in onCreate
     * before any view exists.
     */
    private Context mContext;
    private String mItemId;
    /**
     * Null until the item loader returns a row. onResume and updateBookmarkIconState check for
     * null before reading it.
     */
    private Item mItem;
    /**
     * Stays null when favorites are turned off in cloud config, because the bookmark menu is then
     * never inflated.
     */
    private MenuItem mBookmarkMenuItem;

    private TextView mTitle;
    private TextView mTime;
    private TextView mLocation;
    private CollapsableAgendaCardView mSessionCard;
    private SessionSpeakerCard mSpeakers;
    private FilesAndLinksCard mFiles;
    private NoteCard mNoteCard;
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
        // Injection has to happen before anything uses mApiJobManager.
        WelreTorApplication.getInstance().appComponent().inject(this);
        mItemId = getArguments().getString("ARGS");
        // A blank id leaves nothing to load, so the user is told and the hosting activity is
        // finished.
        if (StringUtils.isBlank(mItemId)) {
            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // The options menu is requested here so that onCreateOptionsMenu can add the bookmark
        // action.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_info_fragment, container, false);
        mTitle = (TextView) view.findViewById(R.id.item_info_title);
        mTime = (TextView) view.findViewById(R.id.item_info_time);
        mLocation = (TextView) view.findViewById(R.id.item_info_location);
        mSessionCard = (CollapsableAgendaCardView) view.findViewById(R.id.item_info_session_card);
        mSpeakers = (SessionSpeakerCard) view.findViewById(R.id.item_info_speakers);
        mFiles = (FilesAndLinksCard) view.findViewById(R.id.item_info_files);
        mNoteCard = (NoteCard) view.findViewById(R.id.item_info_note);
        // The manager is given the button container now, and fills it once setup receives the
        // loaded item.
        mContextualButtonManager = new ContextualButtonManager(mContext, (ViewGroup) view.findViewById(R.id.item_info_contextual_buttons));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The survey card is added only on first creation. After a restore, the child fragment
        // manager brings back the one already there.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_info_survey_container, SurveyCardFragment.createInstance(mItemId))
                    .commit();
        }
        // restartLoader drops any earlier loader with the same id and queries again, rather than
        // reusing an old cursor.
        getLoaderManager().restartLoader(ITEM_LOADER_ID, null, this);
        getLoaderManager().restartLoader(SPEAKERS_LOADER_ID, null, this);
        getLoaderManager().restartLoader(FILES_LOADER_ID, null, this);
    }

    /**
     * The note is read again on return, as it is written in its own screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Notes exist only for sessions. On the first resume mItem is still null, so showNote,
        // which reads the item's name, is skipped until the item has loaded.
        if (mItem != null && mItem.hasItemTimings()) {
            showNote();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == SPEAKERS_LOADER_ID) {
            return new CursorLoader(mContext, DDProvider.ItemSpeakers.buildSpeakersUri(mItemId), UtilCursor.IUserDetailsQuery.PROJECTION,
                    null, null, null);
        } else if (id == FILES_LOADER_ID) {
            // The item's files are sorted by their display order, so the files card lists them in
            // that order.
            return new CursorLoader(mContext, ItemFileTable.buildByItemFileItemId(mItemId), UtilCursor.IItemFileQuery.PROJECTION,
                    null, null, "item_file_display_order ASC");
        } else if (id == MICRO_SESSIONS_LOADER_ID) {
            // This reads mItem.getListId(), so this loader may only start after mItem is set.
            // showSession is where it is started.
            return new CursorLoader(mContext, ItemTable.buildAgendaUri(mItem.getListId(), null, mItemId), UtilCursor.IAgendaQuery.PROJECTION,
                    null, null, ItemTable.DEFAULT_SORT_AGENDA);
        }
        // This is the default branch, taken for ITEM_LOADER_ID and any other id: it loads the
        // single item row.
        return new CursorLoader(mContext, ItemTable.buildItemUri(mItemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A result that arrives after the fragment has left its activity, or a null cursor, is
        // ignored, since the cards and the child fragment manager cannot be used then.
        if (!isAdded() || cursor == null) {
            return;
        }
        if (loader.getId() == SPEAKERS_LOADER_ID) {
            List<User> speakers = new ArrayList<>();
            // A new cursor starts before its first row, so moveToNext walks every row. An empty
            // result still calls setup with an empty list.
            while (cursor.moveToNext()) {
                speakers.add(User.createUserFromCursor(cursor));
            }
            mSpeakers.setup(speakers, getViewTrackerConstant(), null, mItemId);
        } else if (loader.getId() == FILES_LOADER_ID) {
            List<ItemFile> files = new ArrayList<>();
            while (cursor.moveToNext()) {
                files.add(new ItemFile(cursor));
            }
            mFiles.setup(files, mItemId, getViewTrackerConstant(), mItemId);
        } else if (loader.getId() == MICRO_SESSIONS_LOADER_ID) {
            showMicroSessions(cursor);
        } else if (cursor.moveToFirst()) {
            mItem = new Item(cursor, false);
            showItem();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The bookmark action is added only when cloud config turns on favorites.
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.FAVORITES_ENABLED)) {
            inflater.inflate(R.menu.bookmark_menu, menu);
            mBookmarkMenuItem = menu.findItem(R.id.menu_bookmark);
            // The menu can be built before or after the item loads. showItem calls
            // invalidateOptionsMenu, which runs this method again, so the icon is right in either
            // order.
            updateBookmarkIconState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_bookmark) {
            // Bookmarking runs as a background job. Once the job is queued, the icon is refreshed
            // from the cached favorite state, and that refresh is posted to the UI thread before
            // it touches the menu item.
            mApiJobManager.addJobInBackground(new BookMarkerJob(mItemId), new AsyncAddCallback() {
                @Override
                public void onAdded() {
                    // If the fragment has left its activity, getActivity cannot be used, so the
                    // refresh is skipped.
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
            // Returning true marks the bookmark selection as handled, so it is not passed on.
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
        // An item with timings is treated as a session and shown in the session card instead of
        // the plain title and place views.
        if (mItem.hasItemTimings()) {
            showSession();
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mItem.getName());
            // When the location is blank, the booth identifier is shown instead. For example, an
            // empty location and a booth "A" show "A". If both are blank, the view is hidden.
            String place = StringUtils.isNotBlank(mItem.getLocation()) ? mItem.getLocation() : mItem.getBoothIdentifier();
            mLocation.setVisibility(StringUtils.isNotBlank(place) ? View.VISIBLE : View.GONE);
            mLocation.setText(place);
            // showItem runs again each time the item loader delivers, so the description card is
            // added only once.
            if (getChildFragmentManager().findFragmentById(R.id.item_info_description_container) == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.item_info_description_container, WebCardFragment.createInstance(mItemId))
                        .commit();
            }
        }

        // The contextual buttons are rebuilt from the item each time it loads.
        mContextualButtonManager.setup(mItem);
        // Sessions are added to the agenda with their contextual button instead.
        getActivity().invalidateOptionsMenu();

        // The rating card is added once, with the id, name and list id from the first load. Later
        // changes to the item do not reach it.
        if (getChildFragmentManager().findFragmentById(R.id.item_info_rating_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_info_rating_container, RatingCardFragment.createInstance(mItemId, mItem.getName(), mItem.getListId()))
                    .commit();
        }
    }

    private void showSession() {
        // The session card replaces the plain title, time and location views, so these are hidden.
        mTitle.setVisibility(View.GONE);
        mTime.setVisibility(View.GONE);
        mLocation.setVisibility(View.GONE);
        mSessionCard.setVisibility(View.VISIBLE);
        // The card is given two drawables, one shown before the session is added to the agenda and
        // one after.
        mSessionCard.setBookMarkButtonData(mItem, R.drawable.add_to_agenda, R.drawable.added_to_agenda);
        mSessionCard.setWaitlistStateForItem(mItem);
        mSessionCard.setTitle(mItem.getName());
        // The period is formatted in the time zone from the event's configuration, not the
        // device's.
        mSessionCard.setSubTitle(DateUtils.getPeriod(mItem.getStartDate(), mItem.getEndDate(),
                CloudConfigFileManager.getEventConfig(mContext).getTimeZone()));
        mSessionCard.setLocation(mItem.getLocation());
        mSessionCard.setLocationVisibility(StringUtils.isNotBlank(mItem.getLocation()));
        mSessionCard.setBoothVisibility(StringUtils.isNotBlank(mItem.getBoothIdentifier()));
        // The booth text is set only when there is one. Otherwise the booth view was already
        // hidden on the line above.
        if (StringUtils.isNotBlank(mItem.getBoothIdentifier())) {
            mSessionCard.setBooth(mItem.getBoothIdentifier());
        }
        showParentSession();
        mSessionCard.setWebViewData(mItem.getDescription());
        showNote();
        // The micro-session query starts only now, since mItem and its list id are set at this
        // point.
        getLoaderManager().restartLoader(MICRO_SESSIONS_LOADER_ID, null, this);
    }

    /**
     * A micro-session names the session it belongs to, which the name opens.
     */
    private void showParentSession() {
        final String parentId = mItem.getParentItemId();
        String parentName = null;
        if (StringUtils.isNotBlank(parentId)) {
            // A direct content query reads only the parent's name. The cursor is closed whether or
            // not it returned a row.
            Cursor cursor = mContext.getContentResolver().query(ItemTable.buildItemUri(parentId), new String[]{"items.name"}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    parentName = cursor.getString(0);
                }
                cursor.close();
            }
        }
        // A blank parent id, a null cursor or no matching row all leave parentName null, and the
        // parent line is hidden.
        if (parentName == null) {
            mSessionCard.mLocationParent.setVisibility(View.GONE);
            return;
        }
        mSessionCard.setParent(parentName);
        mSessionCard.setParentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parentId is final so the click listener can capture it and open that item's
                // details.
                startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(parentId, mContext));
            }
        });
    }

    private void showMicroSessions(Cursor cursor) {
        final ArrayList<String> ids = new ArrayList<>();
        // Rewinds to before the first row, so a cursor that is delivered again is still read from
        // its start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Only the ids are collected, because the agenda card is created from a list of ids.
            ids.add(new Item(cursor, true).getId());
        }
        // The agenda card is added only when there are micro-sessions and no agenda card is there
        // yet.
        if (!ids.isEmpty() && getChildFragmentManager().findFragmentById(R.id.item_info_micro_sessions_container) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_info_micro_sessions_container, AgendaCardFragment.createInstance(ids))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The user's note on the session, or an empty one to write.
     */
    private void showNote() {
        // The default is an empty note under this item's id and name, used when no stored note
        // matches.
        SessionNote note = new SessionNote(mItemId, mItem.getName(), "");
        // Every stored note is scanned. If more than one has this id, the last one found is the
        // one used.
        for (SessionNote stored : new SessionNoteDAO().getSessionNotes()) {
            if (mItemId.equals(stored.getSessionID())) {
                note = stored;
            }
        }
        mNoteCard.setVisibility(View.VISIBLE);
        mNoteCard.setup(note);
    }

    private void updateBookmarkIconState() {
        if (mBookmarkMenuItem != null) {
            // The toolbar bookmark is shown only for a loaded item that is not a session, and its
            // icon follows the cached favorite state.
            mBookmarkMenuItem.setVisible(mItem != null && !mItem.hasItemTimings());
            mBookmarkMenuItem.setIcon(UserContextCacheImpl.getInstance().isFavorite(mItemId)
                    ? R.drawable.actionbar_bookmarked : R.drawable.actionbar_bookmark);
        }
    }
}
