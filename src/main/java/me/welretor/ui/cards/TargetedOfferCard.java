/*
 * Shows one targeted offer as a card with the current user's and the exhibitor's avatars, the
 * offer title, description and optional image, a redeem button and a location button. Both
 * constructors inflate the layout and bind the fields, so setData works on any constructed card,
 * filling the views and installing both click listeners from the offer it is given. A redeem click
 * tracks a metric and tells the server, then either queues a collateral email or opens the meeting
 * request screen. The location click opens the map for the exhibitor, and setTrackerViewSet
 * supplies the "View" value for both metrics.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.job.ApiJobManager;
import me.welretor.job.EmailCollateralJob;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.PicassoHelper;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public class TargetedOfferCard extends BaseCardView {
  private Context mContext;
  @BindView(R.id.target_user)
  CircularPersonView targetUserProfilePic;
  @BindView(R.id.exhibitor_user)
  CircularPersonView exhibitorUserProfilePic;
  @BindView(R.id.exhibitor_name)
  TextView exhibitorNameText;
  @BindView(R.id.offer_title)
  TextView titleText;
  @BindView(R.id.offer_description)
  TextView descriptionText;
  @BindView(R.id.offer_enticement_image)
  ImageView offerEnticementImageView;
  @BindView(R.id.redeem_offer_button)
  Button redeemOfferButton;
  @BindView(R.id.offer_location_finder)
  Button offerLocationButton;
  /**
   * Stays null until setTrackerViewSet is called, and is read only when a button is clicked, so a
   * value set after setData still reaches the metrics.
   */
  private String mTrackerViewSet;

  public TargetedOfferCard(Context context) {
    this(context, null);
  }

  public TargetedOfferCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    setup();
  }

  public int getLayoutIdToInflate() {
    return R.layout.targeted_offer_card_view;
  }

  public void setTrackerViewSet(String trackerViewSetName) {
    mTrackerViewSet = trackerViewSetName;
  }

  private void setup() {
    // The layout is inflated without a parent and then added as a child; binding must follow
    // addView so the ids are found under this view.
    addView(inflate(mContext, getLayoutIdToInflate(), null));
    ButterKnife.bind(this);
  }

  /**
   * The exhibitor name and description views are written only when the value is non-empty, so an
   * empty value leaves whatever text those views already had.
   */
  public void setData(final TargetedOffer targetedOffer) {
    User currentUser = StateManager.getUser(mContext);
    targetUserProfilePic.setGenericData(currentUser.getImageUrl(), currentUser.getName());

    String exhibitorName = targetedOffer.getExhibitorName();

    exhibitorUserProfilePic
            .setGenericData(targetedOffer.getExhibitorLogoUrl(), exhibitorName);
    if (StringUtils.isNotEmpty(exhibitorName)) {
      exhibitorNameText.setText(exhibitorName);
    }

    String offerTitle = targetedOffer.getName();
    if (StringUtils.isNotEmpty(offerTitle)) {
      titleText.setText(offerTitle);
    } else {
      titleText.setText(R.string.untitled_offer);
    }

    String offerDescription = targetedOffer.getDescription();
    if (StringUtils.isNotEmpty(offerDescription)) {
      descriptionText.setText(offerDescription);
    }

    if (StringUtils.isNotEmpty(targetedOffer.getImageUrl())) {
      PicassoHelper.with(mContext).load(targetedOffer.getImageUrl())
              .placeholder(R.drawable.ic_default_prod_image)
              .into(offerEnticementImageView);
      offerEnticementImageView.setVisibility(View.VISIBLE);
    } else {
      offerEnticementImageView.setVisibility(View.GONE);
    }

    // For example, a redeemed offer with a collateral URL shows email sent, an unredeemed one with
    // a URL shows the collateral text, and no URL shows the meeting text whether or not the offer
    // was redeemed.
    final String collateralURL = targetedOffer.getCollateralUrl();
    if (targetedOffer.isRedeemed() && StringUtils.isNotEmpty(collateralURL)) {
      redeemOfferButton.setText(R.string.email_sent);
    } else if (StringUtils.isNotEmpty(collateralURL)) {
      redeemOfferButton.setText(R.string.collateral_offer);
    } else {
      redeemOfferButton.setText(R.string.meet_to_redeem_button_text);
    }

    int primaryColor = UIUtils.getPrimaryColor(mContext);
    redeemOfferButton.setTextColor(primaryColor);
    redeemOfferButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The metric is tracked before the server call, and the redeem request is sent on every
        // click with its response ignored; the local action below does not wait for it.
        trackMetricOnButtonClick("targetedOffer", targetedOffer);
        ServerApi.redeemTargetedOffer(targetedOffer.getOfferId(), targetedOffer.getExhibitorId(), targetedOffer.getCollateralId(),
                new NetworkRequestCallBack<Boolean>() {
                  @Override
                  protected void handleResponse(ApiResponse<Boolean> response) {
                    //TODO handle server offline case
                  }
                });

        if (StringUtils.isNotEmpty(collateralURL)) {
          emailCollateral(targetedOffer.getExhibitorId(), targetedOffer.getCollateralId());
          // The label changes as soon as the email job is queued, not when it completes.
          redeemOfferButton.setText(R.string.email_sent);
        } else {
          //no collateral URL, so offer a meeting instead
          startExhibitorMeetingFlow(targetedOffer);
        }
      }
    });

    // The click listener below is attached in both cases, but a GONE button cannot be tapped.
    if (StringUtils.isEmpty(targetedOffer.getBoothName())) {
      offerLocationButton.setVisibility(View.GONE);
    } else {
      offerLocationButton.setVisibility(View.VISIBLE);
    }
    offerLocationButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        trackMetricOnButtonClick("targetedOfferMapButton", targetedOffer);

        Intent intent = new Intent(mContext, MapsActivity.class);

        // MapsActivity receives the exhibitor id under the "ARGS" extra.
        intent.putExtra("ARGS", targetedOffer.getExhibitorId());

        mContext.startActivity(intent);
      }
    });
  }

  private void trackMetricOnButtonClick(String identifier, TargetedOffer targetedOffer) {
    MetricBuilder metricBuilder = MetricBuilder.create()
            .setMetricType("action")
            .setIdentifier(identifier)
            .addMetadata("View", mTrackerViewSet)
            .addMetadata("OfferId", targetedOffer.getOfferId());

    // CallToAction is added only for the redeem button and is decided by whether the collateral id
    // is null, not by the collateral URL that selects the click path.
    if (identifier.equals("targetedOffer")) {
      if (targetedOffer.getCollateralId() != null) {
        metricBuilder.addMetadata("CallToAction", "collateral");
      } else {
        metricBuilder.addMetadata("CallToAction", "meeting");
      }
    }

    metricBuilder.track();
  }

  private void startExhibitorMeetingFlow(TargetedOffer targetedOffer) {
    // Opens the meeting request with the offer id, exhibitor item id, booth name, a null fourth
    // value and the exhibitor name, marked as coming from the exhibitor profile.
    Intent scheduleMeetingIntent = RequestMeetingActivity
            .createRequestMeetingActivityIntent(mContext, targetedOffer.getOfferId(),
                    targetedOffer.getExhibitorItemId(), targetedOffer.getBoothName(),
                    null, targetedOffer.getExhibitorName(), RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE);
    mContext.startActivity(scheduleMeetingIntent);
  }

  private void emailCollateral(String exhibitorUID, String collateralID) {
    // Hands the email to a background job and returns without waiting for it.
    ApiJobManager.getInstance(mContext).addJobInBackground(
            new EmailCollateralJob(exhibitorUID, collateralID));
  }
}
