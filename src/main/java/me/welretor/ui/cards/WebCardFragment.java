/*
 * Shows one item's description inside a WebCardView under a chosen title. createInstance packs the
 * item id and title resource into the arguments. onCreate reads the id, onCreateView builds the
 * view with the title, and onActivityCreated starts a cursor loader only for a non-blank id.
 * onLoadFinished reads the description from the first row and, on the main looper, either loads it
 * into the view or hides the view.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;

import org.apache.commons.lang3.repacked.StringUtils;

public class WebCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Identifies this fragment's single loader within its LoaderManager.
   */
  private static final int ABOUT_LOADER_ID = 101;
  private String mItemId;

  private Handler mHandler = new Handler(Looper.getMainLooper());

  private WebCardView mWeb;
  private Context mContext;

  public static WebCardFragment createInstance(String itemId) {
    return createInstance(itemId, R.string.about);
  }

  public static WebCardFragment createInstance(String itemId, int titleResource) {
    WebCardFragment frag = new WebCardFragment();

    Bundle args = new Bundle();
    // These keys are read back in onCreate and onCreateView.
    args.putString("ARGS", itemId);

    args.putInt("ARGS2", titleResource);
    frag.setArguments(args);

    return frag;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    mContext = context;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mItemId = getArguments().getString("ARGS");
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    mWeb = new WebCardView(mContext);

    // Falls back to the about title when the title argument is absent.
    mWeb.setTitle(getResources().getString(getArguments().getInt("ARGS2", R.string.about)));

    // Copies the container's layout params, so this needs a non-null container.
    mWeb.setLayoutParams(container.getLayoutParams());

    return mWeb;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // With a blank id no query runs and the view keeps its initial visibility.
    if (StringUtils.isNotBlank(mItemId)) {
      // restartLoader drops any earlier loader under this id, so each activity creation queries
      // again.
      getLoaderManager().restartLoader(ABOUT_LOADER_ID, null, this);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    return new CursorLoader(mContext, ItemTable.buildItemUri(mItemId),
        WebItemQuery.PROJECTION, null, null, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
    // Returns with the view untouched when the fragment is detached, the cursor is null or the
    // item has no row.
    if (!isAdded() || cursor == null || !cursor.moveToFirst()) {
      return;
    }

    // Posting defers the update to a later pass on the main looper. The description is read now,
    // since the loader may close the cursor before the post runs.
    final String description = cursor.getString(WebItemQuery.DESCRIPTION);
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // A blank description hides the whole card rather than showing an empty page.
        if (StringUtils.isNotBlank(description)) {
          mWeb.setWebViewData(description);
          mWeb.setVisibility(View.VISIBLE);
        } else {
          mWeb.setVisibility(View.GONE);
        }
      }
    });
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

  }

  private interface WebItemQuery{
    String[] PROJECTION = {"items.description"};

    /**
     * Column index of items.description in PROJECTION, so both must change together.
     */
    int DESCRIPTION = 0;
  }
}
