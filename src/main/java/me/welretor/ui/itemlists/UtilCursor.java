/*
 * Groups one projection array per query in nested interfaces, so a caller passes, for example,
 * UtilCursor.IItemsQuery.PROJECTION to a loader and reads the cursor by the matching indexes.
 * Inserting or moving an entry shifts every index after it, so a change here must be matched in
 * every reader of that projection, such as the row binders in the item lists. The private
 * constructor makes the class a holder of constants only.
 */
package me.welretor.ui.itemlists;

import android.provider.BaseColumns;

import me.welretor.db.tables.ActivityTable.ActivityColumns;
import me.welretor.db.tables.BeaconMessagesTable.BeaconMessagesColumns;
import me.welretor.db.tables.FileTable.FileColumns;
import me.welretor.db.tables.FilterTable.FilterColumns;
import me.welretor.db.tables.GroupTable.GroupColumns;
import me.welretor.db.tables.ItemFileTable.ItemFileColumns;
import me.welretor.db.tables.ItemTable.ItemColumns;
import me.welretor.db.tables.LeadsTable.LeadColumns;
import me.welretor.db.tables.NotificationsTable.NotificationsColumns;
import me.welretor.db.tables.SurveyReferenceTable.SurveyReferenceColumns;
import me.welretor.db.tables.SurveyTable.SurveyColumns;
import me.welretor.db.tables.UserSyncTable.UserSyncColumns;
import me.welretor.db.tables.UserTable.UserColumns;

/**
 * The column lists the screens and services query the content provider with. Many readers take
 * columns by position, so the order of a projection is part of it: the comments name the
 * positions that are read that way. Columns of tables that queries join are named with their
 * table.
 */
public class UtilCursor {

    /**
     * No instances; callers use only the nested interfaces.
     */
    private UtilCursor() {
    }

    /**
     * Users in lists: 1 is the user id, 7 the last name, by which the lists are grouped.
     */
    public interface IUserDetailsQuery {
        /**
         * With this order, getString(1) gives the user id and getString(7) the last name. Adding a
         * column anywhere before index 7 would make the lists group by whatever field lands there
         * instead of the surname.
         */
        String[] PROJECTION = {
                "user." + BaseColumns._ID,
                "user." + UserColumns.USER_ID,
                UserColumns.FIRST_NAME,
                UserColumns.TITLE,
                UserColumns.COMPANY,
                UserColumns.IMAGE_URL,
                UserColumns.IS_FOLLOWED_BY_CURRENT_USER,
                UserColumns.LAST_NAME,
                UserColumns.IS_FOLLOWING_CURRENT_USER,
                UserColumns.USER_NAME,
                UserColumns.WANTS_MESSAGE,
                UserColumns.IS_EXHIBITOR,
                UserColumns.IS_GUEST,
                UserColumns.IS_DISABLED,
                UserColumns.POINTS,
                UserColumns.RANK,
                UserColumns.SCORE
        };
    }

    /**
     * A user as the messaging screens show them, with the profile and social columns.
     */
    public interface IChannelUserDetailsQuery {
        /**
         * Unlike IUserDetailsQuery, LAST_NAME comes straight after FIRST_NAME at 3, and TITLE
         * moves to 4. Indexes from one user projection therefore cannot be reused with the other.
         */
        String[] PROJECTION = {
                "user." + BaseColumns._ID,
                "user." + UserColumns.USER_ID,
                UserColumns.FIRST_NAME,
                UserColumns.LAST_NAME,
                UserColumns.TITLE,
                UserColumns.COMPANY,
                UserColumns.IMAGE_URL,
                UserColumns.BIO,
                UserColumns.CITY,
                UserColumns.USER_NAME,
                UserColumns.TWITTER_USER_NAME,
                UserColumns.LINKED_IN_ID,
                UserColumns.FACEBOOK_USER_ID,
                UserColumns.IS_CONNECTED_TWITTER,
                UserColumns.IS_CONNECTED_LINKEDIN,
                UserColumns.IS_CONNECTED_FACEBOOK,
                UserColumns.WANTS_MESSAGE,
                UserColumns.IS_EXHIBITOR,
                UserColumns.IS_GUEST,
                UserColumns.IS_DISABLED
        };
    }

    /**
     * The user groups (interests): 1 is the group id, 2 its name.
     */
    public interface IGroupsQuery {
        /**
         * The columns carry no table prefix, unlike the joined projections; IS_HARDCODED is at 3.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                GroupColumns.GROUP_ID,
                GroupColumns.GROUP_NAME,
                GroupColumns.IS_HARDCODED
        };
    }

    /**
     * The items table in its own order: 1 is the item id, 4 its name.
     */
    public interface IItemsQuery {
        /**
         * SubjectListFragment reads 4, 6 and 7 (name, summary and image url).
         * BaseItemsListFragment reads 1 for its bookmark check and groups on 4.
         */
        String[] PROJECTION = {
                "items." + BaseColumns._ID,
                "items." + ItemColumns.ID,
                "items." + ItemColumns.LIST_ID,
                "items." + ItemColumns.PARENT_ID,
                "items." + ItemColumns.NAME,
                "items." + ItemColumns.DESCRIPTION,
                "items." + ItemColumns.SUMMARY,
                "items." + ItemColumns.IMAGE_URL,
                "items." + ItemColumns.START_DATE,
                "items." + ItemColumns.END_DATE,
                "items." + ItemColumns.LOCATION,
                "items." + ItemColumns.BOOTH_IDENTIFIER,
                "items." + ItemColumns.UPDATED
        };
    }

    /**
     * IItemsQuery with the colours the agenda queries compute from the item's filters (13).
     */
    public interface IAgendaQuery {
        /**
         * The first 13 entries match IItemsQuery index for index, so code that reads IItemsQuery
         * positions also works on agenda cursors. COLORS is appended at the end, so no shared
         * index moves.
         */
        String[] PROJECTION = {
                "items." + BaseColumns._ID,
                "items." + ItemColumns.ID,
                "items." + ItemColumns.LIST_ID,
                "items." + ItemColumns.PARENT_ID,
                "items." + ItemColumns.NAME,
                "items." + ItemColumns.DESCRIPTION,
                "items." + ItemColumns.SUMMARY,
                "items." + ItemColumns.IMAGE_URL,
                "items." + ItemColumns.START_DATE,
                "items." + ItemColumns.END_DATE,
                "items." + ItemColumns.LOCATION,
                "items." + ItemColumns.BOOTH_IDENTIFIER,
                "items." + ItemColumns.UPDATED,
                ItemColumns.COLORS
        };
    }

    /**
     * Files of an item: 1 id, 2 name, 3 url, 6 download id, 7 downloaded flag (1 when downloaded).
     */
    public interface IItemFileQuery {
        /**
         * ITEM_ID at 4 and DISPLAY_ORDER at 5 are the two positions where IFileQuery substitutes a
         * list id and a constant.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                ItemFileColumns.ITEM_FILE_ID,
                ItemFileColumns.NAME,
                ItemFileColumns.URL,
                ItemFileColumns.ITEM_ID,
                ItemFileColumns.DISPLAY_ORDER,
                ItemFileColumns.DOWNLOAD_ID,
                ItemFileColumns.IS_DOWNLOADED
        };
    }

    /**
     * File links of a list, at the same positions as IItemFileQuery: 1 id, 2 name, 3 url, 6
     * download id, 7 downloaded flag. Files have no display order, so 5 is a constant 0.
     */
    public interface IFileQuery {
        /**
         * The literal column fills index 5 so that DOWNLOAD_ID and IS_DOWNLOADED stay at 6 and 7.
         * Removing it would move both down by one, and a reader shared with IItemFileQuery would
         * then take the download flag from the wrong column.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                FileColumns.FILE_ID,
                FileColumns.NAME,
                FileColumns.URL,
                FileColumns.LIST_ID,
                "0 AS file_display_order",
                FileColumns.DOWNLOAD_ID,
                FileColumns.IS_DOWNLOADED
        };
    }

    /**
     * Leads: 1 first and 2 last name (grouped by 2), 4 the server id, 6 synced flag, 7 image url,
     * 8 title, 12 scanned data, 13 syncing flag, 14 temporary id, 20 company.
     */
    public interface ILeadsQuery {
        /**
         * Only the row id carries the lead. prefix. Every position named above depends on this
         * order; for example, a new column inserted at 5 would move the company from 20 to 21.
         */
        String[] PROJECTION = {
                "lead." + BaseColumns._ID,
                LeadColumns.FIRST_NAME,
                LeadColumns.LAST_NAME,
                LeadColumns.LEAD_USER_ID,
                LeadColumns.LEAD_ID,
                LeadColumns.EMAIL,
                LeadColumns.IS_SYNCED,
                LeadColumns.LEAD_IMAGE_URL,
                LeadColumns.LEAD_TITLE,
                LeadColumns.NOTES,
                LeadColumns.UPDATED,
                LeadColumns.IDENTIFIER,
                LeadColumns.SCANNED_DATA,
                LeadColumns.IS_SYNCING,
                LeadColumns.TEMP_ID,
                LeadColumns.SCANNED_AT,
                LeadColumns.TRY_NEXT_TIME,
                LeadColumns.LEAD_SCANTYPE,
                LeadColumns.LEAD_SOURCE,
                LeadColumns.LEAD_QUALITFICATION_VALUES,
                LeadColumns.LEAD_COMPANY,
                LeadColumns.LEAD_SYNC_RETRIES,
                LeadColumns.LEAD_CAPTURER_ID
        };
    }

    /**
     * Activity feed entries with their source user, newest first by the caller's sort.
     */
    public interface IActivityQuery {
        /**
         * Some activity columns carry the activity. prefix to separate them from columns of the
         * joined user table. The last five entries come from the source user's row: first name at
         * 30, last name at 31, image url at 32, title at 33 and company at 34.
         */
        String[] PROJECTION = {
                "activity." + BaseColumns._ID,
                ActivityColumns.ACTIVITY_ID,
                ActivityColumns.ACTIVITY_GROUP_ID,
                "activity." + ActivityColumns.CREATED,
                ActivityColumns.CALL_TO_ACTION,
                ActivityColumns.CHECKIN_ASSOCIATIONS,
                ActivityColumns.COMMENTS,
                ActivityColumns.IMAGES,
                ActivityColumns.LIKES,
                ActivityColumns.OFFERS,
                ActivityColumns.METADATATAGS,
                "activity." + ActivityColumns.MAPPING_ID,
                ActivityColumns.SOURCE_USER_ID,
                ActivityColumns.TARGET_DESCRIPTION,
                ActivityColumns.TARGET_ID,
                ActivityColumns.TARGET_IMAGE_URL,
                ActivityColumns.TARGET_NAME,
                ActivityColumns.TARGET_DATA_TYPE,
                ActivityColumns.TARGET_FACT,
                ActivityColumns.TARGET_FACT_TYPE,
                ActivityColumns.TARGET_ITEM_TYPE,
                "activity." + ActivityColumns.TYPE,
                "activity." + ActivityColumns.VERB,
                ActivityColumns.ACTIVITY_CONTEXT,
                ActivityColumns.NOTES,
                "activity." + ActivityColumns.COMPONENT,
                ActivityColumns.VIDEO_URL,
                ActivityColumns.PAYLOAD,
                ActivityColumns.HAS_USER_PERFORMED_CURRENT_ACTION,
                ActivityColumns.IS_PROMOTED,
                "user." + UserColumns.FIRST_NAME,
                "user." + UserColumns.LAST_NAME,
                "user." + UserColumns.IMAGE_URL,
                "user." + UserColumns.TITLE,
                "user." + UserColumns.COMPANY
        };
    }

    /**
     * Single-table notification rows with no prefixes: the type is at 2, the text at 3, the hidden
     * flag at 7 and UPDATED at 8.
     */
    public interface INotificationQuery {
        String[] PROJECTION = {
                BaseColumns._ID,
                NotificationsColumns.ID,
                NotificationsColumns.TYPE,
                NotificationsColumns.TEXT,
                NotificationsColumns.SOURCE,
                NotificationsColumns.POST_IMAGE_URL,
                NotificationsColumns.URL,
                NotificationsColumns.IS_HIDDEN,
                NotificationsColumns.UPDATED
        };
    }

    /**
     * Surveys with the user's progress on them, from the join with survey_reference.
     */
    public interface ISurveysQuery {
        /**
         * Every column names its table because two tables are joined. The per-user COMPLETED and
         * STARTED values come last, at 6 and 7.
         */
        String[] PROJECTION = {
                "surveys." + BaseColumns._ID,
                "surveys." + SurveyColumns.SURVEY_ID,
                "surveys." + SurveyColumns.NAME,
                "surveys." + SurveyColumns.DESCRIPTION,
                "surveys." + SurveyColumns.ITEM_ID,
                "surveys." + SurveyColumns.IS_GLOBAL,
                "survey_reference." + SurveyReferenceColumns.COMPLETED,
                "survey_reference." + SurveyReferenceColumns.STARTED
        };
    }

    /**
     * One row per filter group of a list.
     */
    public interface IFilterGroupQuery {
        /**
         * DISTINCT is prepended to the first column, so the query reads SELECT DISTINCT followed
         * by all three columns, and rows repeating the same id, name and type collapse into one.
         * The entry must stay at index 0, because DISTINCT in the middle of a column list is not
         * valid SQL.
         */
        String[] PROJECTION = {
                "DISTINCT " + FilterColumns.FILTER_GROUP_ID,
                FilterColumns.FILTER_GROUP_NAME,
                FilterColumns.FILTER_GROUP_TYPE
        };
    }

    public interface IUserSyncQuery {
        /**
         * Queued user actions: type at 1, action id at 2, mapping id at 3, metadata at 4 and the
         * waitlisted flag at 5.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                UserSyncColumns.TYPE,
                UserSyncColumns.ACTION_ID,
                UserSyncColumns.MAPPING_ID,
                UserSyncColumns.METADATA,
                UserSyncColumns.IS_WAITLISTED
        };
    }

    public interface IBeaconMessagesQuery {
        /**
         * The beacon identifiers BEACON_ID, MAJOR_ID and MINOR_ID sit at 2 to 4. START_TIME and
         * END_TIME are at 10 and 11, the action button text and link at 12 and 13, and HAS_SEEN at
         * 14.
         */
        String[] PROJECTION = {
                BaseColumns._ID,
                BeaconMessagesColumns.BEACON_MESSAGE_ID,
                BeaconMessagesColumns.BEACON_ID,
                BeaconMessagesColumns.MAJOR_ID,
                BeaconMessagesColumns.MINOR_ID,
                BeaconMessagesColumns.BEACON_MESSAGE_TYPE,
                BeaconMessagesColumns.SECONDS_TO_TRIGGER,
                BeaconMessagesColumns.NAME,
                BeaconMessagesColumns.TITLE,
                BeaconMessagesColumns.BODY,
                BeaconMessagesColumns.START_TIME,
                BeaconMessagesColumns.END_TIME,
                BeaconMessagesColumns.ACTION_BUTTON_TEXT,
                BeaconMessagesColumns.ACTION_BUTTON_LINK,
                BeaconMessagesColumns.HAS_SEEN
        };
    }

    /**
     * The beacon UUIDs that have messages, at 0.
     */
    public interface IBeaconMessagesUUIDQuery {
        /**
         * Only BEACON_ID is selected, so the cursor has a single column.
         */
        String[] PROJECTION = {
                BeaconMessagesColumns.BEACON_ID
        };
    }
}
