package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

/**
 * Defines the items table (sessions, exhibitors, speakers and every other list entry) and its
 * content URIs. Every item belongs to a list through list_id; a micro-session names its parent
 * session in parent_id.
 */
public class ItemTable extends BaseDatabaseTable {

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("items").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.items";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.items";

	/**
	 * Query parameter names of the agenda URI, not column names.
	 */
	public static final String AGENDA_DAY = "day";
	/**
	 * Same text as ItemColumns.PARENT_ID, but used as a query parameter name.
	 */
	public static final String AGENDA_PARENT_ID = "parent_id";

	/**
	 * Sessions in time order; items without a start date sort last, then by name.
	 */
	public static final String DEFAULT_SORT_AGENDA = "case when items." + ItemColumns.START_DATE + " is null then 1 else 0 end, items."
			+ ItemColumns.START_DATE + ", items." + ItemColumns.NAME + " COLLATE LOCALIZED";

	public static Uri buildItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath(itemId).build();
	}

	/**
	 * Resolves to items/ids/<a,b,c>: the given items, joined with their list.
	 */
	public static Uri buildItemListUri(List<String> itemIds) {
		// An empty list gives an empty id segment.
		return CONTENT_URI.buildUpon().appendPath("ids").appendPath(joinIds(itemIds)).build();
	}

	/**
	 * Resolves to items/agenda_ids/<a,b,c>: the given items with their filter colors, as the agenda
	 * rows show them.
	 */
	public static Uri buildAgendaItemListUri(List<String> itemIds) {
		return CONTENT_URI.buildUpon().appendPath("agenda_ids").appendPath(joinIds(itemIds)).build();
	}

	/**
	 * Resolves to items/filter/<listId>/<filterId>: the list's items that are in the filter.
	 */
	public static Uri buildItemsForFilterUri(String listId, String filterId) {
		return CONTENT_URI.buildUpon().appendPath("filter").appendPath(listId).appendPath(filterId).build();
	}

	/**
	 * Resolves to items/agenda/<listId>. The day ("yyyy-MM-dd" in the event time zone) and the
	 * parent session go in as query parameters, so observers of the plain agenda URI are told of
	 * changes to any day of it.
	 */
	public static Uri buildAgendaUri(String listId, String day, String parentId) {
		// day and parentId are optional. A null one is left out of the URI instead of being sent
		// empty.
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId);
		if (day != null) {
			builder.appendQueryParameter(AGENDA_DAY, day);
		}
		if (parentId != null) {
			builder.appendQueryParameter(AGENDA_PARENT_ID, parentId);
		}
		return builder.build();
	}

	/**
	 * Resolves to items/days/<listId>, with the parent session as a query parameter. Each row of
	 * the result is one distinct start date.
	 */
	public static Uri buildDaysInAgendaUri(String listId, String parentId) {
		// No day parameter here, because the result spans every day of the list.
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("days").appendPath(listId);
		if (parentId != null) {
			builder.appendQueryParameter(AGENDA_PARENT_ID, parentId);
		}
		return builder.build();
	}

	/**
	 * Resolves to items/days_ids/<a,b,c>, the start dates of the given items.
	 */
	public static Uri buildDaysInAgendaByItemIds(List<String> itemIds, String parentId) {
		// The item ids fix which items are counted. parentId is added only when non-null.
		Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("days_ids").appendPath(joinIds(itemIds));
		if (parentId != null) {
			builder.appendQueryParameter(AGENDA_PARENT_ID, parentId);
		}
		return builder.build();
	}

	/**
	 * Resolves to items/filter_status/<listId>. The projection holds "%d" placeholders that the
	 * provider fills with the list's filter count and applied filter count.
	 */
	public static Uri buildAgendaFilterStatusUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("filter_status").appendPath(listId).build();
	}

	/**
	 * Resolves to items/micro_session/<listId>; the single row holds the number of items of the
	 * list that have a parent session.
	 */
	public static Uri buildHasMicroSessionUri(String listId) {
		return CONTENT_URI.buildUpon().appendPath("micro_session").appendPath(listId).build();
	}

	/**
	 * Joins the ids with commas into one path segment, e.g. ["a","b"] becomes "a,b".
	 */
	private static String joinIds(List<String> ids) {
		// Ids must not contain commas, because the comma is the only separator.
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			// Puts a comma before every id but the first, so there is no trailing separator:
			// ["a","b","c"] gives "a,b,c".
			if (i > 0) {
				joined.append(",");
			}
			joined.append(ids.get(i));
		}
		return joined.toString();
	}

	public interface ItemColumns {
		/**
		 * The server's item id and the UNIQUE key. _id is local and changes whenever a row is
		 * replaced.
		 */
		String ID = "id";
		String LIST_ID = "list_id";
		String PARENT_ID = "parent_id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String SUMMARY = "summary";
		String IMAGE_URL = "image_url";
		String START_DATE = "start_date";
		String END_DATE = "end_date";
		String LOCATION = "location";
		String BOOTH_IDENTIFIER = "booth_identifier";
		String UPDATED = "updated";
		/**
		 * An exhibitor's contact details, and whether it takes information requests.
		 */
		String WEBSITE = "website";
		String EMAIL = "email";
		String PHONE = "phone";
		String LINKEDIN = "linkedin";
		String TWITTER = "twitter";
		String FACEBOOK = "facebook";
		/**
		 * 0 or 1, default 0: an exhibitor takes no information requests unless the server says so.
		 */
		String CAN_REQUEST_INFORMATION = "can_request_information";
		/**
		 * Set on the device once the user asked the exhibitor for information.
		 */
		String INFORMATION_REQUESTED = "information_requested";
		/**
		 * Not stored: the agenda queries compute it as the comma-separated colors of the item's
		 * filters.
		 */
		String COLORS = "colors";
	}

	/**
	 * A repeated id replaces the earlier row. start_date and end_date hold epoch milliseconds and
	 * stay NULL for items without timings.
	 */
	public static void createTable(SQLiteDatabase db) {
		// SQLite enforces the list_id reference only when foreign keys are switched on for the
		// connection. A replaced item gets a new _id.
		db.execSQL("CREATE TABLE items ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ItemColumns.ID + " TEXT NOT NULL, "
				+ ItemColumns.LIST_ID + " TEXT REFERENCES list(list_id), "
				+ ItemColumns.PARENT_ID + " TEXT, "
				+ ItemColumns.NAME + " TEXT, "
				+ ItemColumns.DESCRIPTION + " TEXT, "
				+ ItemColumns.SUMMARY + " TEXT, "
				+ ItemColumns.IMAGE_URL + " TEXT, "
				+ ItemColumns.START_DATE + " INTEGER, "
				+ ItemColumns.END_DATE + " INTEGER, "
				+ ItemColumns.LOCATION + " TEXT, "
				+ ItemColumns.BOOTH_IDENTIFIER + " TEXT, "
				+ ItemColumns.UPDATED + " INTEGER DEFAULT 0, "
				+ ItemColumns.WEBSITE + " TEXT, "
				+ ItemColumns.EMAIL + " TEXT, "
				+ ItemColumns.PHONE + " TEXT, "
				+ ItemColumns.LINKEDIN + " TEXT, "
				+ ItemColumns.TWITTER + " TEXT, "
				+ ItemColumns.FACEBOOK + " TEXT, "
				+ ItemColumns.CAN_REQUEST_INFORMATION + " INTEGER DEFAULT 0, "
				+ ItemColumns.INFORMATION_REQUESTED + " INTEGER DEFAULT 0, "
				+ "UNIQUE (" + ItemColumns.ID + ") ON CONFLICT REPLACE)");
		// list_id leads the index, so per-list lookups can use it. A lookup by start_date alone
		// cannot, since start_date is the second column.
		db.execSQL("CREATE INDEX items_list_id ON items( " + ItemColumns.LIST_ID + " , " + ItemColumns.START_DATE + " )");
	}

	public static void dropTable(SQLiteDatabase db) {
		// SQLite drops items_list_id together with the table.
		db.execSQL("DROP TABLE IF EXISTS items");
	}
}
