/*
 * Hosts a SurveyCardView that lists the surveys attached to one item id, which arrives through the
 * fragment arguments. Once the activity is created, and only if the id is non-blank, a cursor
 * loader queries that item's surveys: lower completion values first, then the most recently
 * started, then by localized name. When the load finishes, each row becomes a Survey tagged with
 * the item id and the card and its container are shown; an empty result hides both. Results are
 * applied on the main looper and only while the fragment is added.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.repacked.StringUtils;

public class SurveyCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private String mItemId;
    private SurveyCardView mSurveyCard;
    private Context mContext;
    private ViewGroup mContainer;
    /**
     * Identifies this fragment's single loader in its LoaderManager.
     */
    private static final int SURVEY_LOADER_ID = 404;
    /**
     * Bound to the main looper so cursor results are applied to views on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The item id is stored under "ARGS", the key onCreate reads back.
     */
    public static SurveyCardFragment createInstance(String itemId) {
        SurveyCardFragment cardFragment = new SurveyCardFragment();

        Bundle b = new Bundle();
        b.putString("ARGS", itemId);
        cardFragment.setArguments(b);
        return cardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because onCreateView and onCreateLoader need a context before the view
        // exists.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getString("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mSurveyCard = new SurveyCardView(mContext);
        // Reuses the container's layout params, so this needs a non-null container.
        mSurveyCard.setLayoutParams(container.getLayoutParams());
        // Kept so the container can be hidden along with the card when the item has no surveys.
        mContainer = container;
        return mSurveyCard;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any earlier loader with this id, so every re-created activity
        // triggers a fresh query; a blank id skips loading and leaves the card empty.
        if (StringUtils.isNotBlank(mItemId))
            getLoaderManager().restartLoader(SURVEY_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(mContext, SurveyTable.buildSurveysForItemIdUri(mItemId),
                UtilCursor.ISurveysQuery.PROJECTION, null, null,
                "survey_reference.complete ASC, survey_reference.started DESC, surveys.name COLLATE LOCALIZED");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // A null cursor or a detached fragment is ignored, so the card keeps its current state.
        if (isAdded() && cursor != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // moveToFirst returns false on an empty cursor, which takes the hide branch.
                    if (cursor.moveToFirst()) {
                        List<Survey> surveys = new ArrayList<Survey>();
                        do {
                            // Each Survey is built from the cursor's current row, and the item id
                            // is then set from the fragment.
                            Survey s = new Survey(cursor);
                            s.setItemId(mItemId);
                            surveys.add(s);
                        } while (cursor.moveToNext());
                        mSurveyCard.setVisibility(View.VISIBLE);
                        mSurveyCard.setSurveys(surveys);
                        if (mContainer != null) {
                            mContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mSurveyCard.setVisibility(View.GONE);
                        if (mContainer != null) {
                            mContainer.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}
