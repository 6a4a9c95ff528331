package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.action.Bookmarker;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;

/**
 * Toggles the bookmark (favorite) of one item through a Bookmarker: the local cache takes the new
 * state as soon as the job is queued, and the server's answer then confirms or restores it.
 */
public class BookMarkerJob extends Job {

    public static final String BOOKMARK_ACTION = "bookmark_action";

    /**
     * Built at construction, so the toggle's direction is the cached state at that moment.
     * Bookmarker is Serializable, which lets this job persist.
     */
    private final Bookmarker mBookmarker;
    private final boolean mIsFavoriteInitially;
    private final boolean mIsWaitlistedInitially;

    public BookMarkerJob(String itemId) {
        // Without the item, no reminder is set or removed.
        this(null, itemId);
    }

    /**
     * With the item, a session's bookmark also sets or removes its reminder.
     */
    public BookMarkerJob(@Nullable Item item, String itemId) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(BOOKMARK_ACTION));
        // Both flags are read here rather than in onAdded, so the toggle's direction is fixed when
        // the job is built.
        mIsFavoriteInitially = UserContextCacheImpl.getInstance().isFavorite(itemId);
        mIsWaitlistedInitially = UserContextCacheImpl.getInstance().isWaitlisted(itemId);
        mBookmarker = new Bookmarker(item, itemId);
    }

    /**
     * Runs before the add callback, so ExhibitorDetailsFragment's icon refresh sees the new state.
     */
    @Override
    public void onAdded() {
        // Flips only the favorite flag; the waitlist flag is written back as it was.
        mBookmarker.cacheLocally(!mIsFavoriteInitially, mIsWaitlistedInitially);
    }

    @Override
    public void onRun() throws Throwable {
        mBookmarker.executeNetworkRequest();
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable is not retried, and nothing is undone here.
        return RetryConstraint.CANCEL;
    }
}
