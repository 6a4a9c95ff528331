package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * The activity feed: single posts, their comments and likes, photos, flagging and muting.
 */
public interface ActivityFeedV2Service {

    void setServiceInfo(ServiceInfo serviceInfo);

    /**
     * Posts an update, about the item when an item id is given.
     */
    void createCheckin(String itemId, String notes, List<String> metadataTags, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack);

    void getActivityFeedItem(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack);

    void deleteCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack);

    /**
     * Answers with a Boolean, while the post calls answer with an ActivityFeedItem.
     */
    void flagCheckin(String activityId, NetworkRequestCallBack<Boolean> networkRequestCallBack);

    /**
     * Hides the user's posts from the current user's feed.
     */
    void muteUser(String userId, NetworkRequestCallBack<Boolean> networkRequestCallBack);

    /**
     * Attaches a photo, given as raw image bytes, to the post with this activity id.
     */
    void uploadImage(String activityId, byte[] imageBytes, NetworkRequestCallBack<Image> networkRequestCallBack);

    /**
     * Adding or deleting a comment and liking or unliking a post all answer with an
     * ActivityFeedItem, not a flag.
     */
    void createCheckinComment(String activityId, CheckinComment checkinComment, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack);

    void deleteCheckinComment(String activityId, String commentId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack);

    void likeCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack);

    void unlikeCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack);
}
