package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ItemMessage;
import me.welretor.model.ItemRating;

/**
 * Items of the event (sessions, exhibitors, speakers, ...): favorites, ratings, messages,
 * attendance, and the dump of all event data.
 */
public class ItemsV2Service extends BaseService {

    /**
     * Ends in a slash so an id can follow directly, e.g. "items/" + id + "/ratings".
     */
    protected static final String ITEMS_URL = "items/";

    public void createFavorite(String userId, String itemId, NetworkRequestCallBack<ItemFavorite> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("ItemId", itemId);
        // Favorites sit under the user, as "users/<userId>/favorites", with the item id in the
        // body.
        execute(POST, createApiV2Url(UserV2Service.USERS_URL + encode(userId) + "/favorites"), body.toString(),
                createParser(ItemFavorite.class), networkRequestCallBack);
    }

    /**
     * The answer is the removed favorite.
     */
    public void deleteFavorite(String userId, String itemId, NetworkRequestCallBack<ItemFavorite> networkRequestCallBack) {
        // Here the item id goes in the path, unlike createFavorite, which puts it in the body.
        execute(DELETE, createApiV2Url(UserV2Service.USERS_URL + encode(userId) + "/favorites/" + encode(itemId)), null,
                createParser(ItemFavorite.class), networkRequestCallBack);
    }

    /**
     * Rates the item; a second rating by the user replaces the first.
     */
    public void createItemRating(String itemId, int rating, String comments, String activityId,
                                 NetworkRequestCallBack<ItemRating> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Rating", rating);
        body.addProperty("Comments", comments);
        body.addProperty("ActivityId", activityId);
        execute(POST, createApiV2Url(ITEMS_URL + encode(itemId) + "/ratings"), body.toString(),
                createParser(ItemRating.class), networkRequestCallBack);
    }

    /**
     * A message to the people behind the item, e.g. an exhibitor's staff.
     */
    public void sendMessage(String itemId, String message, NetworkRequestCallBack<ItemMessage> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Body", message);
        execute(POST, createApiV2Url(ITEMS_URL + encode(itemId) + "/messages"), body.toString(),
                createParser(ItemMessage.class), networkRequestCallBack);
    }

    /**
     * Records that the user was seen near the item (a beacon), without a check-in.
     */
    public void createSoftShowup(String itemId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // The body is an empty JSON object, and the answer is read as a boolean.
        execute(POST, createApiV2Url(ITEMS_URL + encode(itemId) + "/showups"), new JsonObject().toString(),
                createBooleanParser(), networkRequestCallBack);
    }

    /**
     * Records a scan of an attendee's badge at a session of the given event, made on this device;
     * the sync id lets every device store it once.
     */
    public void createAttendeeScan(String sessionId, String identifier, String scannedData, String eventId, String syncId,
                                   Date created, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("EventId", eventId);
        body.addProperty("SyncId", syncId);
        body.addProperty("Identifier", identifier);
        body.addProperty("ScannedData", scannedData);
        // Created goes through the shared Gson, so the date takes that instance's date format
        // rather than a plain string.
        body.add("Created", BaseJsonParser.getGson().toJsonTree(created));
        // The session id stands where an item id goes, so scans post to "items/<sessionId>/scans".
        execute(POST, createApiV2Url(ITEMS_URL + encode(sessionId) + "/scans"), body.toString(),
                createParser(JsonObject.class), networkRequestCallBack);
    }

    /**
     * The attendee scans recorded for a session, each {"SyncId", "Identifier", "ScannedData",
     * "Created"}.
     */
    public void getSessionAttendance(String sessionId, NetworkRequestCallBack<List<JsonObject>> networkRequestCallBack) {
        // Same path as createAttendeeScan; GET reads the stored scans back as a list.
        execute(GET, createApiV2Url(ITEMS_URL + encode(sessionId) + "/scans"), null,
                this.<List<JsonObject>>createParser(listOf(JsonObject.class)), networkRequestCallBack);
    }

    /**
     * All data of the event, one list per kind ("Items", "Lists", "Filters", ...).
     */
    public void getDataDump(NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // The path carries no event id or user id.
        execute(GET, createApiV2Url("dump"), null, createParser(JsonObject.class), networkRequestCallBack);
    }
}
