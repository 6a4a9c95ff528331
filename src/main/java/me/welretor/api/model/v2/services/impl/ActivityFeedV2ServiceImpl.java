/*
 * Implements the activity feed calls: creating, reading, flagging, liking, commenting on and
 * deleting check-in posts, uploading their photos, and muting users. Each method builds a URL
 * under the activities path or the current user's muted list and picks an HTTP verb. Most hand it
 * to BaseService.execute with a parser for the expected reply type, and results reach the caller
 * only through the NetworkRequestCallBack. The photo upload builds its request through
 * ApiRequestBuilder instead, to send raw JPEG bytes. No state is kept between calls beyond the
 * path constants.
 */
package me.welretor.api.model.v2.services.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.activityfeed.ActivityFeedItem;

public class ActivityFeedV2ServiceImpl extends BaseService implements ActivityFeedV2Service {

    /**
     * Callers append an encoded activity id, so "activities/" plus the id is the post's path.
     * createCheckin instead posts to "activities" with no slash and no id.
     */
    protected static final String ACTIVITIES_URL = "activities/";
    /**
     * The current user's muted-users list, relative to the V2 API root; the encoded user id is
     * appended.
     */
    protected static final String MUTED_USERS_URL = "users/me/muted/";

    @Override
    public void createCheckin(String itemId, String notes, List<String> metadataTags, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("ItemId", itemId);
        body.addProperty("Notes", notes);
        JsonArray tags = new JsonArray();
        // A null tag list is skipped here, but the array is still added below, so the body always
        // carries a MetadataTags field, empty when there are no tags.
        if (metadataTags != null) {
            for (String tag : metadataTags) {
                tags.add(tag);
            }
        }
        body.add("MetadataTags", tags);
        // Posting to the collection creates a new post; the reply is parsed into the created
        // ActivityFeedItem.
        execute(POST, createApiV2Url("activities"), body.toString(), createParser(ActivityFeedItem.class), networkRequestCallBack);
    }

    @Override
    public void getActivityFeedItem(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        execute(GET, createApiV2Url(ACTIVITIES_URL + encode(activityId)), null,
                createParser(ActivityFeedItem.class), networkRequestCallBack);
    }

    /**
     * The answer is the deleted post.
     */
    @Override
    public void deleteCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        // Same path as getActivityFeedItem; only the verb differs.
        execute(DELETE, createApiV2Url(ACTIVITIES_URL + encode(activityId)), null,
                createParser(ActivityFeedItem.class), networkRequestCallBack);
    }

    @Override
    public void flagCheckin(String activityId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // Flagging and muting send a null body, while liking sends an empty JSON object.
        execute(POST, createApiV2Url(ACTIVITIES_URL + encode(activityId) + "/flags"), null,
                createBooleanParser(), networkRequestCallBack);
    }

    @Override
    public void muteUser(String userId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        execute(POST, createApiV2Url(MUTED_USERS_URL + encode(userId)), null,
                createBooleanParser(), networkRequestCallBack);
    }

    /**
     * The photo goes as the raw JPEG body.
     */
    @Override
    public void uploadImage(String activityId, byte[] imageBytes, NetworkRequestCallBack<Image> networkRequestCallBack) {
        // The other calls pass String bodies through execute. Here the photo is a byte array sent
        // with a JPEG content type, so the request is assembled by hand.
        new ApiRequestBuilder<Image>()
                .setMethod(POST)
                .setUrl(createApiV2Url(ACTIVITIES_URL + encode(activityId) + "/photos"))
                .setContentType(ApiRequestBuilder.CONTENT_TYPE_JPEG)
                .setBody(imageBytes)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createParser(Image.class))
                .build()
                .execute();
    }

    /**
     * The answer is the post with its comments.
     */
    @Override
    public void createCheckinComment(String activityId, CheckinComment checkinComment, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        // The comment object is serialized with toJson into the body.
        execute(POST, createApiV2Url(ACTIVITIES_URL + encode(activityId) + "/comments"), toJson(checkinComment),
                createParser(ActivityFeedItem.class), networkRequestCallBack);
    }

    @Override
    public void deleteCheckinComment(String activityId, String commentId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        // Deleting a comment needs both the post id and the comment id; the reply is the parent
        // post, parsed the same way as in createCheckinComment.
        execute(DELETE, createApiV2Url(ACTIVITIES_URL + encode(activityId) + "/comments/" + encode(commentId)), null,
                createParser(ActivityFeedItem.class), networkRequestCallBack);
    }

    @Override
    public void likeCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        // Like and unlike share one path and differ only by verb: POST adds the like and DELETE
        // removes it. Both answer with the post.
        execute(POST, createApiV2Url(ACTIVITIES_URL + encode(activityId) + "/likes"), new JsonObject().toString(),
                createParser(ActivityFeedItem.class), networkRequestCallBack);
    }

    @Override
    public void unlikeCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        execute(DELETE, createApiV2Url(ACTIVITIES_URL + encode(activityId) + "/likes"), null,
                createParser(ActivityFeedItem.class), networkRequestCallBack);
    }
}
