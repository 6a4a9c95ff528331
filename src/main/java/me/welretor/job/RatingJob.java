/*
 * Submits an item rating optimistically. When queued it writes a provisional rating to the user
 * cache and sets its sync state, and when run it asks the server to create the rating. On success
 * the provisional entry is replaced by the server's rating; on a server error it is removed and
 * any earlier rating is put back. A rating without a server id is cached under a random temporary
 * id. Every cache write is followed by an UpdateRatingTask and a sync-state update keyed by the
 * rating id.
 */
package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.image.Utils;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.User;
import me.welretor.model.UserAction;
import me.welretor.tasks.UpdateRatingTask;

import org.apache.commons.lang3.repacked.RandomStringUtils;
import org.apache.commons.lang3.repacked.StringUtils;

public class RatingJob extends Job {

    public static final String RATING_ACTION = "rating_action";
    public String mItemId;
    public int mRating;
    public String mComments;
    public ItemRating mOldRating;
    public String mTempId;
    public String mRatingId;
    public String mActivityId;

    public RatingJob(String itemId, int rating, String comments, String activityId) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(RATING_ACTION));
        this.mItemId = itemId;
        this.mRating = rating;
        this.mComments = comments;
        this.mActivityId = activityId;

        // Snapshot of the cached rating taken at construction; rollback restores from it.
        this.mOldRating = UserContextCacheImpl.getInstance().getRating(mItemId);

        // Exactly one id is set: an earlier rating with a non-empty id keeps that id in mRatingId,
        // otherwise mTempId gets 20 upper-case alphanumeric characters.
        if (mOldRating != null && StringUtils.isNotEmpty(mOldRating.getId())) {
            mRatingId = mOldRating.getId();
        } else {
            mTempId = RandomStringUtils.randomAlphanumeric(20).toUpperCase();
        }
    }

    @Override
    public void onAdded() {
        // update local cache with fake rating
        ItemRating itemRating = createItemRating();

        // With no connection the job will wait for network, so the provisional rating is marked
        // NOT_SYNCED; otherwise it is marked SYNCING.
        ApiSyncStatus syncState = ApiSyncStatus.NOT_SYNCED;
        if (Utils.isNetworkConnected(WelreTorApplication.getInstance())) {
            syncState = ApiSyncStatus.SYNCING;
        }
        storeRating(itemRating, syncState);
    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.createItemRating(mItemId, mRating, mComments, mActivityId, new NetworkRequestCallBack<ItemRating>() {

            @Override
            protected void handleServerError(ResponseException e) {
                rollback();
            }

            @Override
            protected void handleResponse(ApiResponse<ItemRating> apiResponse) {
                // Both entries are cached under the item id, so the provisional one goes first.
                // This is a no-op when an existing rating id was reused.
                deleteFakeRating();

                // push real rating to local cache
                ItemRating itemRating = apiResponse.getValue();
                // storeRating keeps the server's id when it is non-empty, so SYNC_COMPLETE is
                // recorded against the real id.
                storeRating(itemRating, ApiSyncStatus.SYNC_COMPLETE);
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    private ItemRating createItemRating() {
        ItemRating itemRating = new ItemRating();

        Item item = new Item();
        item.setId(mItemId);
        itemRating.setItem(item);

        itemRating.setComments(mComments);
        itemRating.setRating(mRating);
        itemRating.setId(mRatingId);

        User user = new User();
        user.setId(StateManager.getUserId(WelreTorApplication.getInstance()));
        itemRating.setSource(user);
        return itemRating;
    }

    /**
     * The temporary entry is removed first, so a previous rating restored under the temporary id
     * stays; with an existing server id, deleteFakeRating does nothing.
     */
    private void rollback() {
        // delete fake rating
        deleteFakeRating();

        // A first rating has nothing to restore, so only the provisional entry is removed.
        if (mOldRating != null) {
            // revert to our old rating
            ItemRating itemRating = new ItemRating();
            itemRating.setRating(mOldRating.getRating());
            itemRating.setComments(mOldRating.getComments());

            Item item = new Item();
            item.setId(mItemId);
            itemRating.setItem(item);
            itemRating.setId(mRatingId);

            UserContextCacheImpl.getInstance().storeRating(mItemId, itemRating);
            storeRating(itemRating, ApiSyncStatus.SYNC_COMPLETE);
        }
    }

    private void deleteFakeRating() {
        // only a rating stored under a temporary id is fake
        if (!StringUtils.isBlank(mTempId)) {
            // Rebuilt with mTempId so the delete task and the sync-state update target the
            // provisional entry, not a server id.
            ItemRating itemRating = createItemRating();
            itemRating.setId(mTempId);

            // delete fake rating
            UserContextCacheImpl.getInstance().deleteRating(mItemId);

            // UpdateRatingTask gets true here and false in storeRating.
            UpdateRatingTask updateRatingTask = new UpdateRatingTask(WelreTorApplication.getInstance(), itemRating, true);
            updateRatingTask.execute();
            updateItemRatingSyncState(ApiSyncStatus.SYNC_COMPLETE, itemRating);
        }
    }

    private void storeRating(ItemRating itemRating, ApiSyncStatus syncState) {
        // cache here
        if (StringUtils.isEmpty(itemRating.getId())) {
            itemRating.setId(mTempId);
        }
        UserContextCacheImpl.getInstance().storeRating(mItemId, itemRating);

        UpdateRatingTask updateRatingTask = new UpdateRatingTask(WelreTorApplication.getInstance(), itemRating, false);
        updateRatingTask.execute();
        updateItemRatingSyncState(syncState, itemRating);
    }

    private void updateItemRatingSyncState(ApiSyncStatus syncState, ItemRating itemRating) {
        // Sync state is keyed by rating id under UserAction.RATING, so temporary and server ids
        // keep separate states.
        ApiSyncStateManager.updateItemSyncState(WelreTorApplication.getInstance(), UserAction.RATING, itemRating.getId(), syncState);
    }
}
