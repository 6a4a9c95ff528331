package me.welretor.cache;

import java.util.List;

import me.welretor.model.ItemRating;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * The signed-in user's own actions (likes, favorites, follows, show-ups, poll answers, ratings and
 * satisfaction responses), answered from memory and kept in step with the local sync table.
 */
public interface UserContextCache {

    /**
     * Called when the sync table changed, so the cache reloads it.
     */
    void onUpdate();

    void refreshCache();

    void addListener(UserContextCacheListener l);

    void removeListener(UserContextCacheListener l);

    boolean isLiked(ActivityFeedItem feedItem);

    void storeLike(String checkinId);

    void deleteLike(String checkinId);

    /**
     * The waitlist state is stored with the favorite and read back through isWaitlisted.
     */
    void storeFavorite(String itemId, boolean isWaitlisted);

    void deleteFavorite(String itemId);

    boolean isFavorite(ActivityFeedItem activity);

    boolean isFavorite(String itemId);

    boolean isWaitlisted(String itemId);

    List<String> getFavoriteItemIds();

    boolean isFollowing(String userId);

    boolean isFollowing(ActivityFeedItem activity);

    /**
     * Unlike the other changes, follow changes report completion through a callback.
     */
    void storeFollowing(String userId, UserContextCacheImpl.UserSyncCompleteCallback userSyncCompleteCallback);

    void deleteFollowing(String userId, UserContextCacheImpl.UserSyncCompleteCallback userSyncCompleteCallback);

    boolean hasShownupForItem(String itemId);

    void storeShowup(String itemId);

    boolean hasAnsweredPoll(String pollId);

    String getPollAnswerOptionId(String pollId);

    void storePollAnswer(String pollId, String pollOptionId);

    boolean hasRated(String itemId);

    ItemRating getRating(String itemId);

    void storeRating(String itemId, ItemRating rating);

    void deleteRating(String itemId);

    /**
     * True once the sync table has been read into memory at least once.
     */
    boolean isInitialized();

    boolean hasRatedSatisfaction(long satisfactionId);

    /**
     * Read back as a String, though it is stored as an int.
     */
    String getSatisfactionResponse(long satisfactionId);

    void storeSatisfactionResponse(long satisfactionId, int response);

    void deleteSatisfactionResponse(long satisfactionId);
}
