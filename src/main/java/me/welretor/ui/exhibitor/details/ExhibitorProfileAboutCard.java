/*
 * Builds an about card for an exhibitor profile with request-information, request-meeting,
 * booth-map, category-label and description sections. Construction inflates the layout, binds the
 * children, tints the buttons with the primary color and installs click handlers. setData stores
 * the model, and updateViews shows or hides each section from the model and cloud-config settings,
 * hiding the whole card when none applies. The information button toggles a server request whose
 * success callback flips the model flag and redraws through updateViews. The impression is tracked
 * once per card, while button actions are tracked each time a model is present.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.responses.MeetingAvailability;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Lead;
import me.welretor.model.User;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.itemlists.RequestInformationHelper;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

public class ExhibitorProfileAboutCard extends BaseCardView {
  @BindView(R.id.exhibitor_profile_card_request_layout) LinearLayout mRequestLayout;
  @BindView(R.id.exhibitor_profile_card_request_information_button) Button mRequestInformationButton;
  @BindView(R.id.exhibitor_profile_card_request_meeting_button) Button mRequestMeetingButton;
  @BindView(R.id.exhibitor_profile_card_labels_view_divider) View mLabelsDivider;
  @BindView(R.id.exhibitor_profile_card_labels_view) CategoryLabelsLayout mLabelsLayout;
  @BindView(R.id.exhibitor_card_booth_button_divider) View mBoothButtonDivider;
  @BindView(R.id.exhibitor_profile_card_booth_button) Button mBoothButton;
  @BindView(R.id.exhibitor_card_description_webview_divider) View mDescriptionDivider;
  @BindView(R.id.exhibitor_profile_card_description_webview) ItemDetailsWebView mDescriptionWebView;

  private Context mContext;

  private ExhibitorDetailsViewModel mData;

  @ColorInt private int mPrimaryColor;
  @ColorInt private int mDisabledColor;

  /**
   * Holds the label inflated from the layout, so updateViews can restore it after showing the sent
   * text.
   */
  private CharSequence mRequestInformationText;

  /**
   * Set the first time the card is shown, so later redraws record no further impression.
   */
  private boolean mHasBeenTracked = false;

  public ExhibitorProfileAboutCard(Context context) {
    super(context);
    init(context);
  }

  public ExhibitorProfileAboutCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ExhibitorProfileAboutCard(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void setData(ExhibitorDetailsViewModel data) {
    // The model must be non-null, because updateViews reads its fields without a null check.
    mData = data;
    updateViews();
  }

  private void init(Context context) {
    mContext = context;
    inflate(mContext, R.layout.card_exhibitor_profile_about, this);
    ButterKnife.bind(this);

    mPrimaryColor = UIUtils.getPrimaryColor(mContext);
    // Gray used for the information button once a request has been sent.
    mDisabledColor = mContext.getResources().getColor(R.color.scanned_lead_gray_color);

    // Request Information Button
    mRequestInformationButton.setTextColor(mPrimaryColor);
    UIUtils.updateTextViewDrawableTint(mRequestInformationButton, mPrimaryColor);
    // Read before any setData, so this is the layout's own label and not the sent text.
    mRequestInformationText = mRequestInformationButton.getText();
    mRequestInformationButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mData != null) {
          // The current flag picks the action: a first click sends, and a click after a successful
          // send cancels.
          if (!mData.hasRequestedInformation) {
            sendInformationRequest();
          } else {
            cancelInformationRequest();
          }
        }
        trackExhibitorProfileButtonAction("requestInfo");
      }
    });

    // Request Meeting Button
    mRequestMeetingButton.setTextColor(mPrimaryColor);
    UIUtils.updateTextViewDrawableTint(mRequestMeetingButton, mPrimaryColor);
    mRequestMeetingButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mData != null) {
          trackExhibitorProfileButtonAction("requestMeeting");
          // A plain assignment, so the activity receives the model's own booth staff list and not
          // a copy.
          List<User> copyOfBoothStaffList = mData.boothStaff;
          // The second argument is null; the others carry the exhibitor's item id, booth
          // identifier, staff list and name.
          Intent editProfileIntent = RequestMeetingActivity.createRequestMeetingActivityIntent(mContext, null, mData.itemId, mData.boothIdentifier, copyOfBoothStaffList, mData.name, RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE);
          mContext.startActivity(editProfileIntent);
        }
      }
    });

    // Booth Button
    mBoothButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        performViewOnMapsOperation();
        trackExhibitorProfileButtonAction("map");
      }
    });

    // DescriptionWebView - give it the card background color
    mDescriptionWebView.loadCardBackgroundColor();
  }

  private void updateViews() {
    // Set when any section ends up shown; at the end it decides whether the whole card is visible.
    boolean visible = false;

    // Request Information Button
    mRequestInformationButton.setVisibility(shouldShowRequestInfo() ? VISIBLE : INVISIBLE);
    // Once information has been requested the button is greyed and shows the sent text, but
    // still takes clicks so the request can be cancelled. Its color and text are restored if the
    // flag becomes false.
    if(mData.hasRequestedInformation) {
      // A sent request counts as content even when shouldShowRequestInfo is false and the button
      // itself is invisible.
      visible = true;

      mRequestInformationButton.setText(R.string.request_sent);
      mRequestInformationButton.setTextColor(mDisabledColor);
      UIUtils.updateTextViewDrawableTint(mRequestInformationButton, mDisabledColor);
    } else {
      mRequestInformationButton.setText(mRequestInformationText);
      mRequestInformationButton.setTextColor(mPrimaryColor);
      UIUtils.updateTextViewDrawableTint(mRequestInformationButton, mPrimaryColor);
    }

    // Request Meeting Button
    mRequestMeetingButton.setVisibility(shouldShowRequestMeeting() ? VISIBLE : INVISIBLE);

    // Request Layout
    if(shouldShowRequestInfo() || shouldShowRequestMeeting()) {
      visible = true;
    } else {
      // Hidden only when neither request button applies; each button above is made INVISIBLE
      // rather than GONE, so a single shown button still keeps the other's space in the row.
      mRequestLayout.setVisibility(GONE);
    }

    // Labels Layout
    if (mData.categoryList != null && !mData.categoryList.isEmpty()) {
      visible = true;
      // The labels receive the item id along with the categories.
      mLabelsLayout.setData(mData.categoryList, mData.itemId);
    } else {
      mLabelsLayout.setVisibility(GONE);
      mLabelsDivider.setVisibility(GONE);
    }

    // Booth Button
    if (mData.isLinkedToBooth()) {
      visible = true;
      mBoothButton.setVisibility(VISIBLE);
      mBoothButtonDivider.setVisibility(VISIBLE);

      mBoothButton.setTextColor(mPrimaryColor);
      mBoothButton.setText(mData.boothIdentifier);
      UIUtils.updateTextViewDrawableTint(mBoothButton, mPrimaryColor);
    } else {
      mBoothButton.setVisibility(GONE);
      mBoothButtonDivider.setVisibility(GONE);

      mBoothButton.setCompoundDrawables(null, null, null, null);
    }

    // Description
    if (StringUtils.isNotBlank(mData.description)) {
      visible = true;

      mDescriptionWebView.setVisibility(VISIBLE);
      mDescriptionDivider.setVisibility(VISIBLE);

      mDescriptionWebView.loadDataWithoutDefaultPadding(mData.description);
    } else {
      mDescriptionWebView.setVisibility(GONE);
      mDescriptionDivider.setVisibility(GONE);
    }

    // If none of the sections are visible then hide the entire card
    if(!visible) {
      setVisibility(GONE);
    } else {
      setVisibility(VISIBLE);
      trackCardImpression();
    }
  }

  private boolean shouldShowRequestInfo() {
    // Both the cloud-config switch and the model's own flag must allow it.
    return CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.EXHIBITOR_REQUEST_INFORMATION_ENABLED) && mData.canRequestInformation;
  }

  private boolean shouldShowRequestMeeting() {
    String setting = CloudConfigFileManager.getSetting(getContext(), CloudConfigSetting.MEETING_AVAILABILITY_ENABLED);
    // Meetings are offered only when the parsed setting allows meetings with anyone or with
    // exhibitors and the model lists at least one booth staff member.
    MeetingAvailability availability = MeetingAvailability.parseAvailability(setting);
    return mData != null && mData.boothStaff != null && !mData.boothStaff.isEmpty() &&
            (availability == MeetingAvailability.MEETING_AVAILABILITY_WITH_ANYONE ||
                    availability == MeetingAvailability.MEETING_AVAILABILITY_WITH_EXHIBITORS);
  }

  private void sendInformationRequest() {
    // The callback's two strings are the progress and success messages; the second argument to the
    // call is null.
    ServerApi.sendInformationRequest(mData.itemId, null, new NetworkRequestProgressDialogCallback<List<Lead>>(mContext, R.string.sending_information_request_, R.string.request_sent) {
      @Override
      public void onResult(ApiResponse<List<Lead>> response) {
        // Only a successful response flips the flag and redraws; onError leaves the model and the
        // buttons as they were.
        mData.hasRequestedInformation = true;
        updateViews();
        RequestInformationHelper.updateItem(mContext, mData.itemId, true);
      }

      @Override
      public void onError(ResponseException e) {
      }
    });
  }

  private void cancelInformationRequest() {
    ServerApi.cancelInformationRequest(mData.itemId, new NetworkRequestProgressDialogCallback<List<Lead>>(mContext, R.string.cancelling_information_request_, R.string.request_cancelled) {
      @Override
      public void onResult(ApiResponse<List<Lead>> response) {
        // Mirrors the send path with the flag cleared, so the redraw restores the original label
        // and primary color.
        mData.hasRequestedInformation = false;
        updateViews();
        RequestInformationHelper.updateItem(mContext, mData.itemId, true);
      }

      @Override
      public void onError(ResponseException e) {
      }
    });
  }

  private void performViewOnMapsOperation() {
    if (mData != null) {
      Intent mapsIntent = new Intent(mContext, MapsActivity.class);
      // The maps screen receives the item id under the ARGS extra.
      mapsIntent.putExtra("ARGS", mData.itemId);
      mContext.startActivity(mapsIntent);
    }
  }

  private void trackCardImpression() {
    if(mData != null && !mHasBeenTracked) {
      mHasBeenTracked = true;
      // Display lists the options in a fixed order; for example, a booth link plus meeting
      // availability yields [map, requestMeeting].
      List<String> displayStates = new ArrayList<>();
      if(mData.isLinkedToBooth()) {
        displayStates.add("map");
      }
      if(shouldShowRequestInfo()) {
        displayStates.add("requestInfo");
      }
      if(shouldShowRequestMeeting()) {
        displayStates.add("requestMeeting");
      }

      // Collects category ids in the model's order; a null list yields an empty one.
      List<String> categoryIdList = new ArrayList<>();
      if(mData.categoryList != null) {
        for(ExhibitorDetailsViewModel.Category category : mData.categoryList) {
          categoryIdList.add(category.categoryId);
        }
      }

      MetricBuilder.create()
              .setMetricType("impression")
              .setIdentifier("exhibitorAboutCard")
              .addMetadata("Display", displayStates)
              .addMetadata("ItemId", mData.itemId)
              .addMetadata("CategoryDisplay", categoryIdList)
              .track();
    }
  }

  private void trackExhibitorProfileButtonAction(@NonNull String type) {
    // No metric is recorded without a model, so clicks before setData go untracked.
    if(mData != null) {
      MetricBuilder.create()
              .setMetricType("action")
              .setIdentifier("exhibitorProfileButton")
              .addMetadata("ItemId", mData.itemId)
              .addMetadata("Type", type)
              .track();
    }
  }
}
