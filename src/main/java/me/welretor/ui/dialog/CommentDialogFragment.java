/*
 * Offers Reply for any comment, and Delete only when the comment's user is the signed-in user. The
 * comment, activity id and feed item travel as fragment arguments from newInstance. Reply sends a
 * local broadcast with the comment. Delete queues a CheckinCommentJob on the injected job manager.
 * onCreate must inject before the dialog is built, because only the delete path uses
 * mApiJobManager.
 */
package me.welretor.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinCommentJob;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;

/**
 * What can be done with a comment of a post: reply to it, and delete it when it is the user's
 * own. A reply is handed to the comments screen by a local broadcast.
 */
public class CommentDialogFragment extends DialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateDialog.
     */
    private static final String ARG_COMMENT = "checkinComment";
    private static final String ARG_ACTIVITY_ID = "activityId";
    private static final String ARG_ACTIVITY_FEED_ITEM = "activityFeedItem";

    /**
     * Set in onCreate and used only by the delete action.
     */
    @Inject
    ApiJobManager mApiJobManager;

    public static CommentDialogFragment newInstance(CheckinComment checkinComment, String activityId, ActivityFeedItem activityFeedItem) {
        CommentDialogFragment fragment = new CommentDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMMENT, checkinComment);
        args.putString(ARG_ACTIVITY_ID, activityId);
        args.putSerializable(ARG_ACTIVITY_FEED_ITEM, activityFeedItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateDialog, so the manager is in place before any item can be
        // tapped.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CheckinComment checkinComment = (CheckinComment) getArguments().getSerializable(ARG_COMMENT);
        final String activityId = getArguments().getString(ARG_ACTIVITY_ID);
        final ActivityFeedItem activityFeedItem = (ActivityFeedItem) getArguments().getSerializable(ARG_ACTIVITY_FEED_ITEM);

        // A comment with no user or user id counts as someone else's and offers only Reply.
        boolean ownComment = checkinComment.getUser() != null
                && checkinComment.getUser().getUserId() != null
                && checkinComment.getUser().getUserId().equals(StateManager.getUserId(getActivity()));
        // Reply is always item 0 and Delete item 1; the click handler relies on this order.
        String[] actions = ownComment
                ? new String[]{getString(R.string.comment_reply), getString(R.string.comment_delete)}
                : new String[]{getString(R.string.comment_reply)};

        return new AlertDialog.Builder(getActivity())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any index other than 0 is Delete, which is listed only for the user's
                        // own comment.
                        if (which == 0) {
                            // Only receivers registered in this app for this action get the
                            // comment, stored under checkinCommentKey.
                            Intent intent = new Intent(CheckinCommentsFragment.INTENT_FILTER_REPLY);
                            intent.putExtra("checkinCommentKey", checkinComment);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        } else {
                            // Delete runs as a background job built from the activity id, the
                            // comment and the feed item.
                            mApiJobManager.addJobInBackground(new CheckinCommentJob(activityId, checkinComment, false, activityFeedItem));
                        }
                    }
                })
                .create();
    }
}
