/*
 * Shows an exhibitor's contact options as a card of tappable rows and reports metrics about them.
 * setData stores the view model, rebuilds the rows from its non-blank fields, then sends an
 * impression metric at most once per card. Each row's click listener reads its field from mData
 * when tapped, starts an activity for it (web page, email, dialer) and records an action metric.
 * The first child of the root layout is kept across rebuilds and rows are appended after it. The
 * card is hidden when no row is added.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class ExhibitorContactCard extends BaseCardView{
    /**
     * Listeners read the website, email and other fields from this reference when tapped rather
     * than capturing the values at build time.
     */
    private ExhibitorDetailsViewModel mData;
    /**
     * The context given to the constructor; used to inflate the layout, resolve strings and start
     * every activity.
     */
    private Context mContext;
    @BindView(R.id.contact_card_root_layout)LinearLayout mRootLayout;
    /**
     * Set by addListItem and reset at the start of each updateViews, so after a rebuild it tells
     * whether any row was added.
     */
    private boolean mHasSomeData;
    /**
     * Keeps trackCardImpression from sending more than one impression per card instance.
     */
    private boolean mHasBeenTracked = false;

    public ExhibitorContactCard(Context context) {
        this(context, null);
    }
    public ExhibitorContactCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * The two shorter constructors chain here, so the layout is inflated and bound once whichever
     * constructor is called.
     */
    public ExhibitorContactCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }
    /**
     * data must not be null, because updateViews reads its fields without a check. Rows are
     * rebuilt before the impression is tracked, and both read the same model.
     */
    public void setData(ExhibitorDetailsViewModel data){
        this.mData = data;
        updateViews();
        trackCardImpression();
    }
    private void init(){
        // Inflating with this as the root attaches the card_contact views to the card itself, so
        // the bind on the next line can find contact_card_root_layout among them.
        inflate(mContext, R.layout.card_contact, this);
        ButterKnife.bind(this);
    }
    private void updateViews(){
        // Clearing the old rows and resetting the flag first makes each call a full rebuild rather
        // than an append.
        removeAllListItems();
        mHasSomeData = false;
        // Rows appear in a fixed order: website, email, phone, LinkedIn, Twitter, Facebook. The
        // first three use the raw value as their title, and the social rows use a string resource
        // label instead.
        if (StringUtils.isNotBlank(mData.website)) {
            addListItem(R.drawable.ic_website, mData.website, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Web is tracked before the launch. Email and phone are tracked after
                    // startActivity, so those two are not recorded if the launch throws.
                    trackExhibitorProfileButton("web");
                    // The URL is passed as given, since its path and query may be case-sensitive.
                    Intent webIntent = Utils.getIntentTypeForUrl(mContext, mData.website);
                    mContext.startActivity(webIntent);
                }
            });
        }
        if (StringUtils.isNotBlank(mData.email)) {
            addListItem(R.drawable.ic_envelope, mData.email, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email subject fills the placeholder in
                    // an_attendee_from_x_sent_you_a_message with the current event's name. The
                    // last two arguments are passed as null.
                    String eventName = EventConfigManager.getInstance(mContext).getEventConfig().getName();
                    Intent intent = UIUtils.newEmailIntent(mData.email, mContext.getString(R.string.an_attendee_from_x_sent_you_a_message, eventName), null, null);
                    mContext.startActivity(intent);
                    trackExhibitorProfileButton("email");
                }
            });
        }
        if (StringUtils.isNotBlank(mData.phoneNumber)) {
            addListItem(R.drawable.ic_telephone, mData.phoneNumber, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored number goes after the tel: scheme as is. ACTION_DIAL opens the
                    // dialer with the number filled in and does not place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData.phoneNumber));
                    mContext.startActivity(intent);
                    trackExhibitorProfileButton("phone");
                }
            });
        }
        if (StringUtils.isNotBlank(mData.linkedIn)) {
            addListItem(R.drawable.linkedin, R.string.linkedin, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = UrlFragmentActivity.createIntent(mContext, mData.linkedIn);
                    mContext.startActivity(webIntent);
                    trackSocialButtonAction("linkedIn");
                }
            });
        }
        if (StringUtils.isNotBlank(mData.twitter)) {
            addListItem(R.drawable.twitter, R.string.twitter, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike LinkedIn and Facebook, the Twitter value is not opened as is: it goes
                    // through Utils.createTwitterProfileUrl first.
                    Intent webIntent = UrlFragmentActivity.createIntent(mContext, Utils.createTwitterProfileUrl(mData.twitter));
                    mContext.startActivity(webIntent);
                    trackSocialButtonAction("twitter");
                }
            });
        }
        if (StringUtils.isNotBlank(mData.facebook)) {
            addListItem(R.drawable.facebook, R.string.facebook, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = UrlFragmentActivity.createIntent(mContext, mData.facebook);
                    mContext.startActivity(webIntent);
                    trackSocialButtonAction("facebook");
                }
            });
        }
        // When every field is blank, GONE removes the whole card from the layout.
        if (!mHasSomeData) {
            setVisibility(View.GONE);
        }
    }
    private void removeAllListItems() {
        // remove all views except for the first view
        mRootLayout.removeViews(1, mRootLayout.getChildCount() - 1);
    }
    /**
     * Resolves the string resource and delegates, so the social rows go through the same path as
     * the text rows.
     */
    private void addListItem(@DrawableRes int icon, @StringRes int title, View.OnClickListener onClickListener) {
        addListItem(icon, mContext.getString(title), onClickListener);
    }
    private void addListItem(@DrawableRes int icon, @Nullable String title, View.OnClickListener onClickListener) {
        // Setting the flag here means any added row, whatever its title, keeps the card from being
        // hidden.
        mHasSomeData = true;
        ContactCardListItem listItem = new ContactCardListItem(mContext);
        listItem.setData(icon, title, onClickListener);
        mRootLayout.addView(listItem);
    }
    private void trackCardImpression() {
        // The flag is set before the fields are checked, so an instance sends at most one
        // impression even if its first model had no contact fields. Example: with only website and
        // phone non-blank, Display is ["exhibitorLink", "phone"]. Facebook is checked before
        // twitter here, unlike the row order.
        if (mData != null && !mHasBeenTracked) {
            mHasBeenTracked = true;
            List<String> displayStates = new ArrayList<>();
            if(StringUtils.isNotBlank(mData.website)) {
                displayStates.add("exhibitorLink");
            }
            if(StringUtils.isNotBlank(mData.email)) {
                displayStates.add("email");
            }
            if(StringUtils.isNotBlank(mData.phoneNumber)) {
                displayStates.add("phone");
            }
            if(StringUtils.isNotBlank(mData.linkedIn)) {
                displayStates.add("linkedIn");
            }
            if(StringUtils.isNotBlank(mData.facebook)) {
                displayStates.add("facebook");
            }
            if(StringUtils.isNotBlank(mData.twitter)) {
                displayStates.add("twitter");
            }
            if(!displayStates.isEmpty()){
                MetricBuilder.create()
                        .setMetricType("impression")
                        .setIdentifier("exhibitorContactCard")
                        .addMetadata("ItemId", mData.itemId)
                        .addMetadata("Display", displayStates)
                        .track();
            }
        }
    }
    private void trackExhibitorProfileButton(@NonNull String type) {
        // Records the current model's ItemId together with the button type (web, email or phone).
        if (mData != null) {
            MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("exhibitorProfileButton")
                    .addMetadata("ItemId", mData.itemId)
                    .addMetadata("Type", type)
                    .track();
        }
    }
    /**
     * Unlike the profile button metric, social clicks carry no item id: View is fixed to item and
     * Type names the network.
     */
    private void trackSocialButtonAction(@NonNull String networkTrackerConstant) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("socialNetworkButton")
                .addMetadata("View", "item")
                .addMetadata("Type", networkTrackerConstant)
                .track();
    }
}
