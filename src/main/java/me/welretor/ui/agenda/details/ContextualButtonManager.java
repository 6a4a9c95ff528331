/*
 * Each call to setup clears the container and fills it again with ColoredButton views. The agenda
 * button reads the bookmark state from UserContextCacheImpl. Tapping it queues a BookMarkerJob
 * through the injected ApiJobManager, and the button relabels itself once the job is added. The
 * chat and scan buttons start activities for the item's id. Every tap on any of the three buttons
 * is recorded as an "action" metric that names the button and the item.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.birbit.android.jobqueue.AsyncAddCallback;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.model.Item;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

/**
 * Puts the actions that fit a session and the signed-in user into a row of buttons: adding the
 * session to the user's agenda, its chat channel and, for badge scanners, scanning attendees in.
 */
public class ContextualButtonManager {

    /**
     * Assigned by the app component's inject call inside the constructor, before any button
     * exists.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private final Context mContext;
    private final ViewGroup mButtonContainer;

    public ContextualButtonManager(Context context, ViewGroup buttonContainer) {
        WelreTorApplication.getInstance().appComponent().inject(this);
        mContext = context;
        mButtonContainer = buttonContainer;
    }

    /**
     * Rebuilds the buttons for the item; items without timings get none.
     */
    public void setup(final Item item) {
        // Clearing first stops repeated setup calls, such as after the item reloads, from stacking
        // duplicate buttons.
        mButtonContainer.removeAllViews();
        // Without timings, the whole row is hidden rather than just emptied, so it takes up no
        // space.
        if (!item.hasItemTimings()) {
            mButtonContainer.setVisibility(View.GONE);
            return;
        }
        mButtonContainer.setVisibility(View.VISIBLE);

        // Buttons appear in the order they are added: agenda, then chat, then scan if allowed.
        final ColoredButton agendaButton = addButton();
        updateAgendaButton(agendaButton, item);

        ColoredButton chatButton = addButton();
        chatButton.setData(mContext.getString(R.string.session_chat), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(MessagingActivity.createIntentSessionRoom(mContext, item.getId()));
                trackAction("chatButton", item);
            }
        });

        // The scanner role is checked on every setup, so a role change appears the next time the
        // row is rebuilt.
        if (StateManager.isCurrentUserScanner(mContext)) {
            ColoredButton scanButton = addButton();
            scanButton.setData(mContext.getString(R.string.scan_attendees), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AttendeeScanActivity.class);
                    // The scanner screen receives the session by these keys.
                    // ScannedUserListActivity reads the same "sessionID" key.
                    intent.putExtra("sessionID", item.getId());
                    intent.putExtra("sessionTitle", item.getName());
                    mContext.startActivity(intent);
                    trackAction("scanAttendeesButton", item);
                }
            });
        }
    }

    private void updateAgendaButton(final ColoredButton agendaButton, final Item item) {
        // The label comes from the cache at bind time: a bookmarked item offers removal, and any
        // other item offers adding.
        boolean isFavorite = UserContextCacheImpl.getInstance().isFavorite(item.getId());
        agendaButton.setData(mContext.getString(isFavorite ? R.string.remove_from_my_agenda : R.string.add_to_my_agenda),
                UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The job caches the toggled bookmark when it is added; the label follows
                        // on the UI thread after that.
                        mApiJobManager.addJobInBackground(new BookMarkerJob(item, item.getId()), new AsyncAddCallback() {
                            @Override
                            public void onAdded() {
                                agendaButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rebinding replaces both the label and the listener, so
                                        // the next tap works from the new bookmark state.
                                        updateAgendaButton(agendaButton, item);
                                    }
                                });
                            }
                        });
                        trackAction("bookmarkButton", item);
                    }
                });
    }

    private ColoredButton addButton() {
        // Each call makes a new button with the container's default layout params.
        ColoredButton button = new ColoredButton(mContext);
        mButtonContainer.addView(button);
        return button;
    }

    private void trackAction(String identifier, Item item) {
        // Every metric carries the button name, View "item" and the item's id.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier(identifier)
                .addMetadata("View", "item")
                .addMetadata("ItemId", item.getId())
                .track();
    }
}
