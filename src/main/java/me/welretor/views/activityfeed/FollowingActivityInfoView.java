/*
 * Reuses FavoriteActivityInfoView's rendering and click wiring and overrides only the hooks. It
 * supplies the follow sentence, the profile intent, the follow icons chosen by isFollowing, the
 * "followButton" metric identifier, and a FollowerJob.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.birbit.android.jobqueue.AsyncAddCallback;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

/**
 * "Someone followed someone" in the feed: the followed person's profile opens on a tap, and the
 * button lets the reader follow that person too.
 */
public class FollowingActivityInfoView extends FavoriteActivityInfoView {

    /**
     * This field hides the parent's field of the same name. performAction here reads this field,
     * while code written in the parent reads the parent's.
     */
    @Inject
    ApiJobManager mApiJobManager;

    public FollowingActivityInfoView(Context context) {
        this(context, null);
    }

    public FollowingActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The parent constructor has already filled the parent's field. This second call fills the
        // field declared in this class.
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().appComponent().inject(this);
        }
    }

    @Override
    protected int getActionTextId() {
        return R.string.activity_followed;
    }

    @Override
    protected Intent createTargetIntent(String targetId) {
        return ProfileDisplayFragmentActivity.createProfileActivityIntent(targetId, mContext);
    }

    @Override
    protected int getActionIcon(String targetId) {
        // The icon shows "following" when the cache says the reader follows the target.
        return UserContextCacheImpl.getInstance().isFollowing(targetId) ? R.drawable.ic_following : R.drawable.ic_follow;
    }

    @Override
    protected String getActionIdentifier() {
        return "followButton";
    }

    /**
     * Toggles whether the reader follows the target.
     */
    @Override
    protected void performAction(String targetId, AsyncAddCallback callback) {
        mApiJobManager.addJobInBackground(new FollowerJob(targetId), callback);
    }
}
