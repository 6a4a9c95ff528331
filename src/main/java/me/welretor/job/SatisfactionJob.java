/*
 * Records a satisfaction score optimistically. The score is written to the user cache when the job
 * is queued, and the server is asked to create the response when the job runs. A server error
 * deletes the cached score. A true reply stores the same score again, and a false reply leaves the
 * cache unchanged.
 */
package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;

public class SatisfactionJob extends Job {
    /**
     * The group satisfaction_action differs from RatingJob's rating_action, so satisfaction jobs
     * are serialized only among themselves.
     */
    public static final String RATING_ACTION = "satisfaction_action";

    public long mSatisfactionId;
    public int mRating;

    public SatisfactionJob(long satisfactionId, int rating) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(RATING_ACTION));
        this.mSatisfactionId = satisfactionId;
        this.mRating = rating;
    }

    @Override
    public void onAdded() {
        // update local cache with fake rating
        storeSatisfactionResponse();
    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.createSatisfactionResponse(mSatisfactionId, mRating, new NetworkRequestCallBack<Boolean>() {

            @Override
            protected void handleServerError(ResponseException e) {
                // Rollback deletes the cache entry for this id outright; it does not restore an
                // earlier score.
                rollback();
            }

            @Override
            protected void handleResponse(ApiResponse<Boolean> apiResponse) {
                boolean status = apiResponse.getValue();

                // push real rating to local cache
                if(status){
                    // Rewrites the same id and score that onAdded stored.
                    storeSatisfactionResponse();
                }
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Throwables from onRun cancel the job without retrying.
        return RetryConstraint.CANCEL;
    }

    private void rollback() {
        UserContextCacheImpl.getInstance().deleteSatisfactionResponse(mSatisfactionId);
    }

    private void storeSatisfactionResponse() {
        // cache here
        UserContextCacheImpl.getInstance().storeSatisfactionResponse(mSatisfactionId, mRating);
    }
}
