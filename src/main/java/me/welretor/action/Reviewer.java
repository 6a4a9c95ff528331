/*
 * Queues a rating, with an optional comment, as a RatingJob on the injected ApiJobManager, which
 * runs it in the background. Each postReview overload stores the item and rating in fields and
 * queues at once. onTextCollected queues again with the text gathered by TextCollector, reusing
 * whatever the fields hold.
 */
package me.welretor.action;

import android.content.Context;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.job.ApiJobManager;
import me.welretor.job.RatingJob;

public class Reviewer extends TextCollector {
    @Inject
    ApiJobManager apiJobManager;
    private String mActivityId;
    private String mItemId;
    private int mRating;
    private Context mContext;

    public Reviewer(Context context) {
        super(context);
        WelreTorApplication.getInstance().appComponent().inject(this);
        mContext = context.getApplicationContext();
    }

    public void postReview(String id, int rating, String shoutMessage, String activityId) {
        mItemId = id;
        mRating = rating;
        mActivityId = activityId;
        performReview(shoutMessage);
    }

    /**
     * Leaves mActivityId as an earlier call set it, or null on a fresh instance.
     */
    public void postReview(String itemId, int rating, String comment) {
        mItemId = itemId;
        mRating = rating;
        performReview(comment);
    }

    @Override
    protected void onTextCollected(String shoutMessage) {
        super.onTextCollected(shoutMessage);
        performReview(shoutMessage);
    }

    private void performReview(String shoutMessage) {
        apiJobManager.addJobInBackground(new RatingJob(mItemId, mRating, shoutMessage, mActivityId));
    }
}
