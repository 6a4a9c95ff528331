/*
 * Renders a promoted post inside an activity feed entry. setInfo reads the first item of the
 * group, fills the text, shows or hides the image and the call-to-action button, and records an
 * impression metric. The button's click handler takes one of two paths. When the item is a
 * targeted ad whose route ends in an ID, it opens the meeting request flow. Otherwise it resolves
 * the route to an intent, records an action metric and starts that intent. The mContext and
 * mViewTrackerConstant fields are inherited from ActivityInfoView.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.model.Image;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.CallToAction;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.repacked.StringUtils;

public class PromotedPostInfoView extends ActivityInfoView {


    public PromotedPostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setInfo(final ActivityFeedGroup activityGroup, String viewTrackerConstant) {
        mViewTrackerConstant = viewTrackerConstant;
        // Only the first activity of the group is used, and the list must hold at least one item
        // or get(0) throws.
        final ActivityFeedItem activity = activityGroup.getActivities().get(0);
        final TextView promotedText = (TextView)findViewById(R.id.promoted_text);
        promotedText.setText(activity.getNotes());
        List<Image> images = activity.getImages();
        final List<CallToAction> callToActions = activity.getCallToAction();
        // Only the first image is shown
        if(images == null || images.isEmpty() || images.get(0) == null){
            makePromotedImageVisible(false);
        }else{
            makePromotedImageVisible(true);
            final ImageView imageView = (ImageView)findViewById(R.id.promoted_image);
            String photoUrl = images.get(0).getUrl();
            try{
                // An IllegalArgumentException from the loader is logged, and the image view stays
                // visible but gets no new image.
                PicassoHelper.with(mContext).load(photoUrl)
                        .fit().centerInside().into(imageView);
            }catch(IllegalArgumentException e){
                DDLog.e("Image URL is null", e);
            }
        }

        // Only the first call to action is shown
        if(callToActions == null || callToActions.isEmpty() || callToActions.get(0) == null || StringUtils.isEmpty(callToActions.get(0).getTitle() )){
            // A missing first call to action, or one with an empty title, hides the button because
            // there is nothing to label it with.
            makePromotedCallToActionVisible(false);
        }else {
            final ColoredButton callToActionButton = ((ColoredButton) findViewById(R.id.promoted_call_to_action));
            callToActionButton.setMaxLines(1);
            makePromotedCallToActionVisible(true);
            // The listener reads callToActions and activity when it is clicked, not when it is
            // created, which is why both are final.
            callToActionButton.setData(callToActions.get(0).getTitle(), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    String route = callToActions.get(0).getRoute();
                    String exhibitorItemID = null;
                    if(StringUtils.isNotEmpty(route)){
                        // Takes the text after the last slash, so route "a/offers/42" gives "42".
                        // A route with no slash gives the whole route, because lastIndexOf returns
                        // -1. A route ending in a slash gives an empty ID, which sends the click
                        // down the route branch.
                        exhibitorItemID = route.substring(route.lastIndexOf("/") + 1);
                    }
                    // Targeted ads with an ID skip both the route intent and the action metric and
                    // go straight to the meeting request screen.
                    if(activity.isTargetedAd() && StringUtils.isNotEmpty(exhibitorItemID)) {
                        startExhibitorMeetingFlow(exhibitorItemID);
                    }else{
                        // The route and activity ID are turned into an intent by RouteHelper, and
                        // the action metric is recorded before the activity starts.
                        Intent routeIntent = RouteHelper.getIntentFromRoute(route, mContext, activity.getActivityId());
                        trackPromotedPostAction(activity);
                        routeIntent.putExtra("TITLE", callToActions.get(0).getTitle());
                        mContext.startActivity(routeIntent);
                    }
                }
            });
        }
        // Each call to setInfo records an impression, so binding the same item twice counts twice.
        trackPromotedPostImpression(activity);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.promoted_post_activity_info;
    }

    /**
     * Both visibility helpers use GONE rather than INVISIBLE, so a hidden view takes up no space
     * in the layout.
     */
    private void makePromotedCallToActionVisible(boolean makeVisible){
        int visibility = View.VISIBLE;
        if(!makeVisible){
            visibility = View.GONE;
        }
        View makeActionButton = findViewById(R.id.promoted_call_to_action);
        makeActionButton.setVisibility(visibility);
    }
    private void makePromotedImageVisible(boolean makeVisible) {
        int visibility = View.VISIBLE;
        if(!makeVisible){
            visibility = View.GONE;
        }
        View makeImageview = findViewById(R.id.promoted_image);
        makeImageview.setVisibility(visibility);
    }
    /**
     * Targeted ads are reported as targetedOffer with an OfferId. Other posts are reported as
     * promotedPost with an ActivityId and an Image flag, which uses the same first-image test that
     * setInfo uses to show the image.
     */
    private void trackPromotedPostImpression(ActivityFeedItem activity){
        MetricBuilder metricBuilder = MetricBuilder.create();
        metricBuilder.setMetricType("impression");
        if(activity.isTargetedAd()) {
            metricBuilder.setIdentifier("targetedOffer");
            metricBuilder.addMetadata("OfferId", activity.getActivityId());
        }else {
            metricBuilder.addMetadata("ActivityId", activity.getActivityId());
            List<Image> images = activity.getImages();
            metricBuilder.addMetadata("Image", (images != null && !images.isEmpty() && images.get(0) != null));
            metricBuilder.setIdentifier("promotedPost");
        }
        metricBuilder.track();
    }
    private void trackPromotedPostAction(ActivityFeedItem activity){
        MetricBuilder metricBuilder = MetricBuilder.create();
        metricBuilder.setMetricType("action");
        if(activity.isTargetedAd()) {
            metricBuilder.setIdentifier("targetedOffer").addMetadata("OfferId", activity.getActivityId());
        }else{
            metricBuilder.setIdentifier("promotedPost").addMetadata("ActivityId", activity.getActivityId());
        }

        metricBuilder.track();
    }

    private void startExhibitorMeetingFlow(String exhibitorItemID) {

        // Only the exhibitor item ID is passed, the other arguments are null, and the flow is
        // marked as started from the exhibitor profile.
        Intent scheduleMeetingIntent = RequestMeetingActivity.createRequestMeetingActivityIntent(mContext,
                null,
                exhibitorItemID, null, null, null,
                RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE);

        mContext.startActivity(scheduleMeetingIntent);
    }
}
