/*
 * Loads activity-feed rows that have an images value through a CursorLoader and turns each row
 * into an ActivityFeedItem. Only posts whose first image has a non-blank url are kept, and that
 * list goes to a grid adapter. The adapter draws each post as a square picture loaded by Picasso;
 * a tap opens the comments screen for that post.
 */
package me.welretor.ui.photofeed;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.PicassoHelper;
import me.welretor.views.SquareImageView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The photos posted to the activity feed, newest first, in a grid of squares; a tap opens the
 * post with its comments.
 */
public class PhotoFeedFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int PHOTO_LOADER_ID = 170;

    private final Gson mGson = Utils.createGsonParser();
    private PhotoAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_feed_fragment, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.photo_feed_grid);
        mEmptyView = (TextView) view.findViewById(R.id.photo_feed_empty);
        gridView.setEmptyView(mEmptyView);
        mAdapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions index the filtered list, so the tapped post always has a photo.
                ActivityFeedItem post = mAdapter.getItem(position);
                startActivity(CheckinCommentsFragment.createIntent(getActivity(), post.getActivityId(), post));
            }
        });
        // A "TITLE" argument, when given, replaces the action bar title; with no arguments or no
        // title, the title is left as it is.
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        if (title != null) {
            setFlockActionBarTitle(title);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader, unlike initLoader, drops any loader kept from before and queries again,
        // so each creation of the activity reloads the feed.
        getLoaderManager().restartLoader(PHOTO_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "photos";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Asks only for rows with an images value, newest first by created; the url check later
        // drops rows whose images list is empty or whose first url is blank.
        return new CursorLoader(getActivity(), ActivityTable.CONTENT_URI, UtilCursor.IActivityQuery.PROJECTION,
                ActivityTable.ActivityColumns.IMAGES + " IS NOT NULL", null, "created DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A load can finish after the fragment is detached; its views are then left alone.
        if (!isAdded() || cursor == null) {
            return;
        }
        List<ActivityFeedItem> posts = new ArrayList<>();
        // The loader may hand over a cursor that was already read, so it is rewound before the
        // loop starts.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            ActivityFeedItem post = new ActivityFeedItem(cursor, mGson);
            if (getPhotoUrl(post) != null) {
                posts.add(post);
            }
        }
        // Set only after a load, so the no-photos message appears once the feed is known to be
        // empty, not while it is loading.
        mEmptyView.setText(R.string.no_photos);
        mAdapter.setPosts(posts);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * The post's first photo, or null when it has none.
     */
    private static String getPhotoUrl(ActivityFeedItem post) {
        // isBlank covers null, empty and whitespace-only urls; only the first image counts, so a
        // post with a blank first url is dropped even if later images have urls.
        if (post.getImages() == null || post.getImages().isEmpty() || StringUtils.isBlank(post.getImages().get(0).getUrl())) {
            return null;
        }
        return post.getImages().get(0).getUrl();
    }

    private static class PhotoAdapter extends BaseAdapter {

        private final Context mContext;
        /**
         * Starts empty so getCount works before the first load; setPosts later replaces it by
         * reference.
         */
        private List<ActivityFeedItem> mPosts = new ArrayList<>();

        PhotoAdapter(Context context) {
            mContext = context;
        }

        void setPosts(List<ActivityFeedItem> posts) {
            mPosts = posts;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPosts.size();
        }

        @Override
        public ActivityFeedItem getItem(int position) {
            return mPosts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are always ImageViews made here, so the cast holds.
            ImageView imageView = convertView != null ? (ImageView) convertView : new SquareImageView(mContext, null);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // fit() waits until the view is measured and resizes to it; centerCrop then fills the
            // square without stretching.
            PicassoHelper.with(mContext).load(getPhotoUrl(getItem(position))).fit().centerCrop().into(imageView);
            return imageView;
        }
    }
}
