/*
 * Creates and handles the options menu for one activity feed post. The post's author gets the
 * checkin_comments_menu and anyone else gets the flag_menu. Delete, flag and mute each first ask
 * for confirmation in a dialog, then call the server. A successful delete removes the post locally
 * and closes the screen, while flag and mute show a toast and remember the result. The activity is
 * held through a WeakReference and fetched again in each callback, and each of these callbacks
 * skips its screen work once the reference has been cleared. The host must forward its
 * onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected calls here.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.tasks.DeleteActivityFeedItemAndGroupTask;

public class PostSharedOptionsMenuHandler {

    private ActivityFeedItem mActivityFeedItem;
    /**
     * Kept only in this handler instance and starting false; once set true from a server response,
     * choosing the menu item again shows an "already" toast instead of the dialog.
     */
    private boolean isFlagged = false;
    private boolean isMuted = false;
    /**
     * Held weakly so that pending network callbacks do not keep a closed activity alive; each use
     * checks for null.
     */
    private WeakReference<Activity> mActivity;

    public PostSharedOptionsMenuHandler(@NonNull Activity activity, @NonNull ActivityFeedItem activityFeedItem) {
        mActivity = new WeakReference<Activity>(activity);
        mActivityFeedItem = activityFeedItem;
    }

    /**
     * Later menu creation and later actions use the new item.
     */
    public void setActivityFeedItem(ActivityFeedItem activityFeedItem) {
        mActivityFeedItem = activityFeedItem;
    }

    /**
     * Puts the post author's first name into the mute item's title, but only when the inflated
     * menu contains that item and the item has a source.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        Activity activity = mActivity.get();
        if (activity != null && mActivityFeedItem != null && mActivityFeedItem.getSource() != null) {
            if (menu.findItem(R.id.menu_block_user_action) != null) {
                Resources res = activity.getResources();
                MenuItem muteUpdateMenu = menu.findItem(R.id.menu_block_user_action);
                muteUpdateMenu.setTitle(res.getString(R.string.mute_updates, mActivityFeedItem.getSource().getFirstName()));
            }
        }
    }

    /**
     * Returns true for the three handled ids as soon as the dialog or toast is shown, even though
     * the action runs later; any other id, or a cleared activity, returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Activity activity = mActivity.get();
        if (activity == null) {
            return false;
        }
        
        Resources res = activity.getResources();
        if (item.getItemId() == R.id.menu_delete) {
            result = true;
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.do_you_want_to_delete_this_post)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCheckin();
                        }
                    })
                    .setNegativeButton(R.string.no, null).show();
        } else if (item.getItemId() == R.id.menu_flag_action) {
            result = true;
            if (!isFlagged) {
                new AlertDialog.Builder(activity)
                        .setTitle(res.getString(R.string.flag_status_update))
                        .setMessage(res.getString(R.string.are_you_sure_you_want_to_flay_as_inapprorpraite))
                        .setPositiveButton(res.getString(R.string.flag), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                flagMessage();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            } else {
                Toast.makeText(activity, res.getString(R.string.already_flagged), Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.menu_block_user_action) {
            result = true;
            if (!isMuted) {
                new AlertDialog.Builder(activity)
                        .setTitle(res.getString(R.string.mute_update))
                        .setMessage(res.getString(R.string.mute_update_warning, mActivityFeedItem != null && mActivityFeedItem.getSource() != null ? mActivityFeedItem.getSource().getFirstName() : res.getString(R.string.user)))
                        .setPositiveButton(res.getString(R.string.mute), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                muteUser();
                            }

                        })
                        .setNegativeButton(R.string.cancel, null).show();
            } else {
                Toast.makeText(activity, res.getString(R.string.already_muted), Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Activity activity = mActivity.get();
        if (activity != null) {

            String loggedInUserId = StateManager.getUserId(activity);

            // The menu for the author's own post is inflated only when the source id equals
            // StateManager's logged-in user id; a missing source or id falls through to flag_menu.
            if (mActivityFeedItem != null
                    && mActivityFeedItem.getSource()
                    != null && mActivityFeedItem.getSource().getId() != null
                    && mActivityFeedItem.getSource().getId().equals(loggedInUserId)) {
                inflater.inflate(R.menu.checkin_comments_menu, menu);
            } else {
                inflater.inflate(R.menu.flag_menu, menu);
            }
        }
    }


    private void deleteCheckin() {
        // Needs a non-null mActivityFeedItem, since its activity id is read without a check.
        ServerApi.deleteCheckin(mActivityFeedItem.getActivityId(), new NetworkRequestCallBack<ActivityFeedItem>() {
            @Override
            protected void handleResponse(ApiResponse<ActivityFeedItem> apiResponse) {
                // A failed delete does nothing further, so the post and the screen stay.
                if (!apiResponse.isSuccess()) {
                    return;
                }
                // The local delete task runs whether or not the activity is still there; only
                // finishing the screen depends on the weak reference.
                new DeleteActivityFeedItemAndGroupTask(mActivityFeedItem.getActivityId(), mActivityFeedItem.getActivityGroupId()).execute();
                Activity activity = mActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
    }

    private void flagMessage() {
        ServerApi.flagCheckin(mActivityFeedItem.getActivityId(), new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> apiResponse) {
                Activity activity = mActivity.get();
                if (activity != null) {
                    Resources res = activity.getResources();
                    String message;
                    // The Boolean value of the response picks the toast text and also becomes
                    // isFlagged.
                    if (apiResponse.getValue()) {
                        message = res.getString(R.string.flagging_statusupdate_complete);
                    } else {
                        message = res.getString(R.string.flagging_statusupdate_failed);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    isFlagged = apiResponse.getValue();
                }
            }
        });
    }

    private void muteUser() {
        Activity activity = mActivity.get();
        if (activity != null) {
            if (mActivityFeedItem != null && mActivityFeedItem.getSource() != null) {
                ServerApi.blockUser(mActivityFeedItem.getSource().getUserId(), new NetworkRequestCallBack<Boolean>() {
                    @Override
                    protected void handleResponse(ApiResponse<Boolean> apiResponse) {
                        Activity activity = mActivity.get();
                        if (activity != null) {
                            Resources res = activity.getResources();
                            String message;
                            // The toast text follows isSuccess, while isMuted takes the response
                            // value.
                            if (apiResponse.isSuccess()) {
                                message = res.getString(R.string.user_mute_complete);
                            } else {
                                message = res.getString(R.string.user_mute_failed, mActivityFeedItem.getSource().getFirstName());
                            }
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            isMuted = apiResponse.getValue();
                        }
                    }
                });
            } else {
                // Without a post source there is no user id to block, so only a generic error
                // toast is shown.
                Toast.makeText(activity, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
