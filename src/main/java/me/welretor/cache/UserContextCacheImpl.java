/*
 * Keeps an in-memory map of the user's actions, such as likes, favorites, follows, showups, poll
 * answers, ratings and satisfaction responses, backed by the UserSyncTable content provider. Each
 * entry is keyed by the action type's ordinal and its mapping id. Store and delete calls change
 * the map at once on the caller's thread, then write or delete the row in an AsyncTask. A load
 * reads the whole table in the background, swaps in a new map and notifies the listeners on the
 * main thread. Queries read only the map, so they find nothing until a load or a local store adds
 * the entry.
 */
package me.welretor.cache;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.WelreTorApplication;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.image.Utils;
import me.welretor.model.ItemRating;
import me.welretor.model.User;
import me.welretor.model.UserAction;
import me.welretor.model.UserSyncAction;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class UserContextCacheImpl implements UserContextCache {

    private static final String TAG = LogUtils.getTag(UserContextCacheImpl.class);

    /**
     * Created on the first getInstance call; its constructor registers the content observer and
     * starts the first load.
     */
    private static UserContextCache mInstance;

    /**
     * Lets follow and unfollow callers learn when the table write has finished; it is called from
     * onPostExecute on the main thread.
     */
    public interface UserSyncCompleteCallback {
        void onCompleted();
    }

    public static UserContextCache getInstance() {
        if (mInstance == null) {
            mInstance = new UserContextCacheImpl();
        }
        return mInstance;
    }

    private Context mContext;
    private boolean mInitialized = false;
    /**
     * Shared parser that turns ItemRating to and from the JSON kept in an action's metadata.
     */
    private static Gson gson = Utils.createGsonParser();

    /**
     * Volatile because LoaderTask replaces the whole reference from a background thread. It is a
     * concurrent map because main-thread stores can run while a background load is reading. The
     * arguments set an initial capacity of 64, a load factor of 0.9 and a concurrency level of 8.
     */
    private volatile Map<String, UserSyncAction> mUserSyncActions = new ConcurrentHashMap<>(64, 0.9f, 8);
    /**
     * Iterated in LoaderTask.onPostExecute on the main thread.
     */
    private List<UserContextCacheListener> mListeners = new ArrayList<>();

    private UserContextCacheImpl() {
        // Holds the application context, so the long-lived singleton keeps no activity alive.
        mContext = WelreTorApplication.getInstance();

        // Passing true also observes URIs below the table URI.
        mContext.getContentResolver().registerContentObserver(UserSyncTable.CONTENT_URI, true, new UserContextContentObserver(this));
        // The first load starts here, and isInitialized stays false until a load succeeds.
        refreshCache();
    }

    @Override
    public void onUpdate() {
        refreshCache();
    }

    @Override
    public void refreshCache() {
        // Each call starts its own task. When loads overlap, each one installs a full snapshot,
        // and the last to finish replaces the map.
        new LoaderTask().execute();
    }

    @Override
    public void addListener(UserContextCacheListener l) {
        mListeners.add(l);
    }

    @Override
    public void removeListener(UserContextCacheListener l) {
        // remove takes out only the first match, so a listener added twice stays registered once.
        if(mListeners.contains(l)){
            mListeners.remove(l);
        }
    }

    @Override
    public boolean isLiked(ActivityFeedItem feedItem) {
        return getLike(feedItem) != null;
    }

    @Override
    public void storeLike(String checkinId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.LIKE);
        action.setMappingId(checkinId);
        // The map is updated before the insert runs, so isLiked returns true at once.
        addToCache(getKey(UserAction.LIKE, checkinId), action);
        new StoreActionTask().execute(action);
    }

    @Override
    public void deleteLike(String checkinId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.LIKE);
        action.setMappingId(checkinId);
        // The entry leaves the map at once, and the row is deleted later in the background.
        deleteFromCache(getKey(UserAction.LIKE, checkinId));
        new DeleteActionTask().execute(action);
    }

    @Override
    public void storeFavorite(String itemId, boolean isWaitlisted) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FAVORITE);
        action.setMappingId(itemId);
        // The waitlisted flag is stored on the favorite entry itself, so isWaitlisted needs the
        // item to be a favorite.
        action.setIsWaitlisted(isWaitlisted);
        addToCache(getKey(UserAction.FAVORITE, itemId), action);
        new StoreActionTask().execute(action);
    }

    @Override
    public void deleteFavorite(String itemId) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FAVORITE);
        action.setMappingId(itemId);
        deleteFromCache(getKey(UserAction.FAVORITE, itemId));
        new DeleteActionTask().execute(action);
    }

    @Override
    public boolean isFavorite(ActivityFeedItem activity) {
        return getFavorite(activity) != null;
    }

    @Override
    public boolean isFavorite(String itemId) {
        return getFavorite(itemId) != null;
    }

    @Override
    public boolean isWaitlisted(String itemId) {
        UserSyncAction userSyncAction = getFavorite(itemId);
        return userSyncAction != null && userSyncAction.getIsWaitlisted();
    }

    @Override
    public List<String> getFavoriteItemIds() {
        List<String> ids = new ArrayList<>();
        // Scans every cached action; the ids come out in the map's iteration order, not the order
        // they were stored.
        for(UserSyncAction action : mUserSyncActions.values()) {
            if (action.getType() == UserAction.FAVORITE) {
                ids.add(action.getMappingId());
            }
        }

        return ids;
    }

    @Override
    public boolean isFollowing(String userId) {
        return getFollowing(userId) != null;
    }

    @Override
    public boolean isFollowing(ActivityFeedItem activity) {
        return getFollowing(activity) != null;
    }

    @Override
    public void storeFollowing(String userId, UserSyncCompleteCallback userSyncCompleteCallback) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FOLLOWING);
        action.setMappingId(userId);
        addToCache(getKey(UserAction.FOLLOWING, userId), action);
        // The callback runs only after the background insert has finished.
        new StoreActionTask(userSyncCompleteCallback).execute(action);
    }

    @Override
    public void deleteFollowing(String userId, UserSyncCompleteCallback userSyncCompleteCallback) {
        UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.FOLLOWING);
        action.setMappingId(userId);
        deleteFromCache(getKey(UserAction.FOLLOWING, userId));
        new DeleteActionTask(userSyncCompleteCallback).execute(action);
    }

    @Override
    public boolean hasShownupForItem(final String itemId) {
        return getUserAction(UserAction.SHOWUP, itemId) != null;
    }

    @Override
    public void storeShowup(final String itemId) {
        final UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.SHOWUP);
        action.setMappingId(itemId);
        addToCache(getKey(UserAction.SHOWUP, itemId), action);
        new StoreActionTask().execute(action);
    }

    @Override
    public boolean hasAnsweredPoll(String pollId) {
        return getUserAction(UserAction.POLL, pollId) != null;
    }

    @Override
    public String getPollAnswerOptionId(String pollId) {
        // Looks up the key once, so a refresh cannot change the result between checks.
        final UserSyncAction action = getUserAction(UserAction.POLL, pollId);
        return action != null ? action.getMetadata() : null;
    }

    @Override
    public void storePollAnswer(String pollId, String pollOptionId) {
        final UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.POLL);
        action.setMappingId(pollId);
        // The chosen option id goes in metadata. The key uses only the poll id, so a second answer
        // replaces the first in the map.
        action.setMetadata(pollOptionId);
        addToCache(getKey(UserAction.POLL, pollId), action);
        new StoreActionTask().execute(action);
    }

    @Override
    public boolean hasRated(final String itemId) {
        return getUserAction(UserAction.RATING, itemId) != null;
    }

    @Override
    public ItemRating getRating(final String itemId) {
        ItemRating rating = null;
        final UserSyncAction action = getUserAction(UserAction.RATING, itemId);
        if (action != null) {
            // Metadata holds the JSON written by storeRating; the result is null when no rating is
            // cached.
            rating = gson.fromJson(action.getMetadata(), ItemRating.class);
        }
        return rating;
    }

    @Override
    public void storeRating(final String itemId, final ItemRating rating) {
        final UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.RATING);
        action.setMappingId(itemId);
        action.setMetadata(gson.toJson(rating));
        addToCache(getKey(UserAction.RATING, itemId), action);
        new StoreActionTask().execute(action);
    }

    @Override
    public void deleteRating(final String itemId) {
        final UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.RATING);
        action.setMappingId(itemId);
        deleteFromCache(getKey(UserAction.RATING, itemId));
        new DeleteActionTask().execute(action);
    }

    @Override
    public boolean isInitialized() {
        return mInitialized;
    }

    @Override
    public boolean hasRatedSatisfaction(final long satisfactionId) {
        // The long id becomes a decimal string for the key, so id 42 looks up mapping id "42".
        return getUserAction(UserAction.SATISFACTION_RESPONSE, Long.toString(satisfactionId)) != null;
    }

    @Override
    public String getSatisfactionResponse(final long satisfactionId) {
        // Same single lookup as getPollAnswerOptionId. The response is the int stored as a decimal
        // string.
        final UserSyncAction action = getUserAction(UserAction.SATISFACTION_RESPONSE, Long.toString(satisfactionId));
        return action != null ? action.getMetadata() : null;
    }

    @Override
    public void storeSatisfactionResponse(final long satisfactionId, final int response) {
        final UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.SATISFACTION_RESPONSE);
        action.setMappingId(Long.toString(satisfactionId));
        // The response is stored as text, so 3 is kept as "3".
        action.setMetadata(Integer.toString(response));
        addToCache(getKey(UserAction.SATISFACTION_RESPONSE, Long.toString(satisfactionId)), action);
        new StoreActionTask().execute(action);
    }

    @Override
    public void deleteSatisfactionResponse(final long satisfactionId) {
        final UserSyncAction action = new UserSyncAction();
        action.setType(UserAction.SATISFACTION_RESPONSE);
        action.setMappingId(Long.toString(satisfactionId));
        deleteFromCache(getKey(UserAction.SATISFACTION_RESPONSE, Long.toString(satisfactionId)));
        new DeleteActionTask().execute(action);
    }

    private UserSyncAction getFromCache(final String key) {
        return mUserSyncActions.get(key);
    }

    private void addToCache(final String key, final UserSyncAction action) {
        mUserSyncActions.put(key, action);
    }

    private void deleteFromCache(final String key) {
        // Removing a key that is missing would change nothing, so the check only skips that call.
        if (mUserSyncActions.containsKey(key)) {
            mUserSyncActions.remove(key);
        }
    }

    private UserSyncAction getUserAction(final UserAction type, final String mappingId) {
        final String key = getKey(type, mappingId);
        return getFromCache(key);
    }

    private UserSyncAction getLike(ActivityFeedItem feedItem) {
        return getLike(feedItem.getMappingId());
    }

    private UserSyncAction getLike(final String checkinId) {
        return getUserAction(UserAction.LIKE, checkinId);
    }

    private UserSyncAction getFavorite(ActivityFeedItem activity) {
        return getUserAction(UserAction.FAVORITE, activity.getTarget().getId());
    }

    private UserSyncAction getFavorite(String itemId) {
        return getUserAction(UserAction.FAVORITE, itemId);
    }

    private UserSyncAction getFollowing(ActivityFeedItem activity) {
        return getUserAction(UserAction.FOLLOWING, activity.getTarget().getId());
    }

    private UserSyncAction getFollowing(User user) {
        return getUserAction(UserAction.FOLLOWING, user.getUserId());
    }

    private UserSyncAction getFollowing(String userId) {
        return getUserAction(UserAction.FOLLOWING, userId);
    }

    private String getKey(final UserAction type, final String id) {
        // A type with ordinal 2 and id "abc" gives "2_abc". Locale.US keeps the digits ASCII. Keys
        // live only in memory and are rebuilt from the rows on each load.
        return String.format(Locale.US, "%d_%s", type.ordinal(), id);
    }

    private class LoaderTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and reads every row of the table with the fixed projection.
            final Cursor cursor = mContext.getContentResolver().query(UserSyncTable.CONTENT_URI, UtilCursor.IUserSyncQuery.PROJECTION, null, null, null);
            if(cursor != null) {
                try {
                    // Builds a new map and swaps it in whole, so reads never see a partial map.
                    final Map<String, UserSyncAction> loaded = new ConcurrentHashMap<>(64, 0.9f, 8);
                    // On an empty cursor, isAfterLast is already true after moveToFirst, so the
                    // loop is skipped and an empty map is installed.
                    cursor.moveToFirst();
                    while(!cursor.isAfterLast()) {
                        final UserSyncAction action = new UserSyncAction(cursor);
                        // Two rows with the same type and mapping id share a key, and the later
                        // row replaces the earlier one.
                        loaded.put(getKey(action.getType(), action.getMappingId()), action);
                        cursor.moveToNext();
                    }
                    mUserSyncActions = loaded;
                    // Stays false if the query returned null or any row failed to parse. In that
                    // case the previous map is kept.
                    mInitialized = true;
                } catch (Exception e) {
                    // The error is logged and not rethrown, and the finally block still closes the
                    // cursor.
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                } finally {
                    cursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after every load attempt, including a failed one, so listeners cannot assume
            // the map changed.
            for(UserContextCacheListener listener : mListeners) {
                listener.userContextCacheUpdated();
            }
        }
    }

    private class StoreActionTask extends AsyncTask<UserSyncAction, Void, Void> {

        private UserSyncCompleteCallback userSyncCompleteCallback;

        StoreActionTask() {}

        StoreActionTask(UserSyncCompleteCallback userSyncCompleteCallback) {
            this.userSyncCompleteCallback = userSyncCompleteCallback;
        }

        @Override
        protected Void doInBackground(UserSyncAction... params) {
            // Only the first argument is used; each caller passes exactly one action.
            final UserSyncAction action = params[0];
            mContext.getContentResolver().insert(UserSyncTable.CONTENT_URI, action.getContentValues());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The callback is null for every store except storeFollowing.
            if (userSyncCompleteCallback != null) {
                userSyncCompleteCallback.onCompleted();
            }
        }
    }

    private class DeleteActionTask extends AsyncTask<UserSyncAction, Void, Void> {

        private UserSyncCompleteCallback userSyncCompleteCallback;

        DeleteActionTask() {}

        DeleteActionTask(UserSyncCompleteCallback userSyncCompleteCallback) {
            this.userSyncCompleteCallback = userSyncCompleteCallback;
        }

        @Override
        protected Void doInBackground(UserSyncAction... params) {
            final UserSyncAction action = params[0];
            // The selection matches rows by the action's type and mapping id, which mirrors the
            // map key.
            mContext.getContentResolver().delete(UserSyncTable.CONTENT_URI, UserSyncTable.createDeleteSQLSelection(),
                    UserSyncTable.createDeleteSQLSelectionArgs(action.getType(), action.getMappingId()));

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (userSyncCompleteCallback != null) {
                userSyncCompleteCallback.onCompleted();
            }
        }
    }
}
