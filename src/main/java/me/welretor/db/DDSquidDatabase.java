package me.welretor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.welretor.db.dao.AttendeeScanDAO;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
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

/**
 * The event database: creates every table the provider and the DAOs use. An upgrade drops and
 * recreates everything, since all of it except the unsynced leads is downloaded again.
 */
public class DDSquidDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "squid.db";
    /**
     * Raising this runs onUpgrade on installed copies, which drops every table including lead, so
     * any unsynced leads on the device are lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The tables clearDatabase empties. lead is not among them: leads scanned offline must survive
     * an event change until they are synced, and the synced ones are deleted separately.
     */
    private static final String[] EVENT_TABLES = {
            "list", "items", "item_filter", "item_speaker", "user", "user_connection", "user_group_member",
            "user_group", "activity_group", "activity", "beacon_messages", "exhibitor_portal_mapping",
            "filter", "hashtag", "poll", "surveys", "survey_list_mapping", "survey_reference",
            "user_exhibitor_mapping", "user_sync", "booth", "file", "item_file", "item_ratings",
            "notifications", "room", "session_room_mapping", "room_user", "message", "channel_block_user", "event_updater",
            MeetingDAO.TABLE_NAME, ProductDao.TABLE_NAME, CollateralDao.TABLE_NAME, TargetedOfferDAO.TABLE_NAME,
            AttendeeScanDAO.TABLE_NAME, SessionNoteDAO.TABLE_NAME, "global_search_table"};

    public DDSquidDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A row stored again replaces the old one (ON CONFLICT REPLACE); only with recursive triggers
     * does that replacement fire the search index's delete triggers, so a sync does not leave the
     * old index row beside the new one.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.execSQL("PRAGMA recursive_triggers = ON");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when squid.db does not exist yet. A new table must also be dropped in
        // onUpgrade and listed in EVENT_TABLES unless it must survive an event change. It also
        // needs a version bump to reach installed devices.
        DDProvider.Lists.createTable(db);
        ItemTable.createTable(db);
        DDProvider.ItemFilters.createTable(db);
        DDProvider.ItemSpeakers.createTable(db);
        UserTable.createTable(db);
        DDProvider.UserConnections.createTable(db);
        DDProvider.UserGroupMembers.createTable(db);
        GroupTable.createTable(db);
        ActivityGroupTable.createTable(db);
        ActivityTable.createTable(db);
        BeaconMessagesTable.createTable(db);
        ExhibitorPortalMappingTable.createTable(db);
        FilterTable.createTable(db);
        HashtagTable.createTable(db);
        // lead is created and dropped with the rest, but clearDatabase never empties it.
        LeadsTable.createTable(db);
        PollTable.createTable(db);
        SurveyTable.createTable(db);
        SurveyListMappingTable.createTable(db);
        SurveyReferenceTable.createTable(db);
        UserExhibitorMappingTable.createTable(db);
        UserSyncTable.createTable(db);
        BoothTable.createTable(db);
        FileTable.createTable(db);
        ItemFileTable.createTable(db);
        ItemRatingsTable.createTable(db);
        NotificationsTable.createTable(db);
        RoomTable.createTable(db);
        RoomTable.createSessionRoomMappingTable(db);
        RoomUserTable.createTable(db);
        MessageTable.createTable(db);
        ChannelBlockUserTable.createTable(db);
        DDProvider.EventUpdater.createTable(db);
        MeetingDAO.createTable(db);
        ProductDao.createTable(db);
        CollateralDao.createTable(db);
        TargetedOfferDAO.createTable(db);
        AttendeeScanDAO.createTable(db);
        SessionNoteDAO.createTable(db);
        // The search index and its triggers come last, once user, items and list exist.
        GlobalSearchFTSTable.createTable(db);
        GlobalSearchFTSTable.createGlobalSearchDataTrigger(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping user and items also drops the search triggers defined on them.
        DDProvider.Lists.dropTable(db);
        ItemTable.dropTable(db);
        DDProvider.ItemFilters.dropTable(db);
        DDProvider.ItemSpeakers.dropTable(db);
        UserTable.dropTable(db);
        DDProvider.UserConnections.dropTable(db);
        DDProvider.UserGroupMembers.dropTable(db);
        GroupTable.dropTable(db);
        ActivityGroupTable.dropTable(db);
        ActivityTable.dropTable(db);
        BeaconMessagesTable.dropTable(db);
        ExhibitorPortalMappingTable.dropTable(db);
        FilterTable.dropTable(db);
        HashtagTable.dropTable(db);
        LeadsTable.dropTable(db);
        PollTable.dropTable(db);
        SurveyTable.dropTable(db);
        SurveyListMappingTable.dropTable(db);
        SurveyReferenceTable.dropTable(db);
        UserExhibitorMappingTable.dropTable(db);
        UserSyncTable.dropTable(db);
        BoothTable.dropTable(db);
        FileTable.dropTable(db);
        ItemFileTable.dropTable(db);
        ItemRatingsTable.dropTable(db);
        NotificationsTable.dropTable(db);
        RoomTable.dropTable(db);
        RoomUserTable.dropTable(db);
        MessageTable.dropTable(db);
        ChannelBlockUserTable.dropTable(db);
        DDProvider.EventUpdater.dropTable(db);
        MeetingDAO.dropTable(db);
        ProductDao.dropTable(db);
        CollateralDao.dropTable(db);
        TargetedOfferDAO.dropTable(db);
        AttendeeScanDAO.dropTable(db);
        SessionNoteDAO.dropTable(db);
        GlobalSearchFTSTable.dropTable(db);
        // oldVersion and newVersion are not read, so any earlier version ends in the same freshly
        // created, empty schema.
        onCreate(db);
    }

    /**
     * Deletes every row of the current event in one transaction. Tables, indexes and the search
     * triggers stay in place for the next event.
     */
    public void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each name must match the table its createTable method makes, or a table left out
            // keeps its rows into the next event. delete with a null where clause removes every
            // row.
            for (String table : EVENT_TABLES) {
                db.delete(table, null, null);
            }
            // If any delete throws, this is skipped and endTransaction rolls back, so no table is
            // left half cleared.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
