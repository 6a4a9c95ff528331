/*
 * Lists the items whose ids are in the favorite list of UserContextCacheImpl. A CursorLoader loads
 * them sorted by list name and then item name. Each row shows the name, an HTML summary when there
 * is one, and an icon. Tapping a row opens that item's details screen. Search is turned off, and a
 * "view" metric is tracked each time the fragment resumes.
 */
package me.welretor.ui.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public class BookmarksListFragment extends BaseItemsListFragment {

	private Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context is kept for getEmptyViewText and for building the details intent on click.
		mContext = context;
	}

	@Override
	public void getViewImpl(View view, Context context, Cursor cursor) {
		TextView desc = (TextView) view
				.findViewById(R.id.generic_list_item_description);
		// Reads the bookmark's fields from the cursor's current row.
		Bookmark bookmark = new Bookmark(cursor);
		((TextView) view.findViewById(R.id.generic_list_item_text))
				.setText(bookmark.getName());

		// Desc
		if (!StringUtils.isBlank(bookmark.getSummary())) {
			desc.setText(Html.fromHtml(bookmark.getSummary()));
			desc.setVisibility(View.VISIBLE);
		} else {
			// The row view stays GONE after this. Reused rows are made visible again above when a
			// later bookmark has a summary.
			desc.setVisibility(View.GONE);
		}

		CircularPersonView attendeeIcon = (CircularPersonView) view
				.findViewById(R.id.generic_list_item_icon);
		String imageUrl = bookmark.getImageUrl();
		attendeeIcon.setGenericData(imageUrl, bookmark.getName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets up the adapter for favorites. Rows are grouped by column 8 of the query projection,
		// and the full header text is used.
		getAdapter().setFavorite(true);
		getAdapter().setGroupByColumn(8);
		getAdapter().setIsFullHeaderText(true);
		setSearchEnabled(false);
	}

	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id,
			Bundle args) {
		List<String> itemIds = UserContextCacheImpl.getInstance()
				.getFavoriteItemIds();
		// The sort orders first by list name and then by item name, both with localized collation.
		return new CursorLoader(getActivity(),
				ItemTable.buildItemListUri(itemIds),
				Bookmark.BookmarksQuery.PROJECTION, null, null,
				"list.name COLLATE LOCALIZED ,items.name COLLATE LOCALIZED");
	}

	@Override
	public void onResume() {
		super.onResume();
		new HashMap<>();
		MetricBuilder.create()
					 .setMetricType("view")
					 .setIdentifier("bookmarks")
					 .addMetadata("Type", "global")
					 .track();
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void getIntentArgs() {
	}

	@Override
	protected String getEmptyViewText() {
		// Relies on mContext from onAttach, so it is only valid while the fragment is attached.
		return mContext.getString(R.string.no_bookmarks);
	}
	
	@Override
	public String getViewTrackerConstant() {
		return "bookmarks";
	}

	@Override
	protected void startItemOnClickActivity(AbsListView l, View v, int position, long id) {
		Cursor c = (Cursor) getAdapter().getItem(position);
		// Column 1 of the clicked row is taken as the item id that the details screen receives.
		String itemId = c.getString(1);
		Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, mContext);
		startActivity(intent);
	}
}
