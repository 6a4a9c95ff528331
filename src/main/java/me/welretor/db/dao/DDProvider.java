/*
 * Turns each URI into a match code, then into a Target that carries the table or join, the where
 * clauses, their bind arguments in order, a default sort and the URI to notify. query runs that
 * Target, or hand-built SQL for a few computed results (hashtag and poll reads, filter status,
 * micro-session count). insert, bulkInsert, update and delete ask buildTarget for the plain table
 * with isQuery false and notify only when rows changed. applyBatch wraps the whole batch in one
 * transaction. The nested table classes define the link and bookkeeping tables that the joins and
 * sub-selects read.
 */
package me.welretor.db.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ExhibitorPortalMappingTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyListMappingTable;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.model.Admin;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Serves the event database through the content URIs the table classes build. Each URI picks a
 * table (or a join, for reads), narrows it with the rows the path names, and adds the caller's own
 * selection on top. Every change is announced on the written table's CONTENT_URI; cursors watch
 * that same URI, so loaders on any URI of a table reload when it changes.
 */
public class DDProvider extends ContentProvider {

    /**
     * Match codes from buildUriMatcher, grouped by hundreds. query, getType and buildTarget switch
     * on them, so every code must stay distinct; the order of the numbers inside a group carries
     * no meaning.
     */
    private static final int ACTIVITY_GROUP = 100;
    private static final int ACTIVITY_GROUP_BY_GROUPING_ID = 101;
    private static final int ACTIVITY_GROUP_ID = 102;

    private static final int ACTIVITY = 200;
    private static final int ACTIVITY_BY_MAPPING_ID = 201;
    private static final int ACTIVITY_ID = 202;

    private static final int BEACON_MESSAGES = 300;
    private static final int BEACON_MESSAGES_UNIQUE_UUID = 301;
    private static final int BEACON_MESSAGES_UPDATE = 302;
    private static final int BEACON_MESSAGES_FOR_BEACON = 303;
    private static final int BEACON_MESSAGES_ID = 304;

    private static final int EXHIBITOR_PORTAL_MAPPING = 400;
    private static final int EXHIBITOR_PORTAL_MAPPING_ID = 401;

    private static final int FILTER = 500;
    private static final int FILTER_BY_GROUP_ID = 501;
    private static final int FILTER_BY_LIST_ID = 502;
    private static final int FILTER_ITEM_COUNT = 503;
    private static final int FILTER_ITEM_COUNT_SEARCH = 504;
    private static final int FILTER_BY_ITEM_ID = 505;
    private static final int FILTER_ID = 506;

    private static final int GLOBAL_SEARCH = 600;
    private static final int GLOBAL_SEARCH_QUERY = 601;

    private static final int HASHTAG = 700;
    private static final int HASHTAG_SEARCH = 701;
    private static final int HASHTAG_NAME = 702;

    private static final int LEAD = 800;
    private static final int LEAD_TEMP_ID = 801;
    private static final int LEAD_LIST = 802;
    private static final int LEAD_ID = 803;

    private static final int POLL = 900;
    private static final int POLL_GLOBAL = 901;
    private static final int POLL_BY_ITEM_ID = 902;
    private static final int POLL_ID = 903;

    private static final int SURVEY_LIST_MAPPING = 1000;
    private static final int SURVEY_LIST_MAPPING_ID = 1001;

    private static final int SURVEY_REFERENCE = 1100;
    private static final int SURVEY_REFERENCE_MAPPING_ID = 1101;
    private static final int SURVEY_REFERENCE_SURVEY_ID = 1102;

    private static final int SURVEYS = 1200;
    private static final int SURVEYS_GLOBAL = 1201;
    private static final int SURVEYS_BY_ITEM_ID = 1202;
    private static final int SURVEY_FOR_ITEM = 1203;
    private static final int SURVEY_ID = 1204;

    private static final int USER_EXHIBITOR_MAPPING = 1300;
    private static final int USER_EXHIBITOR_MAPPING_USERS = 1301;
    private static final int USER_EXHIBITOR_MAPPING_USER_IDS = 1302;
    private static final int USER_EXHIBITOR_MAPPING_ID = 1303;

    private static final int USER_SYNC = 1400;

    private static final int USER = 1500;
    private static final int USER_SEARCH = 1501;
    private static final int USER_IDS = 1502;
    private static final int USER_IDS_SEARCH = 1503;
    private static final int USER_GROUP_POINTS = 1504;
    private static final int USER_GROUP = 1505;
    private static final int USER_MENTION = 1506;
    private static final int USER_FOLLOWED_BY = 1507;
    private static final int USER_FOLLOWED_BY_ID = 1508;
    private static final int USER_FOLLOWING_ID = 1509;
    private static final int USER_SPEAKERS = 1520;
    private static final int USER_ID = 1510;
    private static final int LEADERBOARD = 1511;
    private static final int LEADERBOARD_GROUP = 1512;

    private static final int ITEMS = 1600;
    private static final int ITEMS_BY_IDS = 1601;
    private static final int AGENDA_ITEMS_BY_IDS = 1602;
    private static final int AGENDA = 1603;
    private static final int AGENDA_DAYS = 1604;
    private static final int AGENDA_DAYS_BY_IDS = 1605;
    private static final int AGENDA_FILTER_STATUS = 1606;
    private static final int AGENDA_MICRO_SESSIONS = 1607;
    private static final int ITEM_ID = 1608;
    private static final int ITEMS_FOR_FILTER = 1609;

    private static final int BOOTH = 1700;
    private static final int BOOTH_ALL = 1701;

    private static final int FILE = 1800;
    private static final int FILE_BY_LIST_ID = 1801;
    private static final int FILE_BY_DOWNLOAD_ID = 1802;
    private static final int FILE_NOT_DOWNLOADED = 1803;

    private static final int ITEM_FILE = 1900;
    private static final int ITEM_FILE_BY_ITEM_ID = 1901;
    private static final int ITEM_FILE_BY_DOWNLOAD_ID = 1902;
    private static final int ITEM_FILE_NOT_DOWNLOADED = 1903;

    private static final int USER_GROUPS = 2000;
    private static final int USER_GROUPS_NOT_HARDCODED = 2001;

    private static final int ITEM_RATINGS = 2100;
    private static final int ITEM_RATINGS_BY_ITEM_ID = 2101;

    private static final int NOTIFICATIONS = 2200;

    private static final int ROOM = 2300;
    private static final int ROOM_ID = 2301;
    private static final int ROOM_USER = 2302;
    private static final int ROOM_USER_BY_ROOM_ID = 2303;
    private static final int MESSAGE = 2304;
    private static final int MESSAGE_BY_ROOM_ID = 2305;
    private static final int CHANNEL_BLOCK_USER = 2306;
    private static final int CHANNEL_BLOCK_USER_ID = 2307;
    private static final int SESSION_ROOM_MAPPING = 2308;

    private static final int LIST = 2400;
    private static final int ITEM_FILTER = 2401;
    private static final int USER_GROUP_MEMBER = 2402;
    private static final int EVENT_UPDATER = 2403;
    private static final int ITEM_SPEAKER = 2404;

    private static final int REACT_QUERY_LOCAL = 2500;

    /**
     * The join that gives a user's rows to activities, by the activity's source user.
     */
    private static final String ACTIVITY_JOIN_USER = "activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id";

    /**
     * Each item with its list's columns. The outer join keeps items whose list_id has no list row
     * and fills their list columns with NULL.
     */
    private static final String ITEMS_JOIN_LIST = "items LEFT OUTER JOIN list ON items.list_id = list.list_id";

    /**
     * Items with their filter colors: "colors" holds the colors of the item's filters in its own
     * list, comma-separated. The sub-select keeps the name items, so projections name its columns
     * as items.x.
     */
    private static final String AGENDA_ITEMS_JOIN_LIST = "(SELECT items.*, (SELECT group_concat(filter.color) FROM item_filter"
            + " JOIN filter ON filter.filter_id = item_filter.filter_id AND filter.list_id = items.list_id"
            + " WHERE item_filter.item_id = items.id AND filter.color IS NOT NULL) AS " + ItemTable.ItemColumns.COLORS
            + " FROM items) AS items LEFT OUTER JOIN list ON items.list_id = list.list_id";

    /**
     * The start dates of items, named Days as the day loaders ask for them.
     */
    private static final String AGENDA_DAYS_TABLE = "(SELECT items.id AS id, items.list_id AS list_id, items.parent_id AS parent_id,"
            + " items.start_date AS Days FROM items WHERE items.start_date IS NOT NULL) AS items";

    /**
     * When a list has applied filters, only items in at least one of them pass; otherwise every
     * item does.
     */
    private static final String APPLIED_FILTERS_CLAUSE = "NOT EXISTS (SELECT 1 FROM filter WHERE filter.list_id = items.list_id AND filter."
            + FilterTable.FilterColumns.IS_APPLIED + " = 1) OR EXISTS (SELECT 1 FROM item_filter JOIN filter"
            + " ON filter.filter_id = item_filter.filter_id AND filter.list_id = items.list_id WHERE item_filter.item_id = items.id AND filter."
            + FilterTable.FilterColumns.IS_APPLIED + " = 1)";

    /**
     * Counts links per filter id over all items. The id is aliased counted_filter_id so the outer
     * join to filter can name it apart from filter.filter_id; a filter with no links gets a NULL
     * item_count.
     */
    private static final String ITEM_COUNTS_BY_FILTER = "SELECT item_filter.filter_id AS counted_filter_id, count(item_filter.item_id) AS "
            + ItemFilters.ITEM_COUNT + " FROM item_filter GROUP BY item_filter.filter_id";

    /**
     * The LIKE placeholder sits inside this sub-select, which comes before the where clause. That
     * is why FILTER_ITEM_COUNT_SEARCH passes its pattern as a table argument, so it is bound
     * first.
     */
    private static final String ITEM_COUNTS_BY_FILTER_SEARCH = "SELECT item_filter.filter_id AS counted_filter_id, count(items.id) AS "
            + ItemFilters.ITEM_COUNT + " FROM item_filter JOIN items ON items.id = item_filter.item_id WHERE items.name LIKE ?"
            + " GROUP BY item_filter.filter_id";

    /**
     * Has three placeholders, and each is bound to the same %text% pattern. The full name joins
     * first and last name with a space and treats NULL as empty, so "Ann Lee" matches across both
     * columns. Target.where wraps the clause in parentheses, which keeps the ORs from mixing with
     * other ANDed clauses.
     */
    private static final String USER_SEARCH_CLAUSE = "ifnull(user.first_name,'') || ' ' || ifnull(user.last_name,'') LIKE ?"
            + " OR user.company LIKE ? OR user.title LIKE ?";

    /**
     * The single helper that every query and write gets its database from.
     */
    private DDSquidDatabase mOpenHelper;
    /**
     * Built once per provider; every entry point goes through match(), which uses it.
     */
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        // Runs before the application's onCreate: only the context's own resources are used here,
        // the table classes load later, on the first call.
        mOpenHelper = new DDSquidDatabase(getContext());
        // The authority comes from the same string resource that ChannelBlockedUserDAO passes to
        // applyBatch, so both sides must agree on it.
        mUriMatcher = buildUriMatcher(getContext().getString(R.string.provider_authority));
        // Returning true reports the provider as ready; the database itself is only opened by the
        // first get*Database call.
        return true;
    }

    /**
     * Fixed segments are added before the wildcards at the same depth, since UriMatcher takes the
     * first child that matches and does not backtrack.
     */
    private static UriMatcher buildUriMatcher(String authority) {
        // A URI that fits no pattern gets NO_MATCH, which match() turns into an exception.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, "activity_group", ACTIVITY_GROUP);
        matcher.addURI(authority, "activity_group/user/*", ACTIVITY_GROUP_BY_GROUPING_ID);
        matcher.addURI(authority, "activity_group/*", ACTIVITY_GROUP_ID);

        matcher.addURI(authority, "activity", ACTIVITY);
        matcher.addURI(authority, "activity/mapping_id/*", ACTIVITY_BY_MAPPING_ID);
        matcher.addURI(authority, "activity/*", ACTIVITY_ID);

        matcher.addURI(authority, "beacon_messages", BEACON_MESSAGES);
        matcher.addURI(authority, "beacon_messages/beacon_id", BEACON_MESSAGES_UNIQUE_UUID);
        matcher.addURI(authority, "beacon_messages/update_beacons", BEACON_MESSAGES_UPDATE);
        matcher.addURI(authority, "beacon_messages/beacon_messages/*", BEACON_MESSAGES_FOR_BEACON);
        matcher.addURI(authority, "beacon_messages/*", BEACON_MESSAGES_ID);

        matcher.addURI(authority, "exhibitor_portal_mapping", EXHIBITOR_PORTAL_MAPPING);
        matcher.addURI(authority, "exhibitor_portal_mapping/*", EXHIBITOR_PORTAL_MAPPING_ID);

        matcher.addURI(authority, "filter", FILTER);
        matcher.addURI(authority, "filter/filter_group/*", FILTER_BY_GROUP_ID);
        matcher.addURI(authority, "filter/list/*", FILTER_BY_LIST_ID);
        matcher.addURI(authority, "filter/filter_item_count/*", FILTER_ITEM_COUNT);
        // Has one more segment than the pattern above it, so the two never compete: a path with a
        // search part has five segments.
        matcher.addURI(authority, "filter/filter_item_count/*/search/*", FILTER_ITEM_COUNT_SEARCH);
        matcher.addURI(authority, "filter/item/*", FILTER_BY_ITEM_ID);
        matcher.addURI(authority, "filter/*", FILTER_ID);

        matcher.addURI(authority, "global_search", GLOBAL_SEARCH);
        matcher.addURI(authority, "global_search/*", GLOBAL_SEARCH_QUERY);

        matcher.addURI(authority, "hashtag", HASHTAG);
        matcher.addURI(authority, "hashtag/search/*", HASHTAG_SEARCH);
        matcher.addURI(authority, "hashtag/*", HASHTAG_NAME);

        matcher.addURI(authority, "lead", LEAD);
        matcher.addURI(authority, "lead/temp/*", LEAD_TEMP_ID);
        matcher.addURI(authority, "lead/all_expect_unsynced", LEAD_LIST);
        matcher.addURI(authority, "lead/*", LEAD_ID);

        matcher.addURI(authority, "poll", POLL);
        matcher.addURI(authority, "poll/global", POLL_GLOBAL);
        matcher.addURI(authority, "poll/item/*", POLL_BY_ITEM_ID);
        matcher.addURI(authority, "poll/*", POLL_ID);

        matcher.addURI(authority, "survey_list_mapping", SURVEY_LIST_MAPPING);
        matcher.addURI(authority, "survey_list_mapping/mapping_id/*", SURVEY_LIST_MAPPING_ID);

        matcher.addURI(authority, "survey_reference", SURVEY_REFERENCE);
        matcher.addURI(authority, "survey_reference/mapping_id/*", SURVEY_REFERENCE_MAPPING_ID);
        matcher.addURI(authority, "survey_reference/survey_id/*", SURVEY_REFERENCE_SURVEY_ID);

        matcher.addURI(authority, "surveys", SURVEYS);
        matcher.addURI(authority, "surveys/global", SURVEYS_GLOBAL);
        matcher.addURI(authority, "surveys/item/*", SURVEYS_BY_ITEM_ID);
        matcher.addURI(authority, "surveys/item/*/ids/*", SURVEY_FOR_ITEM);
        matcher.addURI(authority, "surveys/*", SURVEY_ID);

        matcher.addURI(authority, "user_exhibitor_mapping", USER_EXHIBITOR_MAPPING);
        matcher.addURI(authority, "user_exhibitor_mapping/item/*/" + UserExhibitorMappingTable.USERS, USER_EXHIBITOR_MAPPING_USERS);
        matcher.addURI(authority, "user_exhibitor_mapping/item/*/" + UserExhibitorMappingTable.USER_IDS, USER_EXHIBITOR_MAPPING_USER_IDS);
        matcher.addURI(authority, "user_exhibitor_mapping/*", USER_EXHIBITOR_MAPPING_ID);

        matcher.addURI(authority, "user_sync", USER_SYNC);

        matcher.addURI(authority, "user", USER);
        matcher.addURI(authority, "user/search/*", USER_SEARCH);
        matcher.addURI(authority, "user/ids/*", USER_IDS);
        // user/ids/<ids>/search/<text>; buildTarget reads the ids from segment 2 and the text from
        // the last segment.
        matcher.addURI(authority, "user/ids/*/search/*", USER_IDS_SEARCH);
        matcher.addURI(authority, "user/group/point/*", USER_GROUP_POINTS);
        matcher.addURI(authority, "user/group/*", USER_GROUP);
        matcher.addURI(authority, "user/mention", USER_MENTION);
        matcher.addURI(authority, "user/followed_by", USER_FOLLOWED_BY);
        matcher.addURI(authority, "user/followed_by/*", USER_FOLLOWED_BY_ID);
        matcher.addURI(authority, "user/following/*", USER_FOLLOWING_ID);
        matcher.addURI(authority, "user/speakers/*", USER_SPEAKERS);
        matcher.addURI(authority, "user/*", USER_ID);
        matcher.addURI(authority, "leaderboard", LEADERBOARD);
        matcher.addURI(authority, "leaderboard/group/*", LEADERBOARD_GROUP);

        matcher.addURI(authority, "items", ITEMS);
        matcher.addURI(authority, "items/ids/*", ITEMS_BY_IDS);
        matcher.addURI(authority, "items/agenda_ids/*", AGENDA_ITEMS_BY_IDS);
        matcher.addURI(authority, "items/agenda/*", AGENDA);
        matcher.addURI(authority, "items/days/*", AGENDA_DAYS);
        matcher.addURI(authority, "items/days_ids/*", AGENDA_DAYS_BY_IDS);
        matcher.addURI(authority, "items/filter_status/*", AGENDA_FILTER_STATUS);
        matcher.addURI(authority, "items/micro_session/*", AGENDA_MICRO_SESSIONS);
        // items/filter/<list>/<filter>: two wildcards, read as segment 2 and the last segment.
        matcher.addURI(authority, "items/filter/*/*", ITEMS_FOR_FILTER);
        matcher.addURI(authority, "items/*", ITEM_ID);

        matcher.addURI(authority, "booth", BOOTH);
        matcher.addURI(authority, "booth/all", BOOTH_ALL);

        matcher.addURI(authority, "file", FILE);
        matcher.addURI(authority, "file/list/*", FILE_BY_LIST_ID);
        matcher.addURI(authority, "file/download/*", FILE_BY_DOWNLOAD_ID);
        matcher.addURI(authority, "file/not_downloaded", FILE_NOT_DOWNLOADED);

        matcher.addURI(authority, "item_file", ITEM_FILE);
        matcher.addURI(authority, "item_file/item/*", ITEM_FILE_BY_ITEM_ID);
        matcher.addURI(authority, "item_file/download/*", ITEM_FILE_BY_DOWNLOAD_ID);
        matcher.addURI(authority, "item_file/not_downloaded", ITEM_FILE_NOT_DOWNLOADED);

        matcher.addURI(authority, "user_group", USER_GROUPS);
        matcher.addURI(authority, "user_group/not_hardcoded", USER_GROUPS_NOT_HARDCODED);

        matcher.addURI(authority, "item_ratings", ITEM_RATINGS);
        matcher.addURI(authority, "item_ratings/item/*", ITEM_RATINGS_BY_ITEM_ID);

        matcher.addURI(authority, "notifications", NOTIFICATIONS);

        matcher.addURI(authority, "room", ROOM);
        matcher.addURI(authority, "room/session_mapping", SESSION_ROOM_MAPPING);
        matcher.addURI(authority, "room/*", ROOM_ID);
        matcher.addURI(authority, "room_user", ROOM_USER);
        matcher.addURI(authority, "room_user/room/*", ROOM_USER_BY_ROOM_ID);
        matcher.addURI(authority, "message", MESSAGE);
        matcher.addURI(authority, "message/room/*", MESSAGE_BY_ROOM_ID);
        matcher.addURI(authority, "channel_block_user", CHANNEL_BLOCK_USER);
        matcher.addURI(authority, "channel_block_user/*", CHANNEL_BLOCK_USER_ID);

        matcher.addURI(authority, "list", LIST);
        matcher.addURI(authority, "item_filter", ITEM_FILTER);
        matcher.addURI(authority, "user_group_member", USER_GROUP_MEMBER);
        matcher.addURI(authority, "event_updater", EVENT_UPDATER);
        matcher.addURI(authority, "item_speaker", ITEM_SPEAKER);

        matcher.addURI(authority, "react_query_local", REACT_QUERY_LOCAL);
        return matcher;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads use the readable database even for the raw SQL cases below.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // Throws UnsupportedOperationException for an unknown URI before anything is queried.
        final int match = match(uri);
        final Cursor cursor;
        final Uri notifyUri;
        // The cases here run hand-built SQL that a table plus selection cannot express. They
        // ignore the caller's selection, arguments and sort order; every other URI goes through
        // buildTarget in the default branch.
        switch (match) {
            case HASHTAG_SEARCH:
                // The projection is joined with ", ", or becomes "*" when null. The last path
                // segment is handed to the table class's query builder with no bind arguments.
                cursor = db.rawQuery(HashtagTable.createHashtagFilterQuery(joinProjection(projection), uri.getLastPathSegment()), null);
                notifyUri = HashtagTable.CONTENT_URI;
                break;
            case HASHTAG_NAME:
                // The hashtag name from the path is bound as the query's single argument.
                cursor = db.rawQuery(HashtagTable.createHashtagQuery(joinProjection(projection)), new String[]{uri.getLastPathSegment()});
                notifyUri = HashtagTable.CONTENT_URI;
                break;
            case POLL_GLOBAL:
                cursor = db.rawQuery(PollTable.createGlobalPollQuery(joinProjection(projection)), null);
                notifyUri = PollTable.CONTENT_URI;
                break;
            case POLL_BY_ITEM_ID:
                // The item id from the last segment is the only bound argument; the projection is
                // joined the same way as for hashtags.
                cursor = db.rawQuery(PollTable.createPollByItemIdQuery(joinProjection(projection)), new String[]{uri.getLastPathSegment()});
                notifyUri = PollTable.CONTENT_URI;
                break;
            case POLL_ID:
                cursor = db.rawQuery(PollTable.createPollByIdQuery(joinProjection(projection)), new String[]{uri.getLastPathSegment()});
                notifyUri = PollTable.CONTENT_URI;
                break;
            case AGENDA_FILTER_STATUS:
                // Builds one synthetic row from the projection's format strings; see
                // queryFilterStatus.
                cursor = queryFilterStatus(db, projection, uri.getLastPathSegment());
                notifyUri = FilterTable.CONTENT_URI;
                break;
            case AGENDA_MICRO_SESSIONS:
                // Gives one row with one column: the number of the list's items that have a
                // parent, which are its micro-sessions. The projection is ignored.
                cursor = db.rawQuery("SELECT count(*) FROM items WHERE items.list_id = ? AND items.parent_id IS NOT NULL",
                        new String[]{uri.getLastPathSegment()});
                notifyUri = ItemTable.CONTENT_URI;
                break;
            default:
                // isQuery true lets the target join other tables for reading.
                Target target = buildTarget(uri, match, true);
                // The caller's sortOrder wins over the target's default. The distinct flag comes
                // from the target, and there is no GROUP BY, HAVING or LIMIT.
                cursor = db.query(target.distinct, target.table, projection, target.selection(selection),
                        target.selectionArgs(selectionArgs), null, null, sortOrder != null ? sortOrder : target.defaultSort, null);
                // This is the URI writes are announced on, often the base URI of a table other
                // than the one the path names, for example UserTable.CONTENT_URI for exhibitor
                // staff.
                notifyUri = target.notifyUri;
        }
        // Every branch sets notifyUri before this line, so each cursor is registered to reload on
        // changes to its table.
        cursor.setNotificationUri(getContext().getContentResolver(), notifyUri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table and notifyUri are used: an insert through a narrowing URI such as
        // lead/temp/x ignores that URI's where part.
        final Target target = buildTarget(uri, match(uri), false);
        // SQLiteDatabase.insert returns -1 when the row could not be stored.
        final long rowId = mOpenHelper.getWritableDatabase().insert(target.table, null, values);
        if (rowId == -1) {
            // A failed insert returns null and announces nothing.
            return null;
        }
        notifyChange(target.notifyUri);
        // Appends the new row id to the given URI; an insert into .../lead that stores row 7
        // returns .../lead/7.
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Inserts all rows in one transaction and announces the change once. Beacon messages keep the
     * has_seen flag of the rows they replace.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int match = match(uri);
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Beacon messages skip the plain insert loop so that upsertValues can keep the has_seen
        // flag. The count returned is always the number of values passed in.
        if (match == BEACON_MESSAGES) {
            BeaconMessagesTable.upsertValues(db, Arrays.asList(values));
            notifyChange(BeaconMessagesTable.CONTENT_URI);
            return values.length;
        }
        final Target target = buildTarget(uri, match, false);
        // Counts only rows the database accepted; a failing row is skipped while the others still
        // commit with the transaction.
        int inserted = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(target.table, null, value) != -1) {
                    inserted++;
                }
            }
            // Reached only if no insert threw; an exception leaves the transaction unmarked, and
            // endTransaction then rolls it back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, and none when nothing was stored.
        if (inserted > 0) {
            notifyChange(target.notifyUri);
        }
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final Target target = buildTarget(uri, match(uri), false);
        // target.selection and target.selectionArgs put the URI's own clauses and arguments ahead
        // of the caller's. For example, lead/5 with the caller's "x = ?" and ["a"] becomes
        // "(lead.lead_id = ?) AND (x = ?)" with ["5", "a"].
        final int updated = mOpenHelper.getWritableDatabase().update(target.table, values, target.selection(selection),
                target.selectionArgs(selectionArgs));
        // An update that matched no rows sends no notification.
        if (updated > 0) {
            notifyChange(target.notifyUri);
        }
        return updated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Uses the plain table and combines the selection the same way as update, so a URI's own
        // rows always bound the caller's selection.
        final Target target = buildTarget(uri, match(uri), false);
        final int deleted = mOpenHelper.getWritableDatabase().delete(target.table, target.selection(selection),
                target.selectionArgs(selectionArgs));
        // A delete that removed no rows sends no notification.
        if (deleted > 0) {
            notifyChange(target.notifyUri);
        }
        return deleted;
    }

    /**
     * Applies the whole batch in one transaction: either every operation is stored or none is.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // Opening the writable database here makes the transaction cover the inserts, updates and
        // deletes that the batch runs through this provider.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // ContentProvider.applyBatch runs each operation through this provider's insert,
            // update or delete, so each announces its own change. If any operation throws, the
            // success mark below is skipped and every earlier operation is rolled back.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        // Single-row URIs give item types and the user lists give the user directory type.
        // Computed rows give null, and every other URI takes the directory type of the table its
        // writes notify.
        switch (match(uri)) {
            // An activity group URI lists that group's activities, so it reports the activity
            // directory type.
            case ACTIVITY_GROUP_ID:
                return ActivityTable.CONTENT_TYPE;
            case ACTIVITY_ID:
                return ActivityTable.CONTENT_ITEM_TYPE;
            case BEACON_MESSAGES_ID:
                return BeaconMessagesTable.CONTENT_ITEM_TYPE;
            case EXHIBITOR_PORTAL_MAPPING_ID:
                return ExhibitorPortalMappingTable.CONTENT_ITEM_TYPE;
            case FILTER_ID:
                return FilterTable.CONTENT_ITEM_TYPE;
            case HASHTAG_NAME:
                return HashtagTable.CONTENT_ITEM_TYPE;
            case LEAD_ID:
            case LEAD_TEMP_ID:
                return LeadsTable.CONTENT_ITEM_TYPE;
            case POLL_ID:
                return PollTable.CONTENT_ITEM_TYPE;
            case SURVEY_ID:
            case SURVEY_FOR_ITEM:
                return SurveyTable.CONTENT_ITEM_TYPE;
            case USER_ID:
                return UserTable.CONTENT_ITEM_TYPE;
            case ITEM_ID:
                return ItemTable.CONTENT_ITEM_TYPE;
            case ROOM_ID:
                return RoomTable.CONTENT_ITEM_TYPE;
            case CHANNEL_BLOCK_USER_ID:
                return ChannelBlockUserTable.CONTENT_ITEM_TYPE;
            case USER_EXHIBITOR_MAPPING_USERS:
            case USER_FOLLOWED_BY_ID:
            case USER_FOLLOWING_ID:
            case USER_SPEAKERS:
            case USER_GROUP:
            case USER_GROUP_POINTS:
            case LEADERBOARD:
            case LEADERBOARD_GROUP:
                return UserTable.CONTENT_TYPE;
            case AGENDA_DAYS:
            case AGENDA_DAYS_BY_IDS:
            case AGENDA_FILTER_STATUS:
            case AGENDA_MICRO_SESSIONS:
            // These rows come from computed queries or a table named at run time, so they have no
            // MIME type.
            case REACT_QUERY_LOCAL:
                return null;
            default:
                // Matches the URI a second time and resolves the plain write target. items/ids/a,b
                // gives ItemTable.CONTENT_TYPE, while list and event_updater give null because
                // contentTypeOf does not know their URIs.
                return contentTypeOf(buildTarget(uri, match(uri), false).notifyUri);
        }
    }

    /**
     * The directory type of the table a base CONTENT_URI names.
     */
    private static String contentTypeOf(Uri contentUri) {
        // A parallel array to contentUris below: entry i of one belongs to entry i of the other,
        // so both must keep the same length and order.
        final String[] contentTypes = {
                ActivityGroupTable.CONTENT_TYPE, ActivityTable.CONTENT_TYPE, BeaconMessagesTable.CONTENT_TYPE,
                ExhibitorPortalMappingTable.CONTENT_TYPE, FilterTable.CONTENT_TYPE, GlobalSearchFTSTable.CONTENT_TYPE,
                HashtagTable.CONTENT_TYPE, LeadsTable.CONTENT_TYPE, PollTable.CONTENT_TYPE, SurveyListMappingTable.CONTENT_TYPE,
                SurveyReferenceTable.CONTENT_TYPE, SurveyTable.CONTENT_TYPE, UserExhibitorMappingTable.CONTENT_TYPE,
                UserSyncTable.CONTENT_TYPE, UserTable.CONTENT_TYPE, ItemTable.CONTENT_TYPE, BoothTable.CONTENT_TYPE,
                FileTable.CONTENT_TYPE, ItemFileTable.CONTENT_TYPE, GroupTable.CONTENT_TYPE, ItemRatingsTable.CONTENT_TYPE,
                NotificationsTable.CONTENT_TYPE, RoomTable.CONTENT_TYPE, RoomUserTable.CONTENT_TYPE, MessageTable.CONTENT_TYPE,
                ChannelBlockUserTable.CONTENT_TYPE};
        final Uri[] contentUris = {
                ActivityGroupTable.CONTENT_URI, ActivityTable.CONTENT_URI, BeaconMessagesTable.CONTENT_URI,
                ExhibitorPortalMappingTable.CONTENT_URI, FilterTable.CONTENT_URI, GlobalSearchFTSTable.CONTENT_URI,
                HashtagTable.CONTENT_URI, LeadsTable.CONTENT_URI, PollTable.CONTENT_URI, SurveyListMappingTable.CONTENT_URI,
                SurveyReferenceTable.CONTENT_URI, SurveyTable.CONTENT_URI, UserExhibitorMappingTable.CONTENT_URI,
                UserSyncTable.CONTENT_URI, UserTable.CONTENT_URI, ItemTable.CONTENT_URI, BoothTable.CONTENT_URI,
                FileTable.CONTENT_URI, ItemFileTable.CONTENT_URI, GroupTable.CONTENT_URI, ItemRatingsTable.CONTENT_URI,
                NotificationsTable.CONTENT_URI, RoomTable.CONTENT_URI, RoomUserTable.CONTENT_URI, MessageTable.CONTENT_URI,
                ChannelBlockUserTable.CONTENT_URI};
        // Linear search by Uri.equals. Only the exact base URI matches, so a child URI such as one
        // ending in an id finds nothing.
        for (int i = 0; i < contentUris.length; i++) {
            if (contentUris[i].equals(contentUri)) {
                return contentTypes[i];
            }
        }
        // Reached for tables outside the two arrays, such as list, event_updater and item_speaker.
        return null;
    }

    /**
     * Values for one survey_reference row. The mapping id and the two flags are left out when
     * unknown or false, so an update never wipes a stored mapping id or takes back a start or
     * completion; a blank item id is stored as NULL, the mark of a global survey.
     */
    public static ContentValues getContentValuesForSurveyReference(String itemMappingId, String surveyId, String itemId,
                                                                   boolean isStarted, boolean isCompleted) {
        ContentValues values = new ContentValues();
        // A missing key leaves the stored column untouched on update; on insert the column takes
        // its default.
        if (itemMappingId != null) {
            values.put(SurveyReferenceTable.SurveyReferenceColumns.ITEM_MAPPING_ID, itemMappingId);
        }
        values.put(SurveyReferenceTable.SurveyReferenceColumns.SURVEY_ID, surveyId);
        // isBlank treats null, "" and whitespace-only ids alike, so each of them stores NULL.
        if (StringUtils.isBlank(itemId)) {
            values.putNull(SurveyReferenceTable.SurveyReferenceColumns.ITEM_ID);
        } else {
            values.put(SurveyReferenceTable.SurveyReferenceColumns.ITEM_ID, itemId);
        }
        // Only true is ever written: passing false never resets a stored 1 to 0.
        if (isStarted) {
            values.put(SurveyReferenceTable.SurveyReferenceColumns.STARTED, 1);
        }
        if (isCompleted) {
            values.put(SurveyReferenceTable.SurveyReferenceColumns.COMPLETED, 1);
        }
        return values;
    }

    private int match(Uri uri) {
        // Every entry point matches through here, so an unknown URI fails the same way everywhere
        // instead of falling into a switch default.
        final int match = mUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return match;
    }

    private void notifyChange(Uri uri) {
        // A null observer excludes none, so every registered observer of the URI is told, the
        // caller's own included.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Picks the table and rows a URI stands for. Reads may join other tables in; writes always
     * go to the single table the URI belongs to.
     */
    private Target buildTarget(Uri uri, int match, boolean isQuery) {
        // Segments are counted from 0. In filter/filter_item_count/G/search/ab, get(2) is "G" and
        // last is "ab".
        final List<String> segments = uri.getPathSegments();
        final String last = uri.getLastPathSegment();
        switch (match) {
            // The URI means the activity feed when read but the activity_group table when written.
            // Reads watch ActivityTable.CONTENT_URI, and writes announce on
            // ActivityGroupTable.CONTENT_URI.
            case ACTIVITY_GROUP:
                // Reads are the feed: every activity with its source user, which the feeds group by
                // activity_group_id themselves.
                if (isQuery) {
                    return new Target(ACTIVITY_JOIN_USER, ActivityTable.CONTENT_URI).sort(ActivityTable.DEFAULT_SORT_CREATED);
                }
                return new Target("activity_group", ActivityGroupTable.CONTENT_URI)
                        .sort(ActivityGroupTable.DEFAULT_SORT_CREATED);
            case ACTIVITY_GROUP_BY_GROUPING_ID:
                // Reads are the activities of the groups stored under the grouping (a user's id).
                if (isQuery) {
                    // The sub-select's single placeholder takes the grouping id from the last
                    // segment.
                    return new Target(ACTIVITY_JOIN_USER, ActivityTable.CONTENT_URI)
                            .where("activity." + ActivityTable.ActivityColumns.ACTIVITY_GROUP_ID + " IN (SELECT activity_group."
                                    + ActivityGroupTable.ActivityGroupColumns.ACTIVITY_GROUP_ID + " FROM activity_group WHERE activity_group."
                                    + ActivityGroupTable.ActivityGroupColumns.GROUPING_ID + " = ?)", last)
                            .sort(ActivityTable.DEFAULT_SORT_CREATED);
                }
                // Writes go to activity_group rows stored under the grouping id.
                return new Target("activity_group", ActivityGroupTable.CONTENT_URI)
                        .where("activity_group." + ActivityGroupTable.ActivityGroupColumns.GROUPING_ID + " = ?", last)
                        .sort(ActivityGroupTable.DEFAULT_SORT_CREATED);
            case ACTIVITY_GROUP_ID:
                // The activities grouped under the group, with their source users.
                return new Target(isQuery ? ACTIVITY_JOIN_USER : "activity", ActivityTable.CONTENT_URI)
                        .where("activity." + ActivityTable.ActivityColumns.ACTIVITY_GROUP_ID + " = ?", last)
                        .sort(ActivityTable.DEFAULT_SORT_CREATED);

            case ACTIVITY:
                // Writes reach the activity table alone; reads add the source user's columns
                // through the outer join.
                return new Target(isQuery ? ACTIVITY_JOIN_USER : "activity", ActivityTable.CONTENT_URI).sort(ActivityTable.DEFAULT_SORT_CREATED);
            case ACTIVITY_BY_MAPPING_ID:
                return new Target(isQuery ? ACTIVITY_JOIN_USER : "activity", ActivityTable.CONTENT_URI)
                        .where("activity." + ActivityTable.ActivityColumns.MAPPING_ID + " = ?", last)
                        .sort(ActivityTable.DEFAULT_SORT_CREATED);
            case ACTIVITY_ID:
                return new Target(isQuery ? ACTIVITY_JOIN_USER : "activity", ActivityTable.CONTENT_URI)
                        .where("activity." + ActivityTable.ActivityColumns.ACTIVITY_ID + " = ?", last)
                        .sort(ActivityTable.DEFAULT_SORT_CREATED);

            // Query parameters may narrow the rows; see beaconMessagesTarget.
            case BEACON_MESSAGES:
                return beaconMessagesTarget(uri);
            case BEACON_MESSAGES_UNIQUE_UUID:
                // DISTINCT together with a narrow projection, such as the beacon id alone, gives
                // each beacon once.
                return new Target("beacon_messages", BeaconMessagesTable.CONTENT_URI).distinct();
            case BEACON_MESSAGES_UPDATE:
                // The whole table with no rows of its own, so an update here is bounded only by
                // the caller's selection.
                return new Target("beacon_messages", BeaconMessagesTable.CONTENT_URI);
            case BEACON_MESSAGES_FOR_BEACON:
                return new Target("beacon_messages", BeaconMessagesTable.CONTENT_URI)
                        .where("beacon_messages." + BeaconMessagesTable.BeaconMessagesColumns.BEACON_ID + " = ?", last)
                        .sort(BeaconMessagesTable.DEFAULT_SORT);
            case BEACON_MESSAGES_ID:
                return new Target("beacon_messages", BeaconMessagesTable.CONTENT_URI)
                        .where("beacon_messages." + BeaconMessagesTable.BeaconMessagesColumns.BEACON_MESSAGE_ID + " = ?", last);

            // Like the other plain table cases, this carries no where clause and no default sort.
            case EXHIBITOR_PORTAL_MAPPING:
                return new Target("exhibitor_portal_mapping", ExhibitorPortalMappingTable.CONTENT_URI);
            case EXHIBITOR_PORTAL_MAPPING_ID:
                return new Target("exhibitor_portal_mapping", ExhibitorPortalMappingTable.CONTENT_URI)
                        .where("exhibitor_portal_mapping." + ExhibitorPortalMappingTable.ExhibitorPortalMappingColumn.MAPPING_ID + " = ?", last);

            case FILTER:
                // Writes take no notice of defaultSort; it only matters when the URI is read.
                return new Target("filter", FilterTable.CONTENT_URI).sort(FilterTable.DEFAULT_SORT_FILTERS);
            case FILTER_BY_GROUP_ID:
                return new Target("filter", FilterTable.CONTENT_URI)
                        .where("filter." + FilterTable.FilterColumns.FILTER_GROUP_ID + " = ?", last)
                        .sort(FilterTable.DEFAULT_SORT_FILTERS);
            case FILTER_BY_LIST_ID:
                return new Target("filter", FilterTable.CONTENT_URI)
                        .where("filter." + FilterTable.FilterColumns.LIST_ID + " = ?", last)
                        .sort(FilterTable.DEFAULT_SORT_FILTERS);
            // The group id is segment 2. A filter with no items comes back with NULL item_count
            // because of the outer join.
            case FILTER_ITEM_COUNT:
                // The group's filters, each with the number of items in it as item_count.
                return new Target(isQuery ? "filter LEFT OUTER JOIN (" + ITEM_COUNTS_BY_FILTER + ") AS item_counts"
                        + " ON item_counts.counted_filter_id = filter.filter_id" : "filter", FilterTable.CONTENT_URI)
                        .where("filter." + FilterTable.FilterColumns.FILTER_GROUP_ID + " = ?", segments.get(2))
                        .sort(FilterTable.DEFAULT_SORT_FILTERS);
            // For filter/filter_item_count/G/search/ab the arguments are ["%ab%", "G"]. The
            // pattern comes first because the sub-select's LIKE precedes the where clause.
            case FILTER_ITEM_COUNT_SEARCH:
                // As above, counting only the items whose name contains the search text.
                if (!isQuery) {
                    return new Target("filter", FilterTable.CONTENT_URI)
                            .where("filter." + FilterTable.FilterColumns.FILTER_GROUP_ID + " = ?", segments.get(2));
                }
                return new Target("filter LEFT OUTER JOIN (" + ITEM_COUNTS_BY_FILTER_SEARCH + ") AS item_counts"
                        + " ON item_counts.counted_filter_id = filter.filter_id", FilterTable.CONTENT_URI, "%" + last + "%")
                        .where("filter." + FilterTable.FilterColumns.FILTER_GROUP_ID + " = ?", segments.get(2))
                        .sort(FilterTable.DEFAULT_SORT_FILTERS);
            // The sub-select's placeholder takes the item id from the last segment.
            case FILTER_BY_ITEM_ID:
                // The filters (exhibitor categories) the item is in.
                return new Target("filter", FilterTable.CONTENT_URI)
                        .where("filter.filter_id IN (SELECT item_filter.filter_id FROM item_filter WHERE item_filter.item_id = ?)", last)
                        .sort(FilterTable.DEFAULT_SORT_FILTERS);
            case FILTER_ID:
                return new Target("filter", FilterTable.CONTENT_URI)
                        .where("filter." + FilterTable.FilterColumns.FILTER_ID + " = ?", last);

            case GLOBAL_SEARCH:
                return new Target("global_search_table", GlobalSearchFTSTable.CONTENT_URI);
            // The trailing * makes a full-text prefix query, so "conf" matches words that begin
            // with conf.
            case GLOBAL_SEARCH_QUERY:
                // Matches words starting with the search text.
                return new Target("global_search_table", GlobalSearchFTSTable.CONTENT_URI)
                        .where(GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.BODY + " MATCH ?", last + "*")
                        .sort(GlobalSearchFTSTable.GLOBAL_SEARCH_SORT_ORDER);

            // Sorted by the table's trending order when read.
            case HASHTAG:
                return new Target("hashtag", HashtagTable.CONTENT_URI).sort(HashtagTable.DEFAULT_SORT_TRENDING);
            // query answers hashtag/search through its own raw SQL, so this target serves only
            // writes: the names that start with the text.
            case HASHTAG_SEARCH:
                return new Target("hashtag", HashtagTable.CONTENT_URI)
                        .where("hashtag." + HashtagTable.HashtagColumns.HASHTAG_NAME + " LIKE ?", last + "%");
            // Like the search case, reads go through query's raw SQL, so this serves writes.
            case HASHTAG_NAME:
                return new Target("hashtag", HashtagTable.CONTENT_URI)
                        .where("hashtag." + HashtagTable.HashtagColumns.HASHTAG_NAME + " = ?", last);

            case LEAD:
                return new Target("lead", LeadsTable.CONTENT_URI).sort(LeadsTable.DEFAULT_SORT);
            case LEAD_TEMP_ID:
                return new Target("lead", LeadsTable.CONTENT_URI)
                        .where("lead." + LeadsTable.LeadColumns.TEMP_ID + " = ?", last);
            // The user id is turned into text to bind. Unsynced leads of other users are left out,
            // while every synced lead stays in.
            case LEAD_LIST:
                // Synced leads, and of the unsynced ones only those the current user scanned.
                return new Target("lead", LeadsTable.CONTENT_URI)
                        .where("lead." + LeadsTable.LeadColumns.IS_SYNCED + " != 0 OR lead." + LeadsTable.LeadColumns.LEAD_CAPTURER_ID + " = ?",
                                String.valueOf(StateManager.getUserId(getContext())))
                        .sort(LeadsTable.DEFAULT_SORT);
            case LEAD_ID:
                return new Target("lead", LeadsTable.CONTENT_URI)
                        .where("lead." + LeadsTable.LeadColumns.LEAD_ID + " = ?", last);

            case POLL:
                return new Target("poll", PollTable.CONTENT_URI).sort(PollTable.SORT_BY_NAME_ASC);
            // query handles the three poll URIs with raw SQL, so these targets serve writes only.
            case POLL_GLOBAL:
                // A poll with no item id is global; this clause binds no arguments.
                return new Target("poll", PollTable.CONTENT_URI).where("poll." + PollTable.PollColumns.ITEM_ID + " IS NULL");
            case POLL_BY_ITEM_ID:
                return new Target("poll", PollTable.CONTENT_URI).where("poll." + PollTable.PollColumns.ITEM_ID + " = ?", last);
            case POLL_ID:
                return new Target("poll", PollTable.CONTENT_URI).where("poll." + PollTable.PollColumns.POLL_ID + " = ?", last);

            case SURVEY_LIST_MAPPING:
                return new Target("survey_list_mapping", SurveyListMappingTable.CONTENT_URI);
            case SURVEY_LIST_MAPPING_ID:
                return new Target("survey_list_mapping", SurveyListMappingTable.CONTENT_URI)
                        .where("survey_list_mapping." + SurveyListMappingTable.SurveyListMappingColumns.LIST_MAPPING_ID + " = ?", last);

            case SURVEY_REFERENCE:
                return new Target("survey_reference", SurveyReferenceTable.CONTENT_URI);
            case SURVEY_REFERENCE_MAPPING_ID:
                return new Target("survey_reference", SurveyReferenceTable.CONTENT_URI)
                        .where("survey_reference." + SurveyReferenceTable.SurveyReferenceColumns.ITEM_MAPPING_ID + " = ?", last);
            case SURVEY_REFERENCE_SURVEY_ID:
                return new Target("survey_reference", SurveyReferenceTable.CONTENT_URI)
                        .where("survey_reference." + SurveyReferenceTable.SurveyReferenceColumns.SURVEY_ID + " = ?", last);

            case SURVEYS:
                return new Target("surveys", SurveyTable.CONTENT_URI);
            // Writes change only the surveys flagged global. The sort is dropped for writes, since
            // the joined order columns are not there.
            case SURVEYS_GLOBAL:
                // Global surveys, with the user's progress from their reference row (item_id NULL).
                return new Target(isQuery ? "surveys LEFT OUTER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id"
                        + " AND survey_reference.item_id IS NULL" : "surveys", SurveyTable.CONTENT_URI)
                        .where("surveys." + SurveyTable.SurveyColumns.IS_GLOBAL + " = 1")
                        .sort(isQuery ? SurveyTable.DEFAULT_SORT : null);
            // The inner join drops surveys with no reference row for the item; the item id is
            // bound as the join's table argument.
            case SURVEYS_BY_ITEM_ID:
                // The item's surveys are the ones with a reference row for the item; reads get that
                // row's progress with each survey.
                if (isQuery) {
                    return new Target("surveys JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id"
                            + " AND survey_reference.item_id = ?", SurveyTable.CONTENT_URI, last)
                            .sort(SurveyTable.DEFAULT_SORT);
                }
                return new Target("surveys", SurveyTable.CONTENT_URI)
                        .where("surveys.survey_id IN (SELECT survey_reference.survey_id FROM survey_reference WHERE survey_reference.item_id = ?)", last);
            case SURVEY_FOR_ITEM:
                if (isQuery) {
                    return new Target("surveys JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id"
                            + " AND survey_reference.item_id = ?", SurveyTable.CONTENT_URI, segments.get(2))
                            .where("surveys." + SurveyTable.SurveyColumns.SURVEY_ID + " = ?", last);
                }
                return new Target("surveys", SurveyTable.CONTENT_URI)
                        .where("surveys." + SurveyTable.SurveyColumns.SURVEY_ID + " = ?", last);
            case SURVEY_ID:
                return new Target("surveys", SurveyTable.CONTENT_URI)
                        .where("surveys." + SurveyTable.SurveyColumns.SURVEY_ID + " = ?", last);

            case USER_EXHIBITOR_MAPPING:
                return new Target("user_exhibitor_mapping", UserExhibitorMappingTable.CONTENT_URI);
            // The item id is segment 2. Changes here announce on UserTable.CONTENT_URI, so staff
            // lists reload when users change.
            case USER_EXHIBITOR_MAPPING_USERS:
                // The exhibitor's booth staff as user rows.
                return new Target("user", UserTable.CONTENT_URI)
                        .where("user.user_id IN (SELECT user_exhibitor_mapping.user_id FROM user_exhibitor_mapping"
                                + " WHERE user_exhibitor_mapping.item_id = ?)", segments.get(2))
                        .sort(UserTable.DEFAULT_SORT_ALPHA);
            // The link rows of one exhibitor, with the item id taken from segment 2.
            case USER_EXHIBITOR_MAPPING_USER_IDS:
                return new Target("user_exhibitor_mapping", UserExhibitorMappingTable.CONTENT_URI)
                        .where("user_exhibitor_mapping." + UserExhibitorMappingTable.UserExhibitorColumns.ITEM_ID + " = ?", segments.get(2));
            case USER_EXHIBITOR_MAPPING_ID:
                return new Target("user_exhibitor_mapping", UserExhibitorMappingTable.CONTENT_URI)
                        .where("user_exhibitor_mapping." + UserExhibitorMappingTable.UserExhibitorColumns.MAPPING_ID + " = ?", last);

            case USER_SYNC:
                return new Target("user_sync", UserSyncTable.CONTENT_URI);

            case USER:
                return new Target("user", UserTable.CONTENT_URI).sort(UserTable.DEFAULT_SORT_ALPHA);
            // The text from the last segment fills all three placeholders of USER_SEARCH_CLAUSE as
            // a %text% contains-pattern.
            case USER_SEARCH:
                return new Target("user", UserTable.CONTENT_URI)
                        .where(USER_SEARCH_CLAUSE, "%" + last + "%", "%" + last + "%", "%" + last + "%")
                        .sort(UserTable.DEFAULT_SORT_ALPHA);
            case USER_IDS:
                return userIdsTarget(last);
            // The id list's arguments come before the three search patterns. For
            // user/ids/1,2/search/an the arguments are ["1", "2", "%an%", "%an%", "%an%"].
            case USER_IDS_SEARCH:
                return userIdsTarget(segments.get(2))
                        .where(USER_SEARCH_CLAUSE, "%" + last + "%", "%" + last + "%", "%" + last + "%");
            // The highest points come first within the group.
            case USER_GROUP_POINTS:
                return userGroupTarget(last).sort(UserTable.UserColumns.POINTS + " DESC");
            case USER_GROUP:
                return userGroupTarget(last).sort(UserTable.DEFAULT_SORT_ALPHA);
            // Rows are narrowed by query parameters rather than path segments; see
            // userMentionTarget.
            case USER_MENTION:
                return userMentionTarget(uri);
            case USER_FOLLOWED_BY:
                // The follow links themselves: user_id is followed by follower_id. A delete without
                // a selection names the pair in its arguments.
                Target connections = new Target("user_connection", UserTable.CONTENT_URI);
                // insert ignores the where, so a follow is stored from its values alone. Update
                // and delete bind the user id and then the follower id first among the selection
                // arguments, with any caller clause ANDed after.
                return isQuery ? connections : connections.where(UserConnections.USER_ID + " = ? AND " + UserConnections.FOLLOWER_ID + " = ?");
            case USER_FOLLOWED_BY_ID:
                // The users who follow the given user.
                return new Target("user", UserTable.CONTENT_URI)
                        .where("user.user_id IN (SELECT user_connection." + UserConnections.FOLLOWER_ID + " FROM user_connection"
                                + " WHERE user_connection." + UserConnections.USER_ID + " = ?)", last)
                        .sort(UserTable.DEFAULT_SORT_ALPHA);
            case USER_FOLLOWING_ID:
                // The users the given user follows.
                return new Target("user", UserTable.CONTENT_URI)
                        .where("user.user_id IN (SELECT user_connection." + UserConnections.USER_ID + " FROM user_connection"
                                + " WHERE user_connection." + UserConnections.FOLLOWER_ID + " = ?)", last)
                        .sort(UserTable.DEFAULT_SORT_ALPHA);
            case USER_SPEAKERS:
                // The speakers of the given session.
                return new Target("user", UserTable.CONTENT_URI)
                        .where("user.user_id IN (SELECT item_speaker." + ItemSpeakers.USER_ID + " FROM item_speaker"
                                + " WHERE item_speaker." + ItemSpeakers.ITEM_ID + " = ?)", last)
                        .sort(UserTable.DEFAULT_SORT_ALPHA);
            // The id may match more than one row; sorting is_complete descending puts the complete
            // one first for a caller that reads only the first row.
            case USER_ID:
                // The complete row first, where a user also has an incomplete one.
                return new Target("user", UserTable.CONTENT_URI)
                        .where("user." + UserTable.UserColumns.USER_ID + " = ?", last)
                        .sort(UserTable.UserColumns.IS_COMPLETE + " DESC");
            // The same users as the user list, ordered by score.
            case LEADERBOARD:
                return new Target("user", UserTable.CONTENT_URI).sort(UserTable.SCORE_SORT);
            case LEADERBOARD_GROUP:
                return userGroupTarget(last).sort(UserTable.SCORE_SORT);

            case ITEMS:
                return new Target("items", ItemTable.CONTENT_URI);
            // items/ids/a,b,c becomes "items.id IN (?, ?, ?)" with ["a", "b", "c"]; reads also
            // bring in list columns.
            case ITEMS_BY_IDS:
                return new Target(isQuery ? ITEMS_JOIN_LIST : "items", ItemTable.CONTENT_URI)
                        .whereIn("items." + ItemTable.ItemColumns.ID, last);
            case AGENDA_ITEMS_BY_IDS:
                // Reads come from the colors sub-select, so each row has its filter colors,
                // ordered as the agenda orders sessions.
                return new Target(isQuery ? AGENDA_ITEMS_JOIN_LIST : "items", ItemTable.CONTENT_URI)
                        .whereIn("items." + ItemTable.ItemColumns.ID, last)
                        .sort(ItemTable.DEFAULT_SORT_AGENDA);
            case AGENDA:
                return agendaTarget(uri, isQuery);
            // One row per distinct start_date among the list's top-level or parent-selected items
            // that pass the applied filters. The sub-select keeps id, list_id and parent_id for
            // those clauses, and writes fall back to items with no sort.
            case AGENDA_DAYS:
                return parentTarget(new Target(isQuery ? AGENDA_DAYS_TABLE : "items", ItemTable.CONTENT_URI).distinct()
                        .where("items." + ItemTable.ItemColumns.LIST_ID + " = ?", last)
                        .where(APPLIED_FILTERS_CLAUSE), uri)
                        .sort(isQuery ? "Days" : null);
            // As AGENDA_DAYS, but the items come from an id list in the last segment rather than a
            // list id, and the applied filters are not checked.
            case AGENDA_DAYS_BY_IDS:
                return parentTarget(new Target(isQuery ? AGENDA_DAYS_TABLE : "items", ItemTable.CONTENT_URI).distinct()
                        .whereIn("items." + ItemTable.ItemColumns.ID, last), uri)
                        .sort(isQuery ? "Days" : null);
            // query serves these two with its own SQL, so this target only names the list's items
            // for writes.
            case AGENDA_FILTER_STATUS:
            case AGENDA_MICRO_SESSIONS:
                return new Target("items", ItemTable.CONTENT_URI).where("items." + ItemTable.ItemColumns.LIST_ID + " = ?", last);
            // Both arguments are bound in order: the list id from segment 2, then the filter id
            // from the last segment.
            case ITEMS_FOR_FILTER:
                return new Target(isQuery ? ITEMS_JOIN_LIST : "items", ItemTable.CONTENT_URI)
                        .where("items." + ItemTable.ItemColumns.LIST_ID + " = ?", segments.get(2))
                        .where("items.id IN (SELECT item_filter.item_id FROM item_filter WHERE item_filter.filter_id = ?)", last);
            // The item id from the last segment; reads also bring in the list's columns.
            case ITEM_ID:
                return new Target(isQuery ? ITEMS_JOIN_LIST : "items", ItemTable.CONTENT_URI)
                        .where("items." + ItemTable.ItemColumns.ID + " = ?", last);

            case BOOTH:
                return new Target("booth", BoothTable.CONTENT_URI);
            // A booth joins to every item whose location or booth identifier equals its name. A
            // booth shared by two items gives two rows, and one with no items gives one row with
            // NULL item columns.
            case BOOTH_ALL:
                return new Target(isQuery ? "booth LEFT OUTER JOIN items ON items." + ItemTable.ItemColumns.LOCATION + " = booth."
                        + BoothTable.BoothColumns.NAME + " OR items." + ItemTable.ItemColumns.BOOTH_IDENTIFIER + " = booth."
                        + BoothTable.BoothColumns.NAME : "booth", BoothTable.CONTENT_URI);

            case FILE:
                return new Target("file", FileTable.CONTENT_URI);
            case FILE_BY_LIST_ID:
                // The list id comes from the last segment.
                return new Target("file", FileTable.CONTENT_URI).where("file." + FileTable.FileColumns.LIST_ID + " = ?", last);
            case FILE_BY_DOWNLOAD_ID:
                // Finds the file row by the download id in the last segment.
                return new Target("file", FileTable.CONTENT_URI).where("file." + FileTable.FileColumns.DOWNLOAD_ID + " = ?", last);
            // Finds the rows whose is_downloaded flag is 0.
            case FILE_NOT_DOWNLOADED:
                return new Target("file", FileTable.CONTENT_URI).where("file." + FileTable.FileColumns.IS_DOWNLOADED + " = 0");

            case ITEM_FILE:
                return new Target("item_file", ItemFileTable.CONTENT_URI);
            // As for files, the item file rows are found by item id, by download id, or by not
            // being downloaded yet.
            case ITEM_FILE_BY_ITEM_ID:
                return new Target("item_file", ItemFileTable.CONTENT_URI)
                        .where("item_file." + ItemFileTable.ItemFileColumns.ITEM_ID + " = ?", last);
            case ITEM_FILE_BY_DOWNLOAD_ID:
                return new Target("item_file", ItemFileTable.CONTENT_URI)
                        .where("item_file." + ItemFileTable.ItemFileColumns.DOWNLOAD_ID + " = ?", last);
            case ITEM_FILE_NOT_DOWNLOADED:
                return new Target("item_file", ItemFileTable.CONTENT_URI)
                        .where("item_file." + ItemFileTable.ItemFileColumns.IS_DOWNLOADED + " = 0");

            case USER_GROUPS:
                return new Target("user_group", GroupTable.CONTENT_URI);
            // Leaves out groups whose is_hardcoded flag is set.
            case USER_GROUPS_NOT_HARDCODED:
                return new Target("user_group", GroupTable.CONTENT_URI)
                        .where("user_group." + GroupTable.GroupColumns.IS_HARDCODED + " = 0");

            case ITEM_RATINGS:
                return new Target("item_ratings", ItemRatingsTable.CONTENT_URI);
            // The sort names its table because the read joins user, and user shares the user_id
            // column.
            case ITEM_RATINGS_BY_ITEM_ID:
                // The item's ratings with the rating users.
                return new Target(isQuery ? "item_ratings LEFT OUTER JOIN user ON user.user_id = item_ratings.user_id" : "item_ratings",
                        ItemRatingsTable.CONTENT_URI)
                        .where("item_ratings." + ItemRatingsTable.ItemRatingsColumns.ITEM_ID + " = ?", last)
                        .sort("item_ratings." + ItemRatingsTable.DEFAULT_SORT);

            case NOTIFICATIONS:
                return new Target("notifications", NotificationsTable.CONTENT_URI);

            case ROOM:
                return new Target("room", RoomTable.CONTENT_URI);
            case ROOM_ID:
                return new Target("room", RoomTable.CONTENT_URI).where("room." + RoomTable.RoomColumns.ROOM_ID + " = ?", last);
            // The mapping has no URI of its own, so changes announce on RoomTable.CONTENT_URI.
            case SESSION_ROOM_MAPPING:
                return new Target("session_room_mapping", RoomTable.CONTENT_URI);
            case ROOM_USER:
                return new Target("room_user", RoomUserTable.CONTENT_URI);
            case ROOM_USER_BY_ROOM_ID:
                return new Target("room_user", RoomUserTable.CONTENT_URI)
                        .where("room_user." + RoomUserTable.RoomUserColumns.ROOM_ID + " = ?", last);
            // Messages are sorted the same way whether or not a room narrows them.
            case MESSAGE:
                return new Target("message", MessageTable.CONTENT_URI).sort(MessageTable.DEFAULT_SORT);
            case MESSAGE_BY_ROOM_ID:
                return new Target("message", MessageTable.CONTENT_URI)
                        .where("message." + MessageTable.MessageColumns.ROOM_ID + " = ?", last)
                        .sort(MessageTable.DEFAULT_SORT);
            case CHANNEL_BLOCK_USER:
                return new Target("channel_block_user", ChannelBlockUserTable.CONTENT_URI);
            // Rows are found by blocked user id, so a user can be unblocked by URI.
            case CHANNEL_BLOCK_USER_ID:
                return new Target("channel_block_user", ChannelBlockUserTable.CONTENT_URI)
                        .where("channel_block_user." + ChannelBlockUserTable.ChannelBlockUserColumns.USER_ID + " = ?", last);

            // Lists has its own URI, which contentTypeOf does not know, so getType gives null
            // here.
            case LIST:
                return new Target("list", Lists.CONTENT_URI);
            case ITEM_FILTER:
                // Item-filter links change the agenda, the filter counts and the item colors.
                return new Target("item_filter", ItemTable.CONTENT_URI);
            // Membership changes announce on UserTable.CONTENT_URI, so the group and leaderboard
            // user lists reload.
            case USER_GROUP_MEMBER:
                return new Target("user_group_member", UserTable.CONTENT_URI);
            // EventUpdater.CONTENT_URI has no type in contentTypeOf, so getType gives null for
            // this URI.
            case EVENT_UPDATER:
                return new Target("event_updater", EventUpdater.CONTENT_URI);
            case ITEM_SPEAKER:
                // Speaker links change the users listed as a session's speakers.
                return new Target("item_speaker", UserTable.CONTENT_URI);

            case REACT_QUERY_LOCAL:
                return new Target(uri.getQueryParameter("Table"), uri);

            // Not reached for codes that match() returned; it keeps the switch complete.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * The plain table, or, with the beacon query parameters, the messages of one beacon (by uuid,
     * major and minor id) that lie within the given start and end times.
     */
    private static Target beaconMessagesTarget(Uri uri) {
        // Without beacon parameters, this is the whole table in its default order.
        Target target = new Target("beacon_messages", BeaconMessagesTable.CONTENT_URI).sort(BeaconMessagesTable.DEFAULT_SORT);
        // The major and minor ids are read only when the beacon id is present, and all three are
        // bound in that order.
        String uuid = uri.getQueryParameter(BeaconMessagesTable.BEACON_MESSAGE_BEACON_ID);
        if (uuid != null) {
            target.where("beacon_messages." + BeaconMessagesTable.BeaconMessagesColumns.BEACON_ID + " = ? AND beacon_messages."
                            + BeaconMessagesTable.BeaconMessagesColumns.MAJOR_ID + " = ? AND beacon_messages."
                            + BeaconMessagesTable.BeaconMessagesColumns.MINOR_ID + " = ?", uuid,
                    uri.getQueryParameter(BeaconMessagesTable.BEACON_MESSAGE_MAJOR_ID),
                    uri.getQueryParameter(BeaconMessagesTable.BEACON_MESSAGE_MINOR_ID));
        }
        String startTime = uri.getQueryParameter(BeaconMessagesTable.BEACON_MESSAGE_START_TIME);
        String endTime = uri.getQueryParameter(BeaconMessagesTable.BEACON_MESSAGE_END_TIME);
        // Both bounds are required; with only one of them, time is not checked at all. CAST
        // compares the stored text as integers, so "900" < "1000" holds numerically, and only
        // messages wholly inside the window pass.
        if (startTime != null && endTime != null) {
            target.where("CAST(beacon_messages." + BeaconMessagesTable.BeaconMessagesColumns.START_TIME + " AS INTEGER) >= ? AND CAST(beacon_messages."
                    + BeaconMessagesTable.BeaconMessagesColumns.END_TIME + " AS INTEGER) <= ?", startTime, endTime);
        }
        return target;
    }

    /**
     * Users whose id is in the comma-separated list.
     */
    private static Target userIdsTarget(String joinedUserIds) {
        // The list is split by whereIn into one placeholder per id.
        return new Target("user", UserTable.CONTENT_URI).whereIn("user." + UserTable.UserColumns.USER_ID, joinedUserIds)
                .sort(UserTable.DEFAULT_SORT_ALPHA);
    }

    /**
     * Sets no sort; each of the three callers adds its own order.
     */
    private static Target userGroupTarget(String groupId) {
        return new Target("user", UserTable.CONTENT_URI)
                .where("user.user_id IN (SELECT user_group_member." + UserGroupMembers.USER_ID + " FROM user_group_member"
                        + " WHERE user_group_member." + UserGroupMembers.GROUP_ID + " = ?)", groupId);
    }

    /**
     * Users whose first or last name starts with the search text, leaving out the excluded ids.
     */
    private static Target userMentionTarget(Uri uri) {
        Target target = new Target("user", UserTable.CONTENT_URI).sort(UserTable.NAME_SORT_LOCALIZED);
        // Without the search parameter, every user not excluded is offered.
        String search = uri.getQueryParameter("search");
        if (search != null) {
            target.where("user." + UserTable.UserColumns.FIRST_NAME + " LIKE ? OR user." + UserTable.UserColumns.LAST_NAME + " LIKE ?",
                    search + "%", search + "%");
        }
        String excludedUserIds = uri.getQueryParameter(UserTable.EXCLUDED_USER_IDS);
        if (StringUtils.isNotEmpty(excludedUserIds)) {
            // "3,8" becomes NOT IN (?, ?) with ["3", "8"]. A trailing comma adds no empty id,
            // since split drops trailing empty strings.
            String[] ids = excludedUserIds.split(",");
            target.where("user." + UserTable.UserColumns.USER_ID + " NOT IN (" + placeholders(ids.length) + ")", ids);
        }
        return target;
    }

    /**
     * The list's items, narrowed to one day of the event time zone and to the parent session when
     * the URI names them, and to the list's applied filters.
     */
    private Target agendaTarget(Uri uri, boolean isQuery) {
        // The list id is the last segment. Reads carry the colors sub-select, while writes use the
        // plain items table with the same clauses.
        Target target = new Target(isQuery ? AGENDA_ITEMS_JOIN_LIST : "items", ItemTable.CONTENT_URI)
                .where("items." + ItemTable.ItemColumns.LIST_ID + " = ?", uri.getLastPathSegment())
                .where(APPLIED_FILTERS_CLAUSE)
                .sort(ItemTable.DEFAULT_SORT_AGENDA);
        String day = uri.getQueryParameter(ItemTable.AGENDA_DAY);
        if (day != null) {
            // A day that does not parse throws IllegalArgumentException out of query.
            long[] range = dayRange(day);
            // The range is half-open: start_date at midnight counts for that day, and the next
            // midnight counts for the next.
            target.where("items." + ItemTable.ItemColumns.START_DATE + " >= ? AND items." + ItemTable.ItemColumns.START_DATE + " < ?",
                    Long.toString(range[0]), Long.toString(range[1]));
        }
        // Always applied last, so every agenda read is narrowed either to one parent's
        // micro-sessions or to top-level items.
        return parentTarget(target, uri);
    }

    /**
     * Narrows to the micro-sessions of the parent the URI names, or else to top-level items.
     */
    private static Target parentTarget(Target target, Uri uri) {
        // A parent id is bound as text.
        String parentId = uri.getQueryParameter(ItemTable.AGENDA_PARENT_ID);
        if (parentId != null) {
            return target.where("items." + ItemTable.ItemColumns.PARENT_ID + " = ?", parentId);
        }
        // Without a parent, only top-level items are kept, so micro-sessions never show among the
        // sessions.
        return target.where("items." + ItemTable.ItemColumns.PARENT_ID + " IS NULL");
    }

    /**
     * Start and end, in epoch milliseconds, of a "yyyy-MM-dd" day in the event time zone (the
     * device's when the event names none), as the agenda builds its day pages.
     */
    private long[] dayRange(String day) {
        // Locale.US keeps digit parsing the same whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Admin admin = CloudConfigFileManager.getEventConfig(getContext());
        // An empty or missing event zone leaves the format in the device's default zone.
        if (admin != null && StringUtils.isNotEmpty(admin.getTimeZone())) {
            format.setTimeZone(TimeZone.getTimeZone(admin.getTimeZone()));
        }
        try {
            // The calendar uses the format's zone, so adding one day follows that zone's calendar;
            // a day with a daylight-saving change spans 23 or 25 hours rather than 24.
            Calendar calendar = Calendar.getInstance(format.getTimeZone());
            calendar.setTime(format.parse(day));
            long start = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return new long[]{start, calendar.getTimeInMillis()};
        } catch (ParseException e) {
            // The cause is kept so the bad value and the parse position both reach the caller.
            throw new IllegalArgumentException("Bad agenda day: " + day, e);
        }
    }

    /**
     * One row whose columns are the projection's "%d as name" entries, the first filled with the
     * list's filter count and the second with its applied filter count.
     */
    private static Cursor queryFilterStatus(SQLiteDatabase db, String[] projection, String listId) {
        long[] counts = new long[2];
        // total() sums the 0/1 results of the comparison, so it counts applied filters. It returns
        // 0.0 rather than NULL for a list with no filters.
        Cursor cursor = db.rawQuery("SELECT count(*), total(filter." + FilterTable.FilterColumns.IS_APPLIED + " = 1) FROM filter"
                + " WHERE filter." + FilterTable.FilterColumns.LIST_ID + " = ?", new String[]{listId});
        try {
            // An aggregate with no GROUP BY always gives one row; the guard keeps both counts at 0
            // otherwise.
            if (cursor.moveToFirst()) {
                counts[0] = cursor.getLong(0);
                counts[1] = cursor.getLong(1);
            }
        } finally {
            cursor.close();
        }
        String[] columns = new String[projection.length];
        for (int i = 0; i < projection.length; i++) {
            // Each entry is used as a format string. ["%d AS filter_count", "%d AS applied_count"]
            // with 5 filters and 2 applied gives "5 AS filter_count" and "2 AS applied_count"; a
            // third entry would take the applied count again.
            columns[i] = String.format(Locale.US, projection[i], counts[Math.min(i, 1)]);
        }
        // A SELECT with no FROM returns the single row of constants.
        return db.rawQuery("SELECT " + TextUtils.join(", ", columns), null);
    }

    private static String joinProjection(String[] projection) {
        // A null projection selects every column.
        return projection == null ? "*" : TextUtils.join(", ", projection);
    }

    /**
     * Builds count placeholders split by commas: 3 gives "?, ?, ?" and 0 gives "".
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ", ?");
        }
        return builder.toString();
    }

    /**
     * The table (or join) a URI stands for, the rows it names with their arguments, and the URI
     * changes to it are announced on. Arguments of a sub-select in the table come first, in the
     * order SQL reads them.
     */
    private static class Target {
        /**
         * A table name or a whole join expression, used as given in the FROM clause.
         */
        final String table;
        /**
         * Base URI that query registers on the cursor and that writes notify.
         */
        final Uri notifyUri;
        /**
         * The URI's own clauses, each in parentheses and joined by AND.
         */
        final StringBuilder where = new StringBuilder();
        /**
         * Bind arguments in the order their placeholders appear: table arguments first, then those
         * of each where call in turn.
         */
        final List<String> args = new ArrayList<>();
        /**
         * Null means no default order; query uses it only when the caller passes no sortOrder.
         */
        String defaultSort;
        boolean distinct;

        /**
         * The table arguments fill placeholders inside the join or sub-select, which SQL reads
         * before the where clause.
         */
        Target(String table, Uri notifyUri, String... tableArgs) {
            this.table = table;
            this.notifyUri = notifyUri;
            Collections.addAll(args, tableArgs);
        }

        /**
         * Wrapping each clause keeps any OR inside it: "a OR b" then "c" gives "(a OR b) AND (c)".
         */
        Target where(String clause, String... clauseArgs) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append('(').append(clause).append(')');
            Collections.addAll(args, clauseArgs);
            return this;
        }

        /**
         * "a,b" gives column IN (?, ?) with ["a", "b"]. An empty string splits into one empty
         * value and so gives IN (?) bound to "".
         */
        Target whereIn(String column, String joinedValues) {
            String[] values = joinedValues.split(",");
            return where(column + " IN (" + placeholders(values.length) + ")", values);
        }

        /**
         * Replaces any earlier sort, and null clears it.
         */
        Target sort(String sort) {
            this.defaultSort = sort;
            return this;
        }

        Target distinct() {
            this.distinct = true;
            return this;
        }

        /**
         * An empty or null caller selection leaves only the URI's clauses, or null when there are
         * none. Otherwise "(a) AND (b)" plus the caller's "x = ?" gives "(a) AND (b) AND (x = ?)".
         */
        String selection(String selection) {
            if (TextUtils.isEmpty(selection)) {
                return where.length() > 0 ? where.toString() : null;
            }
            return where.length() > 0 ? where + " AND (" + selection + ")" : selection;
        }

        /**
         * Copies the target's arguments before adding the caller's, so one Target can be run more
         * than once without growing.
         */
        String[] selectionArgs(String[] selectionArgs) {
            List<String> all = new ArrayList<>(args);
            if (selectionArgs != null) {
                Collections.addAll(all, selectionArgs);
            }
            return all.toArray(new String[all.size()]);
        }
    }

    /**
     * When each part of the event data was last downloaded, by the API path it came from.
     */
    public static class EventUpdater extends BaseDatabaseTable {
        /**
         * Served by the event_updater URI, which announces on this same URI.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("event_updater").build();

        public static final String API = "api";
        public static final String UPDATED = "updated";

        /**
         * UNIQUE on api with REPLACE means storing a path again replaces its row, which keeps one
         * timestamp per path.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE event_updater ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + API + " TEXT NOT NULL, "
                    + UPDATED + " INTEGER DEFAULT 0, "
                    + "UNIQUE (" + API + ") ON CONFLICT REPLACE)");
        }

        public static void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS event_updater");
        }
    }

    /**
     * The lists (microapps) items belong to. Items of a hidden list stay out of the global search.
     */
    public static class Lists extends BaseDatabaseTable {
        /**
         * Read by the items joins through list.list_id.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("list").build();

        public static final String LIST_ID = "list_id";
        public static final String NAME = "name";
        public static final String IS_HIDDEN = "is_hidden";

        /**
         * A second row with the same list_id replaces the first.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE list ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + LIST_ID + " TEXT NOT NULL, "
                    + NAME + " TEXT, "
                    + IS_HIDDEN + " INTEGER DEFAULT 0, "
                    + "UNIQUE (" + LIST_ID + ") ON CONFLICT REPLACE)");
        }

        public static void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS list");
        }
    }

    /**
     * Which filters (tracks, categories) each item is in. The filter URIs count and list items
     * through it, and the agenda takes its colors and applied filters from it.
     */
    public static class ItemFilters extends BaseDatabaseTable {
        /**
         * Writes through item_filter announce on ItemTable.CONTENT_URI, not on this URI.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_filter").build();

        public static final String ITEM_ID = "item_id";
        public static final String FILTER_ID = "filter_id";
        /**
         * Not stored: the number of items of a filter, in the filter item count queries.
         */
        public static final String ITEM_COUNT = "item_count";

        /**
         * The unique pair with REPLACE lets the same link be stored again without a duplicate row.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE item_filter ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ITEM_ID + " TEXT NOT NULL, "
                    + FILTER_ID + " TEXT NOT NULL, "
                    + "UNIQUE (" + ITEM_ID + ", " + FILTER_ID + ") ON CONFLICT REPLACE)");
        }

        public static void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS item_filter");
        }
    }

    /**
     * The speakers of each session (item), as user ids; read as users through buildSpeakersUri.
     */
    public static class ItemSpeakers extends BaseDatabaseTable {
        /**
         * Writes through item_speaker announce on UserTable.CONTENT_URI, so speaker lists reload.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("item_speaker").build();

        public static final String ITEM_ID = "item_id";
        public static final String USER_ID = "user_id";

        /**
         * Resolves to user/speakers/<itemId>: the session's speakers as user rows.
         */
        public static Uri buildSpeakersUri(String itemId) {
            // For item "s1" this gives .../user/speakers/s1, which matches USER_SPEAKERS.
            return UserTable.CONTENT_URI.buildUpon().appendPath("speakers").appendPath(itemId).build();
        }

        public static void createTable(SQLiteDatabase db) {
            // A speaker appears at most once per session, since a repeated pair replaces the
            // stored row.
            db.execSQL("CREATE TABLE item_speaker ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ITEM_ID + " TEXT NOT NULL, "
                    + USER_ID + " TEXT NOT NULL, "
                    + "UNIQUE (" + ITEM_ID + ", " + USER_ID + ") ON CONFLICT REPLACE)");
        }

        public static void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS item_speaker");
        }
    }

    /**
     * Follow links between users, written through UserTable.buildUserFollowedByUri(): each row
     * says user_id is followed by follower_id.
     */
    public static class UserConnections extends BaseDatabaseTable {
        /**
         * Has no CONTENT_URI of its own; reads and writes of these rows go through
         * user/followed_by.
         */
        public static final String USER_ID = "user_id";
        public static final String FOLLOWER_ID = "follower_id";

        public static void createTable(SQLiteDatabase db) {
            // A follow is stored at most once per pair; following again replaces the row.
            db.execSQL("CREATE TABLE user_connection ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + USER_ID + " TEXT NOT NULL, "
                    + FOLLOWER_ID + " TEXT NOT NULL, "
                    + "UNIQUE (" + USER_ID + ", " + FOLLOWER_ID + ") ON CONFLICT REPLACE)");
        }

        public static void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS user_connection");
        }
    }

    /**
     * The users of each user group, read through the user group and leaderboard URIs.
     */
    public static class UserGroupMembers extends BaseDatabaseTable {
        /**
         * Writes announce on UserTable.CONTENT_URI, not on this URI.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user_group_member").build();

        public static final String USER_ID = "user_id";
        public static final String GROUP_ID = "group_id";

        public static void createTable(SQLiteDatabase db) {
            // A user is stored at most once per group; a repeated pair replaces the row.
            db.execSQL("CREATE TABLE user_group_member ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + USER_ID + " TEXT NOT NULL, "
                    + GROUP_ID + " TEXT NOT NULL, "
                    + "UNIQUE (" + USER_ID + ", " + GROUP_ID + ") ON CONFLICT REPLACE)");
        }

        public static void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS user_group_member");
        }
    }
}
