/*
 * After a follow, setupFollowRecommendationFragment adds a fragment with no view that asks the
 * server for recommendations for the followed user. The response drops users already followed and
 * the current user. If enough users remain and the response arrived within
 * MAX_WAIT_TIME_FOR_RECOMMENDATION milliseconds, a CursorLoader reads their profiles from the user
 * table. When exactly MIN_COUNT_FOLLOW_RECOMMENDATION users come back, they fill the list, an
 * impression metric is tracked, and a Handler message shows the AlertDialog built in onCreate;
 * dismissing the dialog removes the fragment. The dialog, the impression id and both limits are
 * static, so they are shared by all instances.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * This class fetches follow recommendations for a newly followed user and displays them in a list
 * inside a custom dialog. It is only used when the identity service and the people
 * recommendations setting are enabled. Recommendations arriving later than
 * MAX_WAIT_TIME_FOR_RECOMMENDATION milliseconds are not shown.
 */

public class FollowRecommendationFragment extends BaseFragment
      implements LoaderManager.LoaderCallbacks<Cursor> {


   public static final String TAG_FOLLOW_RECOMMENDATION_FRAGMENT = "followRecoFrag";
   public static final String ARGS_NEWLY_FOLLOWING_USER_ID = "newlyFollowingUserId";
   /**
    * The message code that DialogHandler acts on.
    */
   private static final int SHOW_DIALOG = 0;
   /**
    * Id of the one-shot cursor loader; onLoadFinished destroys it after each load.
    */
   private static final int FOLLOW_REC_LOADER = 0;


   private Context mContext;
   private ListView mList;
   /**
    * Used both as the minimum number of ids the response must yield and as the exact number of
    * users shown.
    */
   private static int MIN_COUNT_FOLLOW_RECOMMENDATION = 3;
   /**
    * Maximum milliseconds allowed between sending the request and handling the response.
    */
   private static int MAX_WAIT_TIME_FOR_RECOMMENDATION = 1800;
   private List<String> mRecommendedUserIdList;
   private List<User> mMinRecommendedUserList;
   /**
    * Static so that the static handler, the dialog listeners and clearFollowRecommendationFragment
    * can reach it; each initSetup replaces it.
    */
   private static AlertDialog mDialog = null;
   private long mStartTime;
   private Handler mDialogHandler;
   private String mNewlyFollowingUserId;
   /**
    * Maps each recommended user id to its algorithm id. It is filled in handleResponse and read
    * for impressions and by the list adapter.
    */
   private Map<String, Integer> mMetricsTrackerMap;
   /**
    * Impression id attached to every metric; each initSetup replaces it.
    */
   private static String mUUID;

   public FollowRecommendationFragment() {
      mRecommendedUserIdList = new ArrayList<>();
      mMinRecommendedUserList = new ArrayList<>();
      mMetricsTrackerMap = new HashMap<>();
   }

   /**
    * Static method which sets up required arguments and adds the fragment if the feature is
    * enabled; the fragment then fetches the follow recommendations.
    */

   public static void setupFollowRecommendationFragment(String userId, FragmentActivity fragActivity) {
      if (isFollowRecommendationEnabled(fragActivity)) {
         Bundle bundle = new Bundle();
         bundle.putString(ARGS_NEWLY_FOLLOWING_USER_ID, userId);
         // With a blank id nothing is added, and the bundle built above goes unused.
         if (!StringUtils.isBlank(userId)) {

            FollowRecommendationFragment followRecommendationFragment =
                  new FollowRecommendationFragment();
            followRecommendationFragment.setArguments(bundle);

            FragmentTransaction ft = fragActivity.getSupportFragmentManager().beginTransaction();
            // The fragment was just created, so it is not added yet at this point.
            if (!followRecommendationFragment.isAdded()) {
               // Added with no container, so it has no view; the tag is how the dismiss listener
               // finds it later.
               ft.add(followRecommendationFragment, TAG_FOLLOW_RECOMMENDATION_FRAGMENT);
               ft.commit();
            }
         }
      }
   }

   /**
    * Whether the identity service and the people recommendations cloud config setting are both
    * enabled.
    */

   public static boolean isFollowRecommendationEnabled(Context context) {
      return Utils.isIdentityServiceEnabled(context) &&
            CloudConfigFileManager.isSettingEnabled(
                  WelreTorApplication.getInstance().getApplicationContext(),
                  CloudConfigSetting.ENABLE_PEOPLE_RECOMMENDATIONS, true);
   }

   /**
    * Dismisses the recommendation dialog if there is one, tracking it as closed from the profile.
    */

   public static void clearFollowRecommendationFragment() {
      // The close metric is tagged "profile", unlike the "in" and "out" tags used by the dialog's
      // own listeners.
      if (mDialog != null) {
         trackCancelDialogImpressionMetric("profile");
         mDialog.dismiss();
      }
   }

   @Override
   public void onResume() {
      super.onResume();

      // The id is set in onCreate and cleared in onPause, so the fetch runs only on the first
      // resume.
      if (StringUtils.isNotBlank(mNewlyFollowingUserId)) {
         triggerDataSync();
      }

   }

   @Override
   public void onPause() {
      if (mDialogHandler != null) {
         // Drops any pending SHOW_DIALOG message, so no dialog appears after a pause.
         mDialogHandler.removeCallbacksAndMessages(null);
      }
      mNewlyFollowingUserId = null;
      super.onPause();
   }

   @Override
   public void onDestroy() {
      // Only the dialog owned by this fragment's activity is dismissed. Removing the dismiss
      // listener first stops it from trying to remove the fragment while it is being destroyed.
      if (mDialog != null && mDialog.getOwnerActivity() == getActivity()) {
         mDialog.setOnDismissListener(null);
         mDialog.dismiss();
         mDialog = null;
      }
      super.onDestroy();
   }

   @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Returns null when fewer than the minimum ids are held. handleResponse only starts the
      // loader once that minimum is met.
      if (!mRecommendedUserIdList.isEmpty() &&
            mRecommendedUserIdList.size() >= MIN_COUNT_FOLLOW_RECOMMENDATION) {
         // Builds a user table URI for these ids and reads them with the IChannelUserDetailsQuery
         // projection.
         Uri usersUri = UserTable.buildUserListApi(mRecommendedUserIdList);
         return new CursorLoader(mContext, usersUri, UtilCursor.IChannelUserDetailsQuery.PROJECTION,
               null, null, null);
      }
      return null;
   }

   @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      // Keeps at most MIN_COUNT_FOLLOW_RECOMMENDATION rows from the cursor.
      updateMinRecommendedUserList(data);

      // Equality is required. For example, if 5 ids were requested but only 2 of those users are
      // in the table, the list holds 2 and no dialog is shown.
      if (mMinRecommendedUserList.size() == MIN_COUNT_FOLLOW_RECOMMENDATION &&
            getActivity() != null && !getActivity().isFinishing() && isAdded()) {
         FollowRecommendationListAdapter adapter =
               new FollowRecommendationListAdapter(mContext, mMinRecommendedUserList,
                     mMetricsTrackerMap, mUUID);
         mList.setAdapter(adapter);

         trackShowDialogImpressionMetric();
         // The dialog is shown later, when DialogHandler handles the message on the thread that
         // created it in onCreate.
         mDialogHandler.sendEmptyMessage(SHOW_DIALOG);
      }

      if (loader != null) {
         // The load is one-shot; destroying the loader stops later data changes from being
         // delivered again.
         getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
      }
   }

   @Override public void onLoaderReset(Loader<Cursor> loader) {
      if (mList != null) {
         mList.setAdapter(null);
      }
   }



   @Override public void onAttach(Context context) {
      super.onAttach(context);
      mContext = context;
   }

   @Override public void onCreate(Bundle args) {
      super.onCreate(args);

      // The argument is optional; without it onResume never fetches.
      if (getArguments() != null && getArguments().containsKey(ARGS_NEWLY_FOLLOWING_USER_ID)) {
         mNewlyFollowingUserId = getArguments().getString(ARGS_NEWLY_FOLLOWING_USER_ID);
      }
      // Runs after onAttach, so getActivity is available to build the dialog.
      initSetup();
   }

   /**
    * This static handler shows the follow recommendations dialog when it receives the
    * SHOW_DIALOG message.
    */

   private static class DialogHandler extends Handler {
      /**
       * A static nested class, so it holds no reference to a fragment and acts on the static
       * mDialog.
       */
      @Override public void handleMessage(Message msg) {
         if (msg.what == SHOW_DIALOG) {
            showCustomADialog();
         }
      }
   }

   /**
    * Displays the follow recommendations list in the dialog with a cancel button, and removes the
    * fragment once the dialog is dismissed.
    */

   private static void showCustomADialog() {
      // A touch outside cancels the dialog and goes to onCancel ("out"). The negative button goes
      // to onClick ("in"). Both then dismiss, which runs onDismiss.
      mDialog.setCanceledOnTouchOutside(true);
      mDialog.setCancelable(true);
      final String cancelString = mDialog.getContext().getString(R.string.cancel);
      mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelString,
            new DialogInterface.OnClickListener() {
               @Override public void onClick(DialogInterface dialog, int which) {
                  trackCancelDialogImpressionMetric("in");
                  dialog.dismiss();
               }
            });

      mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override public void onCancel(DialogInterface dialog) {
            trackCancelDialogImpressionMetric("out");
            dialog.dismiss();
         }
      });

      mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override public void onDismiss(final DialogInterface dialogInterface) {
            // The owner activity was set in initSetup.
            FragmentActivity fragActivity = (FragmentActivity) mDialog.getOwnerActivity();
            FollowRecommendationFragment followRecommendationFragment =
                  (FollowRecommendationFragment) fragActivity.getSupportFragmentManager()
                        .findFragmentByTag(TAG_FOLLOW_RECOMMENDATION_FRAGMENT);
            // The fragment may already be gone, for example removed by its activity.
            if(followRecommendationFragment != null) {
               if (followRecommendationFragment.isAdded()) {
                  fragActivity.getSupportFragmentManager().beginTransaction().remove(followRecommendationFragment)
                        .commit();
               }
            }
         }
      });

      if (mDialog != null) {
         mDialog.show();

         // Styling happens after show, because AlertDialog returns its buttons only once the
         // dialog has been shown.
         final int buttonColor = UIUtils.getPrimaryColor(mDialog.getContext());
         final Button buttonNegative = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
         buttonNegative.setTextColor(buttonColor);

         mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
         mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
      }
   }

   private static void setMinCountFollowRecommendation(int minCount) {
      MIN_COUNT_FOLLOW_RECOMMENDATION = minCount;
   }

   private static void setMaxWaitTimeForRecommendation(int maxWaitTime) {
      MAX_WAIT_TIME_FOR_RECOMMENDATION = maxWaitTime;
   }

   /**
    * The direction is one of "in", "out" or "profile", depending on how the dialog was closed.
    */
   private static void trackCancelDialogImpressionMetric(String direction) {
      MetricBuilder.create().setMetricType("action")
            .setIdentifier("closeFollowRecommendations")
            .addMetadata("ImpressionId", mUUID)
            .addMetadata("Type", direction)
            .track();
   }

   /**
    * pre-requisites to be set before network call for follow recommendation list
    */

   private void initSetup() {
      // Builds the dialog and its list now, so onLoadFinished only has to set the adapter before
      // the dialog is shown.
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
      View view = getActivity().getLayoutInflater().inflate(R.layout.follow_recommendation_list,
            null, false);

      mList = (ListView) view.findViewById(R.id.reco_listview);
      String titleString = getActivity().getString(R.string.suggested_people);
      SpannableString titleSpanString = new SpannableString(titleString);
      // Sets the title to 16 density-independent pixels.
      titleSpanString.setSpan(new AbsoluteSizeSpan(16, true), 0, titleSpanString.length(),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE);

      dialogBuilder.setTitle(titleSpanString);
      dialogBuilder.setView(view);
      mDialog = dialogBuilder.create();
      mDialog.setOwnerActivity(getActivity());

      mDialogHandler = new DialogHandler();
      // Each new fragment starts a new impression id, which replaces the shared static one.
      mUUID = Utils.generateUUID();
   }

   /**
    * Make a network call for getting recommended user list for given userId
    */

   private void triggerDataSync() {
      // nanoTime is monotonic, so the elapsed time measured in handleResponse is not affected by
      // changes to the clock.
      mStartTime = System.nanoTime();
      ServerApi.getFollowRecommendationList(mNewlyFollowingUserId, new FollowRecommendationCallback());
   }

   /**
    * only selects given number of users to be displayed on screen, ignoring other user ids in the
    * recommendations
    */

   private void updateMinRecommendedUserList(Cursor cursor) {
      mMinRecommendedUserList = new ArrayList<>();

      // An empty or null cursor leaves the list empty.
      if (cursor != null && cursor.moveToFirst()) {
         while (!cursor.isAfterLast()) {
            User rUser = User.createChannelProfileCardCursor(cursor);
            mMinRecommendedUserList.add(rUser);
            // Stops once the minimum is reached. For example, with a minimum of 3 and 5 rows, only
            // the first 3 users are kept.
            if (mMinRecommendedUserList.size() == MIN_COUNT_FOLLOW_RECOMMENDATION) {
               return;
            }
            cursor.moveToNext();
         }
      }
   }

   /**
    * Track impressions for showing recommended users for the algorithm type.
    */

   private void trackShowDialogImpressionMetric() {
      List<TrackerHelper.TrackedSessionRecommendation> trackedFollowRecommendations =
            new ArrayList<>();
      // Each user is paired with the algorithm id stored in handleResponse; if an id is missing
      // from the map, null is used.
      for(User user : mMinRecommendedUserList) {
         trackedFollowRecommendations.add(
               new TrackerHelper.TrackedSessionRecommendation(
                     user.getUserId(), mMetricsTrackerMap.get(user.getUserId())));
      }

      MetricBuilder.create().setMetricType("impression")
            .setIdentifier("followRecommendationCard")
            .addMetadata("ImpressionId", mUUID)
            .addMetadata("RecommendationObjects", trackedFollowRecommendations)
            .track();
   }

   private class FollowRecommendationCallback extends NetworkRequestCallBack<List<Recommendation>> {

      @Override
      protected void handleServerError(ResponseException e) {
         // Errors are only logged, so no dialog is shown.
         super.handleServerError(e);
         DDLog.e("DD", "FollowRecommendation callback failed", e);
      }

      @Override
      protected void handleResponse(ApiResponse<List<Recommendation>> response) {

         //Skip users already followed and the current user
         final String currentUserId = StateManager.getUserId(mContext);

         List<Recommendation> recommendations = response.getValue();
         // The id list is rebuilt on each response, while mMetricsTrackerMap keeps entries from
         // earlier responses.
         mRecommendedUserIdList = new ArrayList<>();
         for(Recommendation recommendedUser : recommendations) {
            String userId = recommendedUser.getId();
            int algorithmId = recommendedUser.getAlgorithmId();
            if (!UserContextCacheImpl.getInstance().isFollowing(userId) &&
                  !currentUserId.equals(userId)) {
               mRecommendedUserIdList.add(userId);
               mMetricsTrackerMap.put(userId, algorithmId);
            }
         }

         // Elapsed time in milliseconds. For example, a response 2000 ms after the request exceeds
         // 1800, so nothing is loaded.
         long timeElapsedForResponse = TimeUnit.MILLISECONDS
               .convert((System.nanoTime() - mStartTime), TimeUnit.NANOSECONDS);
         long thresholdWaitTime = TimeUnit.MILLISECONDS.convert(MAX_WAIT_TIME_FOR_RECOMMENDATION, TimeUnit.MILLISECONDS);
         // Also requires the fragment to still be attached to a live activity and to have enough
         // ids.
         if (timeElapsedForResponse <= thresholdWaitTime && getActivity() != null &&
               !getActivity().isFinishing() && isAdded() &&
               mRecommendedUserIdList.size() >= MIN_COUNT_FOLLOW_RECOMMENDATION) {
            // The loader goes through the activity's loader manager with this fragment as its
            // callbacks; onCreateLoader then builds the CursorLoader.
            getActivity().getSupportLoaderManager()
                  .restartLoader(FOLLOW_REC_LOADER, null, FollowRecommendationFragment.this);
         }
      }
   }
}
