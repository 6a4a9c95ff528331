package me.welretor.cache.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.dao.AttendeeScanDAO;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.db.spec.Collateral;
import me.welretor.db.spec.Product;
import me.welretor.db.tables.ActivityTable.ActivityColumns;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityGroupTable.ActivityGroupColumns;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BeaconMessagesTable.BeaconMessagesColumns;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.BoothTable.BoothColumns;
import me.welretor.db.tables.ExhibitorPortalMappingTable;
import me.welretor.db.tables.ExhibitorPortalMappingTable.ExhibitorPortalMappingColumn;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FileTable.FileColumns;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.FilterTable.FilterColumns;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.GroupTable.GroupColumns;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.HashtagTable.HashtagColumns;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemFileTable.ItemFileColumns;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemTable.ItemColumns;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.NotificationsTable.NotificationsColumns;
import me.welretor.db.tables.PollTable.PollColumns;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.SurveyTable.SurveyColumns;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.db.tables.UserExhibitorMappingTable.UserExhibitorColumns;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable.UserColumns;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.db.tables.channnel.RoomUserTable.RoomUserColumns;
import me.welretor.image.Utils;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.Lead;
import me.welretor.model.MapLevel;
import me.welretor.model.Poll;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.model.UserAction;
import me.welretor.model.UserSyncAction;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * Turns what the sync requests return into the content provider operations that store it, for
 * the CacheManager to apply in one batch. Server JSON is read with the V2 parser (UpperCamelCase
 * names, ISO dates); the columns that hold lists or objects keep them as JSON in the app's plain
 * format (Utils.createGsonParser), which the models read back from their cursors. Dates are
 * stored as epoch milliseconds.
 */
public class RemoteContentHandler {

    // Lists of the event data dump, by the name the server gives them
    private static final String DUMP_ITEMS = "Items";
    private static final String DUMP_USERS = "Users";
    private static final String DUMP_POLLS = "Polls";
    private static final String DUMP_MAP_LEVELS = "MapLevels";
    private static final String DUMP_LISTS = "Lists";
    private static final String DUMP_FILES = "Files";
    private static final String DUMP_ITEM_FILES = "ItemFiles";
    private static final String DUMP_FILTERS = "Filters";
    private static final String DUMP_BOOTHS = "Booths";
    private static final String DUMP_USER_GROUPS = "UserGroups";
    private static final String DUMP_SURVEYS = "Surveys";
    private static final String DUMP_NOTIFICATIONS = "Notifications";
    private static final String DUMP_ACTIVITIES = "Activities";
    private static final String DUMP_HASHTAGS = "Hashtags";
    private static final String DUMP_BEACON_MESSAGES = "BeaconMessages";

    // Parts of the user dump
    private static final String USER_DUMP_USER = "User";
    private static final String USER_DUMP_FAVORITES = "Favorites";
    private static final String USER_DUMP_FOLLOWING = "Following";
    private static final String USER_DUMP_FOLLOWERS = "Followers";
    private static final String USER_DUMP_LIKES = "Likes";
    private static final String USER_DUMP_RATINGS = "Ratings";

    // Parts of the exhibitor dump
    private static final String EXHIBITOR_DUMP_PRODUCTS = "Products";
    private static final String EXHIBITOR_DUMP_COLLATERAL = "Collateral";
    private static final String EXHIBITOR_DUMP_OFFERS = "TargetedOffers";
    /**
     * Every product and collateral must carry this field: one without it throws at getAsString and
     * ends the parse of the whole dump.
     */
    private static final String EXHIBITOR_ITEM_ID = "ItemId";

    // Fields of an attendee scan
    private static final String SCAN_SYNC_ID = "SyncId";
    private static final String SCAN_IDENTIFIER = "Identifier";
    private static final String SCAN_SCANNED_DATA = "ScannedData";
    private static final String SCAN_CREATED = "Created";

    /**
     * Used for every list read as raw objects. The typed lists build their TypeToken where they
     * are read.
     */
    private static final Type JSON_OBJECT_LIST = new TypeToken<List<JsonObject>>() {}.getType();

    /**
     * Used only to read server JSON. Column JSON is always written with mLocalGson.
     */
    private final Gson mServerGson = Utils.createV2GsonParser();
    private final Gson mLocalGson = Utils.createGsonParser();

    /**
     * Each room brings its own operations (an insert, or the deletes of a disabled room), after
     * the room_user rows of the members it comes with. Callers cast the result to ArrayList, which
     * it is. IOException is declared because the callers catch it around this call.
     */
    public List<ContentProviderOperation> parseRooms(List<Room> rooms) throws IOException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Room room : rooms) {
            // A disabled room gets no member rows, but its own operations are still added below. A
            // null member list adds no rows.
            if (!room.isDisabled() && room.getMembers() != null) {
                for (String member : room.getMembers()) {
                    ContentValues values = new ContentValues();
                    values.put(RoomUserColumns.ROOM_ID, room.getId());
                    values.put(RoomUserColumns.USER_ID, member);
                    operations.add(insert(RoomUserTable.CONTENT_URI, values));
                }
            }
            operations.addAll(room.getContentProviderOperation());
        }
        return operations;
    }

    /**
     * The event data dump: an object of lists, e.g. {"Lists": [...], "Items": [...], "Users":
     * [...], "Polls": [...], "MapLevels": [...]}. A list that is missing leaves its table as it
     * is. The map levels are kept in the event's preferences rather than the database, which
     * happens here. What the user did locally to stored rows (a hidden notification, an applied
     * filter, a survey's progress) stays.
     */
    public List<ContentProviderOperation> parseDataDump(JsonObject dump) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        // A null dump gives no operations and leaves the stored map levels as they are.
        if (dump == null) {
            return operations;
        }
        // {"Id", "Name", "IsHidden"}; before the items, as the search index takes an item only
        // when its list is stored and not hidden.
        for (JsonObject list : this.<JsonObject>readList(dump, DUMP_LISTS, JSON_OBJECT_LIST)) {
            // A list without "IsHidden" has that column left out of its values.
            operations.add(insert(DDProvider.Lists.CONTENT_URI, values(list, "Id", DDProvider.Lists.LIST_ID, "Name",
                    DDProvider.Lists.NAME, "IsHidden", DDProvider.Lists.IS_HIDDEN)));
        }
        // The items are read twice: as Item models for their rows, and as raw objects below for
        // "StaffIds", "ExhibitorId" and "SpeakerIds".
        operations.addAll(parseItems(this.<Item>readList(dump, DUMP_ITEMS, new TypeToken<List<Item>>() {}.getType())));
        // An exhibitor's booth staff are the user ids in its "StaffIds", and its id in the
        // exhibitor portal is its "ExhibitorId".
        for (JsonObject item : this.<JsonObject>readList(dump, DUMP_ITEMS, JSON_OBJECT_LIST)) {
            for (String userId : this.<String>readList(item, "StaffIds", new TypeToken<List<String>>() {}.getType())) {
                ContentValues values = new ContentValues();
                values.put(UserExhibitorColumns.ITEM_ID, text(item, "Id"));
                values.put(UserExhibitorColumns.USER_ID, userId);
                operations.add(insert(UserExhibitorMappingTable.CONTENT_URI, values));
            }
            // A JSON null counts as missing here, so only an item with an exhibitor id gets a
            // portal row.
            if (text(item, "ExhibitorId") != null) {
                ContentValues values = new ContentValues();
                values.put(ExhibitorPortalMappingColumn.ITEM_ID, text(item, "Id"));
                values.put(ExhibitorPortalMappingColumn.EXHIBITOR_UID, text(item, "ExhibitorId"));
                operations.add(insert(ExhibitorPortalMappingTable.CONTENT_URI, values));
            }
            // A session's speakers are the user ids in its "SpeakerIds".
            for (String userId : this.<String>readList(item, "SpeakerIds", new TypeToken<List<String>>() {}.getType())) {
                ContentValues values = new ContentValues();
                values.put(DDProvider.ItemSpeakers.ITEM_ID, text(item, "Id"));
                values.put(DDProvider.ItemSpeakers.USER_ID, userId);
                operations.add(insert(DDProvider.ItemSpeakers.CONTENT_URI, values));
            }
        }
        // These are written through the DAOs at once, before the returned batch is applied.
        storeProductsAndCollateral(dump);
        operations.addAll(parseUsers(this.<User>readList(dump, DUMP_USERS, new TypeToken<List<User>>() {}.getType())));
        // Each user's "Following": the follow connections between the event's attendees
        for (JsonObject user : this.<JsonObject>readList(dump, DUMP_USERS, JSON_OBJECT_LIST)) {
            for (String followedId : this.<String>readList(user, "Following", new TypeToken<List<String>>() {}.getType())) {
                // The followed user's id comes first, then the follower's, as with the followers
                // in parseUserDump.
                operations.add(insert(UserTable.buildUserFollowedByUri(), User.getContentValuesForConnection(followedId, text(user, "Id"))));
            }
        }
        operations.addAll(parsePolls(this.<Poll>readList(dump, DUMP_POLLS, new TypeToken<List<Poll>>() {}.getType())));

        // {"Id", "Name", "Url", "ListId"}: the file links of a files list
        for (JsonObject file : this.<JsonObject>readList(dump, DUMP_FILES, JSON_OBJECT_LIST)) {
            operations.add(insert(FileTable.CONTENT_URI, values(file, "Id", FileColumns.FILE_ID, "Name", FileColumns.NAME,
                    "Url", FileColumns.URL, "ListId", FileColumns.LIST_ID)));
        }
        // {"Id", "Name", "Url", "ItemId", "DisplayOrder"}: the files attached to an item
        for (JsonObject file : this.<JsonObject>readList(dump, DUMP_ITEM_FILES, JSON_OBJECT_LIST)) {
            operations.add(insert(ItemFileTable.CONTENT_URI, values(file, "Id", ItemFileColumns.ITEM_FILE_ID, "Name",
                    ItemFileColumns.NAME, "Url", ItemFileColumns.URL, "ItemId", ItemFileColumns.ITEM_ID,
                    "DisplayOrder", ItemFileColumns.DISPLAY_ORDER)));
        }
        // {"Id", "ListId", "Name", "GroupId", "GroupName", "GroupType", "Color", "ItemIds"}: a
        // filter (track, category) of a list and the items in it
        Set<String> applied = storedKeys(FilterTable.CONTENT_URI, FilterColumns.FILTER_ID + " || '/' || " + FilterColumns.LIST_ID,
                FilterColumns.IS_APPLIED + " = ?", "1");
        for (JsonObject filter : this.<JsonObject>readList(dump, DUMP_FILTERS, JSON_OBJECT_LIST)) {
            ContentValues values = values(filter, "Id", FilterColumns.FILTER_ID, "ListId", FilterColumns.LIST_ID,
                    "Name", FilterColumns.FILTER_NAME, "GroupId", FilterColumns.FILTER_GROUP_ID, "GroupName",
                    FilterColumns.FILTER_GROUP_NAME, "GroupType", FilterColumns.FILTER_GROUP_TYPE, "Color", FilterColumns.COLOR);
            // A filter missing "Id" or "ListId" gives a key such as "null/3", which matches no
            // stored key, so it comes in not applied.
            values.put(FilterColumns.IS_APPLIED, flag(applied.contains(text(filter, "Id") + "/" + text(filter, "ListId"))));
            operations.add(insert(FilterTable.CONTENT_URI, values));
            for (String itemId : this.<String>readList(filter, "ItemIds", new TypeToken<List<String>>() {}.getType())) {
                ContentValues link = new ContentValues();
                link.put(DDProvider.ItemFilters.ITEM_ID, itemId);
                // The link holds only the filter id, not the list id.
                link.put(DDProvider.ItemFilters.FILTER_ID, text(filter, "Id"));
                operations.add(insert(DDProvider.ItemFilters.CONTENT_URI, link));
            }
        }
        // {"Id", "Name", "LevelId"}: a booth or room on a map level
        for (JsonObject booth : this.<JsonObject>readList(dump, DUMP_BOOTHS, JSON_OBJECT_LIST)) {
            operations.add(insert(BoothTable.CONTENT_URI, values(booth, "Id", BoothColumns.BOOTH_ID, "Name", BoothColumns.NAME,
                    "LevelId", BoothColumns.LEVEL_ID)));
        }
        // {"Id" (a number), "Name", "IsHardcoded"}: the interest groups
        for (JsonObject group : this.<JsonObject>readList(dump, DUMP_USER_GROUPS, JSON_OBJECT_LIST)) {
            operations.add(insert(GroupTable.CONTENT_URI, values(group, "Id", GroupColumns.GROUP_ID, "Name", GroupColumns.GROUP_NAME,
                    "IsHardcoded", GroupColumns.IS_HARDCODED)));
        }
        operations.addAll(parseSurveys(this.<JsonObject>readList(dump, DUMP_SURVEYS, JSON_OBJECT_LIST)));
        // {"Id", "Type", "Text", "SourceUserId", "PostImageUrl", "Url", "Updated"}
        Set<String> hidden = storedKeys(NotificationsTable.CONTENT_URI, NotificationsColumns.ID, NotificationsColumns.IS_HIDDEN + " = ?", "1");
        for (JsonObject notification : this.<JsonObject>readList(dump, DUMP_NOTIFICATIONS, JSON_OBJECT_LIST)) {
            ContentValues values = values(notification, "Id", NotificationsColumns.ID, "Type", NotificationsColumns.TYPE,
                    "Text", NotificationsColumns.TEXT, "SourceUserId", NotificationsColumns.SOURCE, "PostImageUrl",
                    NotificationsColumns.POST_IMAGE_URL, "Url", NotificationsColumns.URL);
            // The V2 parser reads the ISO date. A missing or null "Updated" is stored as NULL.
            values.put(NotificationsColumns.UPDATED, millis(mServerGson.fromJson(notification.get("Updated"), Date.class)));
            values.put(NotificationsColumns.IS_HIDDEN, flag(hidden.contains(text(notification, "Id"))));
            operations.add(insert(NotificationsTable.CONTENT_URI, values));
        }
        // {"Id" (a number), "BeaconId" (its UUID), "MajorId", "MinorId", "Type", "SecondsToTrigger", "Name",
        // "Title", "Body", "StartTime", "EndTime", "ActionButtonText", "ActionButtonLink"}: what a
        // beacon shows; a message once shown stays seen
        Set<String> seen = storedKeys(BeaconMessagesTable.CONTENT_URI, BeaconMessagesColumns.BEACON_MESSAGE_ID,
                BeaconMessagesColumns.HAS_SEEN + " = ?", "1");
        for (JsonObject message : this.<JsonObject>readList(dump, DUMP_BEACON_MESSAGES, JSON_OBJECT_LIST)) {
            ContentValues values = values(message, "Id", BeaconMessagesColumns.BEACON_MESSAGE_ID, "BeaconId",
                    BeaconMessagesColumns.BEACON_ID, "MajorId", BeaconMessagesColumns.MAJOR_ID, "MinorId", BeaconMessagesColumns.MINOR_ID,
                    "Type", BeaconMessagesColumns.BEACON_MESSAGE_TYPE, "SecondsToTrigger", BeaconMessagesColumns.SECONDS_TO_TRIGGER,
                    "Name", BeaconMessagesColumns.NAME, "Title", BeaconMessagesColumns.TITLE, "Body", BeaconMessagesColumns.BODY,
                    "ActionButtonText", BeaconMessagesColumns.ACTION_BUTTON_TEXT, "ActionButtonLink", BeaconMessagesColumns.ACTION_BUTTON_LINK);
            // Start and end are converted to millis here, as values() would store the raw text. A
            // missing time is stored as NULL.
            values.put(BeaconMessagesColumns.START_TIME, millis(mServerGson.fromJson(message.get("StartTime"), Date.class)));
            values.put(BeaconMessagesColumns.END_TIME, millis(mServerGson.fromJson(message.get("EndTime"), Date.class)));
            values.put(BeaconMessagesColumns.HAS_SEEN, flag(seen.contains(text(message, "Id"))));
            operations.add(insert(BeaconMessagesTable.CONTENT_URI, values));
        }
        // The activity feed's posts, and the hashtags used in them by use count
        operations.addAll(parseActivityFeedItems(this.<ActivityFeedItem>readList(dump, DUMP_ACTIVITIES,
                new TypeToken<List<ActivityFeedItem>>() {}.getType())));
        for (JsonObject hashtag : this.<JsonObject>readList(dump, DUMP_HASHTAGS, JSON_OBJECT_LIST)) {
            // Hashtags carry no id; only the name and the count are stored.
            operations.add(insert(HashtagTable.CONTENT_URI, values(hashtag, "Name", HashtagColumns.HASHTAG_NAME,
                    "Count", HashtagColumns.HASHTAG_COUNT)));
        }

        List<MapLevel> mapLevels = readList(dump, DUMP_MAP_LEVELS, new TypeToken<List<MapLevel>>() {}.getType());
        // A missing or empty list keeps the stored levels rather than clearing them. readList
        // never returns null.
        if (!mapLevels.isEmpty()) {
            // This is written at once; it is not part of the returned batch.
            StateManager.keepMapLevels(WelreTorApplication.getInstance(), mapLevels);
        }
        return operations;
    }

    /**
     * Surveys, each {"Id", "Name", "Description", "IsGlobal", "ItemIds"}. A survey is listed for
     * an item, and a global one for the event, through its reference row, which also holds the
     * user's progress: a survey gets the rows it lacks, and the stored ones are kept.
     */
    private List<ContentProviderOperation> parseSurveys(List<JsonObject> surveys) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        // Keys have the form "<survey>/<item>", and ifnull turns an event-wide row's item into "".
        // For example, survey "12" gives "12/" for the event and "12/40" for item 40. The null
        // selection reads every reference row.
        Set<String> referenced = storedKeys(SurveyReferenceTable.CONTENT_URI,
                SurveyReferenceTable.SurveyReferenceColumns.SURVEY_ID + " || '/' || ifnull(" + SurveyReferenceTable.SurveyReferenceColumns.ITEM_ID + ", '')", null);
        for (JsonObject survey : surveys) {
            String surveyId = text(survey, "Id");
            operations.add(insert(SurveyTable.CONTENT_URI, values(survey, "Id", SurveyColumns.SURVEY_ID, "Name", SurveyColumns.NAME,
                    "Description", SurveyColumns.DESCRIPTION, "IsGlobal", SurveyColumns.IS_GLOBAL)));
            List<String> itemIds = readList(survey, "ItemIds", new TypeToken<List<String>>() {}.getType());
            if (isTrue(survey, "IsGlobal")) {
                // The empty id stands for the event-wide reference, matching the '' that ifnull
                // gives such a stored row. readList always returns a list that can be added to.
                itemIds.add("");
            }
            for (String itemId : itemIds) {
                // Only missing references are added. Stored ones, and those of items no longer
                // listed, are left as they are.
                if (!referenced.contains(surveyId + "/" + itemId)) {
                    operations.add(insert(SurveyReferenceTable.CONTENT_URI,
                            DDProvider.getContentValuesForSurveyReference(null, surveyId, itemId, false, false)));
                }
            }
        }
        return operations;
    }

    /**
     * The dump of the exhibitors the user is staff of: {"Products": [...], "Collateral": [...],
     * "TargetedOffers": [...]}, each product and collateral carrying the "ItemId" of its
     * exhibitor. Their tables are the DAOs', outside the content provider, so they are written
     * here and no operation is returned.
     */
    public List<ContentProviderOperation> parseExhibitorDataDump(JsonObject dump) {
        if (dump != null) {
            storeProductsAndCollateral(dump);
            TargetedOfferDAO offerDao = new TargetedOfferDAO();
            List<TargetedOffer> offers = readList(dump, EXHIBITOR_DUMP_OFFERS, new TypeToken<List<TargetedOffer>>() {}.getType());
            for (TargetedOffer offer : offers) {
                offerDao.insertOffer(offer);
            }
        }
        // This is always empty; the list is returned only to match the other parse methods.
        return new ArrayList<>();
    }

    /**
     * The "Products" and "Collateral" of a dump, each carrying the "ItemId" of its exhibitor: the
     * event's dump holds every exhibitor's, the exhibitor dump those of the user's exhibitors.
     */
    private void storeProductsAndCollateral(JsonObject dump) {
        ProductDao productDao = new ProductDao();
        for (JsonObject product : this.<JsonObject>readList(dump, EXHIBITOR_DUMP_PRODUCTS, JSON_OBJECT_LIST)) {
            // Products before one that throws here are already written.
            productDao.insertProduct(product.get(EXHIBITOR_ITEM_ID).getAsString(),
                    mServerGson.fromJson(product, Product.class));
        }
        CollateralDao collateralDao = new CollateralDao();
        for (JsonObject collateral : this.<JsonObject>readList(dump, EXHIBITOR_DUMP_COLLATERAL, JSON_OBJECT_LIST)) {
            collateralDao.insertCollateral(collateral.get(EXHIBITOR_ITEM_ID).getAsString(),
                    mServerGson.fromJson(collateral, Collateral.class));
        }
    }

    /**
     * The signed-in user's dump: {"User": {...}, "Favorites": [{"Id": itemId, "IsWaitlisted":
     * false}], "Following": [userId], "Followers": [userId], "Likes": [checkinId], "Ratings":
     * [{ItemRating}]}. The user's stored favorites, follows, likes and ratings are replaced by
     * the ones in the dump.
     */
    public List<ContentProviderOperation> parseUserDump(JsonObject dump) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        if (dump == null) {
            return operations;
        }
        // A missing "User" leaves user null, and then the followers below are not stored.
        User user = dump.has(USER_DUMP_USER) ? mServerGson.fromJson(dump.get(USER_DUMP_USER), User.class) : null;
        if (user != null) {
            List<User> users = new ArrayList<>();
            users.add(user);
            operations.addAll(parseUsers(users));
        }

        // Only the kinds of action the dump carries are replaced; poll answers, show-ups and the
        // like stay.
        operations.add(ContentProviderOperation.newDelete(UserSyncTable.CONTENT_URI)
                .withSelection(UserSyncTable.UserSyncColumns.TYPE + " IN (?, ?, ?, ?)", new String[]{
                        String.valueOf(UserAction.FAVORITE.ordinal()), String.valueOf(UserAction.FOLLOWING.ordinal()),
                        String.valueOf(UserAction.LIKE.ordinal()), String.valueOf(UserAction.RATING.ordinal())})
                .build());

        // The delete queued above comes before these inserts in the batch, so it cannot remove
        // them. Types are matched by UserAction ordinal, so reordering that enum changes which
        // stored rows the delete hits.
        for (JsonObject favorite : this.<JsonObject>readList(dump, USER_DUMP_FAVORITES, JSON_OBJECT_LIST)) {
            UserSyncAction action = createAction(UserAction.FAVORITE, favorite.get("Id").getAsString());
            JsonElement waitlisted = favorite.get("IsWaitlisted");
            // A missing "IsWaitlisted" counts as false.
            action.setIsWaitlisted(waitlisted != null && waitlisted.getAsBoolean());
            operations.add(insertAction(action));
        }
        // Only whom the user follows becomes a sync action. Followers become connection rows
        // below.
        for (String userId : this.<String>readList(dump, USER_DUMP_FOLLOWING, new TypeToken<List<String>>() {}.getType())) {
            operations.add(insertAction(createAction(UserAction.FOLLOWING, userId)));
        }
        for (String checkinId : this.<String>readList(dump, USER_DUMP_LIKES, new TypeToken<List<String>>() {}.getType())) {
            operations.add(insertAction(createAction(UserAction.LIKE, checkinId)));
        }
        for (ItemRating rating : this.<ItemRating>readList(dump, USER_DUMP_RATINGS, new TypeToken<List<ItemRating>>() {}.getType())) {
            // The cache reads a rating back from the action's metadata with the plain parser.
            UserSyncAction action = createAction(UserAction.RATING, rating.getItem().getId());
            action.setMetadata(mLocalGson.toJson(rating));
            operations.add(insertAction(action));
            // Each rating is stored twice: in the action's metadata and as a row of the ratings
            // table.
            operations.add(ContentProviderOperation.newInsert(ItemRatingsTable.CONTENT_URI)
                    .withValues(rating.getContentValues()).build());
        }
        if (user != null) {
            for (String followerId : this.<String>readList(dump, USER_DUMP_FOLLOWERS, new TypeToken<List<String>>() {}.getType())) {
                // The signed-in user is the followed one here, and followerId the follower.
                operations.add(ContentProviderOperation.newInsert(UserTable.buildUserFollowedByUri())
                        .withValues(User.getContentValuesForConnection(user.getUserId(), followerId)).build());
            }
        }
        return operations;
    }

    /**
     * A user the server has disabled keeps its row, flagged, as the lists leave such users out.
     */
    public List<ContentProviderOperation> parseUsers(List<User> users) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        if (users == null) {
            return operations;
        }
        for (User user : users) {
            // Every column is written, so a field the model lacks is stored as NULL in the new
            // row.
            ContentValues values = new ContentValues();
            values.put(UserColumns.USER_ID, user.getUserId());
            values.put(UserColumns.USER_NAME, user.getUserName());
            values.put(UserColumns.FIRST_NAME, user.getFirstName());
            values.put(UserColumns.LAST_NAME, user.getLastName());
            values.put(UserColumns.TITLE, user.getTitle());
            values.put(UserColumns.COMPANY, user.getCompany());
            values.put(UserColumns.CITY, user.getCity());
            values.put(UserColumns.PHONE, user.getPhone());
            values.put(UserColumns.BIO, user.getBio());
            values.put(UserColumns.IMAGE_URL, user.getImageUrl());
            values.put(UserColumns.FACEBOOK_USER_ID, user.getFacebookUserId());
            values.put(UserColumns.TWITTER_USER_NAME, user.getTwitterUserName());
            values.put(UserColumns.LINKED_IN_ID, user.getLinkedInId());
            values.put(UserColumns.IS_CONNECTED_FACEBOOK, flag(user.isOAuthConnectedToFacebook()));
            values.put(UserColumns.IS_CONNECTED_TWITTER, flag(user.isOAuthConnectedToTwitter()));
            values.put(UserColumns.IS_CONNECTED_LINKEDIN, flag(user.isOAuthConnectedToLinkedIn()));
            values.put(UserColumns.WANTS_MESSAGE, flag(user.isAllowMessaging()));
            values.put(UserColumns.IS_EXHIBITOR, flag(user.isExhibitor()));
            values.put(UserColumns.IS_GUEST, flag(user.isGuest()));
            values.put(UserColumns.IS_SCANNER, flag(user.isScanner()));
            // Disabled users keep a flagged row, while disabled items are deleted in parseItems.
            values.put(UserColumns.IS_DISABLED, flag(user.isDisabled()));
            values.put(UserColumns.SCORE, user.getScore());
            operations.add(ContentProviderOperation.newInsert(UserTable.CONTENT_URI).withValues(values).build());
        }
        return operations;
    }

    /**
     * An item the server has disabled is deleted.
     */
    List<ContentProviderOperation> parseItems(List<Item> items) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        for (Item item : items) {
            if (item.isDisabled()) {
                // Only the item row is deleted. The dump's staff, portal and speaker rows for the
                // item are still added.
                operations.add(ContentProviderOperation.newDelete(ItemTable.buildItemUri(item.getId())).build());
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(ItemColumns.ID, item.getId());
            values.put(ItemColumns.LIST_ID, item.getListId());
            values.put(ItemColumns.PARENT_ID, item.getParentItemId());
            values.put(ItemColumns.NAME, item.getName());
            values.put(ItemColumns.DESCRIPTION, item.getDescription());
            values.put(ItemColumns.LOCATION, item.getLocation());
            values.put(ItemColumns.BOOTH_IDENTIFIER, item.getBoothIdentifier());
            values.put(ItemColumns.START_DATE, millis(item.getStartDate()));
            values.put(ItemColumns.END_DATE, millis(item.getEndDate()));
            values.put(ItemColumns.UPDATED, millis(item.getUpdated()));
            values.put(ItemColumns.WEBSITE, item.getWebsite());
            values.put(ItemColumns.EMAIL, item.getEmail());
            values.put(ItemColumns.PHONE, item.getPhone());
            values.put(ItemColumns.LINKEDIN, item.getLinkedIn());
            values.put(ItemColumns.TWITTER, item.getTwitter());
            values.put(ItemColumns.FACEBOOK, item.getFacebook());
            values.put(ItemColumns.CAN_REQUEST_INFORMATION, flag(item.canRequestInformation()));
            operations.add(ContentProviderOperation.newInsert(ItemTable.CONTENT_URI).withValues(values).build());
        }
        return operations;
    }

    public List<ContentProviderOperation> parsePolls(List<Poll> polls) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        if (polls == null) {
            return operations;
        }
        for (Poll poll : polls) {
            ContentValues values = new ContentValues();
            values.put(PollColumns.POLL_ID, poll.getId());
            values.put(PollColumns.POLL_NAME, poll.getName());
            values.put(PollColumns.ITEM_ID, poll.getItemId());
            values.put(PollColumns.START_DATE, millis(poll.getStartDate()));
            values.put(PollColumns.END_DATE, millis(poll.getEndDate()));
            // Options are always written, so a poll without options stores Gson's "null" text.
            values.put(PollColumns.OPTIONS, mLocalGson.toJson(poll.getOptions()));
            // Without responses, the count and the response options are left out of the values.
            if (poll.getResponses() != null) {
                values.put(PollColumns.POLL_RESPONSE_COUNT, poll.getResponses().getCount());
                values.put(PollColumns.RESPONSE_OPTIONS, mLocalGson.toJson(poll.getResponses().getOptions()));
            }
            operations.add(ContentProviderOperation.newInsert(PollTable.CONTENT_URI).withValues(values).build());
        }
        return operations;
    }

    /**
     * An activity outside any group is stored with an empty group id, as the column takes no
     * NULL. Its group is also stored under the grouping of its source user, which is that user's
     * feed on the profile.
     */
    public List<ContentProviderOperation> parseActivityFeedItems(List<ActivityFeedItem> items) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        for (ActivityFeedItem item : items) {
            ContentValues values = new ContentValues();
            values.put(ActivityColumns.ACTIVITY_ID, item.getActivityId());
            // An activity without a group is stored under "", so it can still be looked up by
            // group.
            values.put(ActivityColumns.ACTIVITY_GROUP_ID, item.getActivityGroupId() != null ? item.getActivityGroupId() : "");
            values.put(ActivityColumns.MAPPING_ID, item.getMappingId());
            values.put(ActivityColumns.TYPE, item.getType());
            values.put(ActivityColumns.NOTES, item.getNotes());
            values.put(ActivityColumns.CREATED, millis(item.getCreated()));
            if (item.getSource() != null) {
                values.put(ActivityColumns.SOURCE_USER_ID, item.getSource().getUserId());
                ContentValues group = new ContentValues();
                // The group row takes the activity's group id, including "" for an ungrouped
                // activity.
                group.put(ActivityGroupColumns.ACTIVITY_GROUP_ID, values.getAsString(ActivityColumns.ACTIVITY_GROUP_ID));
                group.put(ActivityGroupColumns.GROUPING_ID, item.getSource().getUserId());
                group.put(ActivityGroupColumns.UPDATED, millis(item.getCreated()));
                operations.add(insert(ActivityGroupTable.CONTENT_URI, group));
            }
            if (item.getTarget() != null) {
                values.put(ActivityColumns.TARGET_ID, item.getTarget().getId());
                values.put(ActivityColumns.TARGET_NAME, item.getTarget().getName());
            }
            // toLocalJson keeps NULL for a missing value and writes JSON with the parser the
            // models read back with.
            values.put(ActivityColumns.IMAGES, toLocalJson(item.getImages()));
            values.put(ActivityColumns.CALL_TO_ACTION, toLocalJson(item.getCallToAction()));
            values.put(ActivityColumns.OFFERS, toLocalJson(item.getTargetedOffers()));
            values.put(ActivityColumns.COMMENTS, toLocalJson(item.getComments()));
            values.put(ActivityColumns.ACTIVITY_CONTEXT, toLocalJson(item.getActivityContext()));
            operations.add(ContentProviderOperation.newInsert(ActivityTable.CONTENT_URI).withValues(values).build());
        }
        return operations;
    }

    /**
     * Leads from the server are stored as synced, so the upload queue leaves them alone.
     */
    public List<ContentProviderOperation> parseLeads(List<Lead> leads) {
        List<ContentProviderOperation> operations = new ArrayList<>();
        if (leads == null) {
            return operations;
        }
        for (Lead lead : leads) {
            // This sets the flag on the caller's Lead objects themselves.
            lead.setSynced(true);
            operations.add(ContentProviderOperation.newInsert(LeadsTable.CONTENT_URI)
                    .withValues(Lead.getContentValuesForLead(lead)).build());
        }
        return operations;
    }

    /**
     * The session's scans from every device, each {"SyncId", "Identifier", "ScannedData",
     * "Created"}. They go to AttendeeScanDAO's table, which is outside the content provider, so
     * they are written here and no operation is returned; a scan already stored under its sync id
     * is replaced.
     */
    public List<ContentProviderOperation> parseAttendeeScans(String sessionId, List<JsonObject> scans) {
        if (scans != null) {
            AttendeeScanDAO dao = new AttendeeScanDAO();
            for (JsonObject scan : scans) {
                // A missing or null "Created" is stored as 0, not NULL.
                Date created = mServerGson.fromJson(scan.get(SCAN_CREATED), Date.class);
                // Every scan must carry "SyncId" and "Identifier". "ScannedData" may be missing
                // and is then stored as null.
                dao.insertScan(sessionId, scan.get(SCAN_SYNC_ID).getAsString(),
                        scan.get(SCAN_IDENTIFIER).getAsString(),
                        text(scan, SCAN_SCANNED_DATA),
                        created != null ? created.getTime() : 0);
            }
        }
        return new ArrayList<>();
    }

    private <T> List<T> readList(JsonObject dump, String name, Type listType) {
        JsonElement element = dump.get(name);
        // A missing field, a JSON null or a non-array gives a new empty list, never null. The
        // callers rely on this to loop without checks, and parseSurveys to add to the list.
        if (element == null || !element.isJsonArray()) {
            return new ArrayList<>();
        }
        return mServerGson.fromJson(element, listType);
    }

    /**
     * Values whose columns take the entry's fields, given as pairs of field and column names:
     * texts and numbers as they are, true and false as 1 and 0; a missing field is left out.
     */
    private static ContentValues values(JsonObject entry, String... fieldsAndColumns) {
        ContentValues values = new ContentValues();
        // The arguments must come in pairs. For example, values(list, "Id", LIST_ID, "Name", NAME)
        // fills two columns; an odd count throws on the last field.
        for (int i = 0; i < fieldsAndColumns.length; i += 2) {
            JsonElement value = entry.get(fieldsAndColumns[i]);
            // JSON nulls, objects and arrays are skipped like missing fields, so their columns are
            // left out.
            if (value != null && value.isJsonPrimitive()) {
                if (value.getAsJsonPrimitive().isBoolean()) {
                    values.put(fieldsAndColumns[i + 1], flag(value.getAsBoolean()));
                } else {
                    // Numbers are put as their text, so 12 goes in as "12".
                    values.put(fieldsAndColumns[i + 1], value.getAsString());
                }
            }
        }
        return values;
    }

    /**
     * The values of the expression in the stored rows that match the selection.
     */
    private static Set<String> storedKeys(Uri uri, String expression, String selection, String... selectionArgs) {
        Set<String> keys = new HashSet<>();
        // The expression is the projection, and the first column of each row becomes a key. This
        // runs on the caller's thread.
        Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(uri, new String[]{expression}, selection,
                selectionArgs, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    keys.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return keys;
    }

    private static String text(JsonObject entry, String name) {
        JsonElement value = entry.get(name);
        // A JSON null reads as null, and numbers come back as their text.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isTrue(JsonObject entry, String name) {
        JsonElement value = entry.get(name);
        // A missing or null field counts as false.
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static ContentProviderOperation insert(Uri uri, ContentValues values) {
        return ContentProviderOperation.newInsert(uri).withValues(values).build();
    }

    private static UserSyncAction createAction(UserAction type, String mappingId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(type);
        action.setMappingId(mappingId);
        return action;
    }

    private static ContentProviderOperation insertAction(UserSyncAction action) {
        return ContentProviderOperation.newInsert(UserSyncTable.CONTENT_URI).withValues(action.getContentValues()).build();
    }

    private String toLocalJson(Object value) {
        return value == null ? null : mLocalGson.toJson(value);
    }

    private static Long millis(Date date) {
        // A null date stays null, so its column is stored as NULL rather than 0.
        return date == null ? null : date.getTime();
    }

    private static int flag(boolean value) {
        return value ? 1 : 0;
    }
}
