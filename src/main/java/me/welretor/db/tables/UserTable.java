/*
 * Defines the user table, its sort orders, and a set of Uri builders and matchers. These cover
 * user lookups, searches, id lists, groups, follow relations, mentions and the leaderboard.
 * Builders add path segments or query parameters to CONTENT_URI or LEADERBOARD_URI, and the is*
 * matchers read a Uri's path segments back to classify it. createTable and dropTable run raw SQL
 * on a database the caller supplies.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.R;

import org.apache.commons.lang3.repacked.StringUtils;

public class UserTable extends BaseDatabaseTable{

	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_users_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_users_mimeType_item);

	/**
	 * Sorts by last name in locale order, then by user.user_id. The table prefix keeps this
	 * tiebreak unambiguous when a joined table also has a user_id column.
	 */
	public static final String DEFAULT_SORT_ALPHA = UserColumns.LAST_NAME+" COLLATE LOCALIZED, "+ "user"+"."+UserColumns.USER_ID;

	/**
	 * The collation applies only to last_name; first_name, the primary key, uses SQLite's default
	 * binary order.
	 */
	public static final String NAME_SORT_LOCALIZED = UserColumns.FIRST_NAME+","+UserColumns.LAST_NAME+" COLLATE LOCALIZED";

    public static final String SCORE_SORT = UserColumns.SCORE + " DESC";
	/**
	 * Built from the base Uri rather than CONTENT_URI, so its path starts with leaderboard instead
	 * of user.
	 */
	public static final Uri LEADERBOARD_URI = BASE_CONTENT_URI.buildUpon().appendPath("leaderboard").build();

	/**
	 * Sorts ascending by last name with the default binary collation and no tiebreak.
	 */
	public static final String NEW_DEFAULT_SORT_ALPHA = UserColumns.LAST_NAME+" ASC";
	
	/**
	 * Name of the query parameter that carries the user ids to leave out of a mention search.
	 */
	public static final String EXCLUDED_USER_IDS = "ExcludedUserIds";

	public static Uri buildSearchUri(String searchText) {
		return CONTENT_URI.buildUpon().appendPath("search").appendPath(searchText).build();	
	}

	/**
	 * Joins the ids with commas into a single path segment, so [a, b, c] with query jo gives
	 * .../user/ids/a,b,c/search/jo. An empty list gives an empty id string.
	 */
	public static Uri buildSearchSubsetOfUsersUri(List<String> userIds, String queryString) {
        String userIdsString = "";
        for(String userId : userIds){
            userIdsString += userId;
            if(userIds.indexOf(userId)<userIds.size()-1){
                userIdsString += ",";
            }
        }
		return CONTENT_URI.buildUpon().appendPath("ids").appendPath(userIdsString).appendPath("search").appendPath(queryString).build();
	}

    /**
     * Uses the same comma join without the search segments, so [a, b] gives .../user/ids/a,b.
     */
    public static Uri buildUserListApi(List<String> userIds) {
        String userIdsString = "";
        for(String userId : userIds){
            userIdsString += userId;
            if(userIds.indexOf(userId)<userIds.size()-1){
                userIdsString += ",";
            }
        }
        return CONTENT_URI.buildUpon().appendPath("ids").appendPath(userIdsString).build();
    }

	public static Uri buildGetByUserId(String userId) {
		return CONTENT_URI.buildUpon().appendPath(userId).build();
	}

	/**
	 * Adds point between group and the id, which sets it apart from buildGetUserInGroup's
	 * .../user/group/<id>.
	 */
	public static Uri buildGetUserPointsInGroup(String userGroupId) {
		return CONTENT_URI.buildUpon().appendPath("group").appendPath("point").appendPath(userGroupId).build();
	}

	public static Uri buildGetUserInGroup(String userGroupId) {
		return CONTENT_URI.buildUpon().appendPath("group").appendPath(userGroupId).build();
	}

	public static Uri buildLeaderboardForUserGroupUri(String id) {
		return LEADERBOARD_URI.buildUpon().appendPath("group").appendPath(id).build();
	}

	public static Uri buildMentionSearchUri(String filter, List<String> userIdsToIgnore) {

		// Puts filter in the search parameter and the comma-joined ids in ExcludedUserIds, so ids
		// u1 and u2 give ExcludedUserIds=u1,u2.
		return CONTENT_URI.buildUpon().appendPath("mention").appendQueryParameter("search", filter).appendQueryParameter(EXCLUDED_USER_IDS,StringUtils.join(userIdsToIgnore,",")).build();
	}

	public static Uri buildMentionUri() {
		return CONTENT_URI.buildUpon().appendPath("mention").build();
	}

	/**
	 * True only when path segment 0 is user and segment 1 is search. It reads segment 1 directly,
	 * so the Uri must have at least two path segments.
	 */
	public static boolean isUserSearch(final Uri uri) {
		List<String> segments = uri.getPathSegments();
		return ("search".equals(segments.get(1))) && ("user".equals(segments.get(0)));
	}
	
	public static boolean isUserUri(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return ("user".equals(segments.get(0)));
	}

    /**
     * Has the same two-segment requirement; it is true for paths that begin user/ids.
     */
    public static boolean isUserListUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return ("user".equals(segments.get(0)) && "ids".equals(segments.get(1)));
    }

    public static Uri buildUserFollowedByUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("followed_by").appendPath(userId).build();
    }

    /**
     * Without a user id, the path ends at followed_by.
     */
    public static Uri buildUserFollowedByUri() {
        return CONTENT_URI.buildUpon().appendPath("followed_by").build();
    }

    public static Uri buildUserFollowingUri(String userId) {
        return CONTENT_URI.buildUpon().appendPath("following").appendPath(userId).build();
    }


	public static boolean isUserFollowedBy(final Uri uri) {
		List<String> segments = uri.getPathSegments();
		// The size check makes a Uri with one segment return false instead of reading past the end
		// of the list.
		return segments.size() > 1 && ("followed_by".equals(segments.get(1))) && ("user".equals(segments.get(0)));
	}

    public static boolean isUserFollowing(final Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 && ("following".equals(segments.get(1))) && ("user".equals(segments.get(0)));
    }

	public interface UserColumns {
		String USER_ID = "user_id";
		String CITY = "city";
		String BIO = "bio";
		String COMPANY = "company";
		String EMAIL_ADDRESS = "email_address";
		String FACEBOOK_USER_ID = "facebook_user_id";
		String LINKED_IN_ID = "linked_in_id";
		String FIRST_NAME = "first_name";
		String IMAGE_URL = "image_url";
		String IS_CONNECTED_FACEBOOK = "is_oauth_connected_to_facebook";
		String IS_CONNECTED_TWITTER = "is_oauth_connected_to_twitter";
        String IS_CONNECTED_LINKEDIN = "is_oauth_connected_to_linkedin";
        String IS_FOLLOWED_BY_CURRENT_USER = "is_followed_by_current_user";
        String IS_FOLLOWING_CURRENT_USER = "is_following_current_user";
        String IS_GUEST = "is_guest";
        String IS_EXHIBITOR = "is_exhibitor";
        String IS_SCANNER = "is_scanner";
        String IS_DISABLED = "is_disabled";
		String LAST_NAME = "last_name";
		String PHONE = "phone";
		String REGISTRATION_ID = "registration_id";
		String TITLE = "title";
		String TWITTER_USER_NAME = "twitter_user_name";
		String IS_COMPLETE = "is_complete";
		String USER_NAME = "user_name";
		String WANTS_MESSAGE = "wants_message";

        String POINTS = "points";

        String RANK = "rank";

        String SCORE = "score";
	}
	

	public static void createTable(SQLiteDatabase db) {
		 // The pair (user_id, is_complete) is unique, so a user may have one complete and one
		 // incomplete row at the same time, and writing the same pair replaces that row.
		 // is_complete defaults to 1, and is_guest, is_exhibitor and is_scanner default to 0. The
		 // connection, follow and is_disabled flags are stored as TEXT.
		 db.execSQL("CREATE TABLE " + "user" + " (" + BaseColumns._ID + 
				 	" INTEGER PRIMARY KEY AUTOINCREMENT," + 
				 	UserColumns.USER_ID + " TEXT NOT NULL," +
	                UserColumns.CITY + " TEXT," +
	                UserColumns.BIO + " TEXT, " +
	                UserColumns.COMPANY + " TEXT, " +
	                UserColumns.EMAIL_ADDRESS + " TEXT, " +
	                UserColumns.FACEBOOK_USER_ID + " TEXT, " +
	                UserColumns.LINKED_IN_ID + " TEXT, " +
	                UserColumns.FIRST_NAME + " TEXT, " +
	                UserColumns.IMAGE_URL + " TEXT, " +
	                UserColumns.IS_CONNECTED_FACEBOOK + " TEXT, " +
	                UserColumns.IS_CONNECTED_TWITTER + " TEXT ," +
                    UserColumns.IS_CONNECTED_LINKEDIN + " TEXT ," +
                    UserColumns.IS_FOLLOWED_BY_CURRENT_USER + " TEXT ," +
                    UserColumns.IS_FOLLOWING_CURRENT_USER + " TEXT ," +
                    UserColumns.IS_GUEST + " INTEGER DEFAULT 0," +
                    UserColumns.IS_EXHIBITOR + " INTEGER DEFAULT 0," +
                    UserColumns.IS_SCANNER + " INTEGER DEFAULT 0," +
                    UserColumns.IS_DISABLED + " TEXT, " +
	                UserColumns.LAST_NAME + " TEXT," +
	                UserColumns.PHONE + " TEXT," +
	                UserColumns.REGISTRATION_ID + " TEXT," +
	                UserColumns.TITLE + " TEXT," +
	                UserColumns.TWITTER_USER_NAME + " TEXT," +
	                UserColumns.IS_COMPLETE + " INTEGER DEFAULT 1, "+
                    UserColumns.USER_NAME + " TEXT," +
                    UserColumns.WANTS_MESSAGE + " INTEGER," +
                    UserColumns.POINTS + " INTEGER," +
                    UserColumns.RANK + " INTEGER," +
                    UserColumns.SCORE + " INTEGER," +
                    "UNIQUE (" + UserColumns.USER_ID + " , " + " "+ UserColumns.IS_COMPLETE +") ON CONFLICT REPLACE)");
	}
	
	public static void dropTable(SQLiteDatabase db) {
		// IF EXISTS means dropping a table that is missing does not throw.
		db.execSQL("DROP TABLE IF EXISTS " + "user");
	}
	
	private static void createIndex(SQLiteDatabase db) {
		// The index is named user_user_id. CREATE INDEX without IF NOT EXISTS fails if an index
		// with that name already exists.
		final String indexName = "user_" + UserColumns.USER_ID;
		db.execSQL("CREATE INDEX  " + indexName + " ON " + "user" + "( " + UserColumns.USER_ID + " )");
	}
	
}
