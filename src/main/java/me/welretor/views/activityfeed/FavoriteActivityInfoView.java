/*
 * Renders one feed entry in which a source user acted on a target. renderSingleItem fills in the
 * avatar and the sentence, opens the target when the view is tapped, and wires the action button
 * to a background job. The protected hooks getActionTextId, createTargetIntent, getActionIcon,
 * getActionIdentifier and performAction supply the parts that differ by kind, so a subclass
 * changes the kind by overriding only those hooks. The button's icon is read from
 * UserContextCacheImpl when the item is rendered and again after the job is added.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.birbit.android.jobqueue.AsyncAddCallback;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CircularPersonView;

/**
 * "Someone bookmarked something" in the feed: who did, what they bookmarked, which opens on a
 * tap, and a button for the reader to bookmark it too.
 */
public class FavoriteActivityInfoView extends ActivityInfoView {

    /**
     * The constructor sets this field outside edit mode. In the layout editor's preview it stays
     * null.
     */
    @Inject
    ApiJobManager mApiJobManager;

    public FavoriteActivityInfoView(Context context) {
        this(context, null);
    }

    public FavoriteActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection runs only when the app is running, not when the layout editor draws a preview.
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().appComponent().inject(this);
        }
    }

    @Override
    protected void renderSingleItem(final ActivityFeedItem feedItem) {
        // This returns before touching any view, so a reused view keeps the previous item's text,
        // icon and listeners.
        if (feedItem == null || feedItem.getTarget() == null) {
            return;
        }
        // Both listeners and both icon lookups below capture this targetId.
        final String targetId = feedItem.getTarget().getId();
        CircularPersonView userImage = (CircularPersonView) findViewById(R.id.favorite_info_user_image);
        userImage.setUserData(feedItem.getSource(), CircularPersonView.TYPE_ATTENDEE, mViewTrackerConstant);
        ((TextView) findViewById(R.id.favorite_info_text)).setText(
                getResources().getString(getActionTextId(), feedItem.getSource().getName(), feedItem.getTarget().getName()));

        // The whole view opens the target on a tap. The action button is clickable and has its own
        // listener, so a tap on the button takes the button's action and does not open the target.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("targetButton", targetId);
                mContext.startActivity(createTargetIntent(targetId));
            }
        });

        final ImageButton actionButton = (ImageButton) findViewById(R.id.favorite_info_action);
        actionButton.setImageResource(getActionIcon(targetId));
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is recorded before the job is queued, so it is tracked even if adding
                // the job fails.
                trackAction(getActionIdentifier(), targetId);
                // The job caches the reader's new state when it is added; the icon follows then.
                performAction(targetId, new AsyncAddCallback() {
                    @Override
                    public void onAdded() {
                        // onAdded is reported from the job queue's thread. Views may only change
                        // on the main thread, so the icon update is posted through the button.
                        actionButton.post(new Runnable() {
                            @Override
                            public void run() {
                                // The icon is read from the cache again rather than flipped, so it
                                // shows whatever state the cache holds after the job was added.
                                actionButton.setImageResource(getActionIcon(targetId));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.favorite_activity_info_view;
    }

    /**
     * "%1$s bookmarked %2$s", with the poster's and the target's names.
     */
    protected int getActionTextId() {
        return R.string.activity_bookmarked;
    }

    protected Intent createTargetIntent(String targetId) {
        return ItemDetailsFragmentActivity.createItemDetailsIntent(targetId, mContext);
    }

    /**
     * This picks the filled icon when the cache marks the target as a favorite, and the outline
     * icon otherwise.
     */
    protected int getActionIcon(String targetId) {
        return UserContextCacheImpl.getInstance().isFavorite(targetId) ? R.drawable.actionbar_bookmarked : R.drawable.actionbar_bookmark;
    }

    /**
     * This is the metric identifier for a tap on the action button; the tap on the whole view is
     * always tracked as "targetButton".
     */
    protected String getActionIdentifier() {
        return "bookmarkButton";
    }

    /**
     * Toggles the reader's own bookmark of the target.
     */
    protected void performAction(String targetId, AsyncAddCallback callback) {
        mApiJobManager.addJobInBackground(new BookMarkerJob(targetId), callback);
    }

    /**
     * This sends one "action" metric tagged with this view's tracking constant and the target's
     * id.
     */
    private void trackAction(String identifier, String targetId) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier(identifier)
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("TargetId", targetId)
                .track();
    }
}
