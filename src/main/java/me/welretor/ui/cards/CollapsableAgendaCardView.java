/*
 * Shows one agenda item as a card with a title, subtitle, parent link, location, booth button,
 * bookmark button, waitlist label and an HTML description in a web view that can shrink to a fixed
 * height. Each constructor builds two 300 ms rotate animations and then calls setup(). setup()
 * inflates the layout, binds the views, wires the collapse button to resize the web view, and
 * registers the card with EventBus; onDetachedFromWindow unregisters it. Callers fill the card
 * through the setters. setUseCollapseButton only takes effect if it is called before
 * setWebViewData. The booth button and the see-more metric read whichever item was last given to
 * setItem or setBookMarkButtonData.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.JobStatusEvent;
import me.welretor.model.Item;
import me.welretor.ui.CollapseButton;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.agenda.BookmarkButton;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.repacked.StringEscapeUtils;
import org.apache.commons.lang3.repacked.StringUtils;

public class CollapsableAgendaCardView extends BaseCardView {

    /**
     * Height in pixels given to the web view's layout params when the description is collapsed.
     */
    public static final int COLLAPSED_SIZE = 162;
    /**
     * Length threshold in characters of the raw, still-escaped description. A 111-character string
     * shows the collapse button, while a 110-character string hides it.
     */
    public static final int THREE_LINES_OF_TEXT = 110;

    /**
     * Read by the map launch, the see-more metric and the blank-description branch of
     * setWebViewData. It is replaced by both setItem and setBookMarkButtonData.
     */
    private Item item;

    @BindView(R.id.agenda_card_booth_button) Button mBoothButton;
    @BindView(R.id.agenda_image) BookmarkButton mAgendaButton;
    @BindView(R.id.collapsable_about_parent_container) public View mLocationParent;
    @BindView(R.id.collapsable_about_web_card_waitlist_text) TextView mWaitlistTextView;
    @BindView(R.id.collapsable_about_location) TextView mLocation;
    @BindView(R.id.collapsable_about_parent_label) TextView mParentLabel;
    @BindView(R.id.collapsable_about_parent) TextView mParent;
    @BindView(R.id.collapsable_about_web_card_subtitle) TextView mSubTitle;
    @BindView(R.id.collapsable_about_web_card_title) TextView mTitle;
    @BindView(R.id.collapsable_about_web_card_collapse_button) CollapseButton mCollapseButton;
    @BindView(R.id.collapsable_about_web_card_web_view) ItemDetailsWebView mWebView;

    private Context mContext;
    /**
     * Read only in setWebViewData, so changing it afterwards has no effect on a description that
     * is already loaded.
     */
    private boolean useCollapseButton = true;


    private RotateAnimation mDownToUpAnim;
    private RotateAnimation mUpToDownAnim;
    /**
     * Resolved in setup() and used by setBooth to colour the text and tint the drawable.
     */
    @ColorInt private int mPrimaryColor;

    public CollapsableAgendaCardView(Context context) {
        super(context);
        // Both animations rotate about the view's centre, because 0.5f relative to self is the
        // midpoint on each axis. This one turns from 180 to 0 degrees and the next one reverses
        // it.
        this.mDownToUpAnim = new RotateAnimation(180f, 00f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.mUpToDownAnim = new RotateAnimation(00f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.mContext = context;
        setup();
    }

    public CollapsableAgendaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mDownToUpAnim = new RotateAnimation(180f, 00f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.mUpToDownAnim = new RotateAnimation(00f, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        this.mContext = context;
        setup();
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * The label is shown only when the user-context cache reports the item's id as waitlisted.
     * Otherwise it is GONE, so it takes no layout space.
     */
    public void setWaitlistStateForItem(@NonNull Item item) {
        boolean isWaitlisted = UserContextCacheImpl.getInstance().isWaitlisted(item.getId());
        mWaitlistTextView.setVisibility(isWaitlisted ? View.VISIBLE : View.GONE);
    }

    public ItemDetailsWebView getWebView() {
        return mWebView;
    }

    public void setTitle(final String title){
        mTitle.setText(title);
    }

    public void setSubTitle(final String title){
        mSubTitle.setText(title);
    }

    /**
     * Setting a parent also reveals the whole parent container.
     */
    public void setParent(String parent) {
        mParent.setText(parent);
        mLocationParent.setVisibility(VISIBLE);
    }

    public void setParentClickListener(OnClickListener clickListener) {
        mParent.setOnClickListener(clickListener);
    }

    public void setUseCollapseButton(boolean useCollapseButton) {
        this.useCollapseButton = useCollapseButton;
    }

    public void setParentLabel(String parentLabel) {
        mParentLabel.setText(parentLabel);
    }

    public void setLocation(String location) {
        mLocation.setText(location);
    }

    public void setLocationVisibility(boolean show) {
        mLocation.setVisibility(show ? VISIBLE : GONE);
    }

    public void setWebviewClient(WebViewClient webViewClient) {
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * The click listener reads this.item when the click happens, not when setBooth is called. The
     * button therefore opens the map for whatever item is current at that moment.
     */
    public void setBooth(final String boothIdentifier) {
        mBoothButton.setTextColor(mPrimaryColor);
        mBoothButton.setText(boothIdentifier);
        UIUtils.updateTextViewDrawableTint(mBoothButton, mPrimaryColor);
        mBoothButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performViewOnMapsOperation();
            }
        });
    }

    public void setBoothVisibility(boolean show) {
        mBoothButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * The three branches work as follows. Non-blank data is loaded and shown. Blank data with a
     * blank location adjusts the subtitle margins only when the item has a parent id, so an item
     * must already be set. Blank data with a non-blank location adjusts the margins of the
     * location and the booth button.
     */
    public void setWebViewData(String data) {
        if(StringUtils.isNotBlank(data)) {
            // unescapeHtml4 turns entity-encoded markup such as &lt;b&gt; back into real tags
            // before the web view renders it.
            mWebView.loadDataWithoutDefaultPadding(StringEscapeUtils.unescapeHtml4(data));
            mWebView.setVisibility(VISIBLE);
            if(useCollapseButton) {
                mCollapseButton.removePadding();
                // The length is measured on the escaped input, so entities count at their encoded
                // length.
                if (data.length() > THREE_LINES_OF_TEXT) {
                    mCollapseButton.setVisibility(VISIBLE);
                    mCollapseButton.collapse();
                }
                else {
                    mCollapseButton.setVisibility(GONE);
                 }
            }else{
                // Without a collapse button the web view gets fixed margins and always shows its
                // full content.
                UIUtils.setMargins(mWebView , 16 , 12 , 16 , 12);
                mCollapseButton.setVisibility(GONE);
            }
        }else if(StringUtils.isBlank(mLocation.getText())){
            if(!StringUtils.isBlank(item.getParentItemId())){
                UIUtils.setMargins(mSubTitle , 16 , 0 , 16 , 0);
            }
        }else{
            UIUtils.setMargins(mLocation , 0 , 4 , 0 , 12);
            UIUtils.setMargins(mBoothButton , 0 , 4 , 0 , 12);
        }
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread, so touching
     * views here is allowed. Statuses other than SYNC_COMPLETE are ignored.
     */
    public void onEventMainThread(JobStatusEvent jobStatusEvent) {
        if(jobStatusEvent.mApiSyncStatus == ApiSyncStatus.SYNC_COMPLETE) {
            mAgendaButton.refreshButtonState();
        }
    }

    /**
     * Also sets the item used by the booth button and the metrics, so this can replace a separate
     * setItem call.
     */
    public void setBookMarkButtonData(Item item, @DrawableRes int addDrawable, @DrawableRes int addedDrawable) {
        this.item = item;
        mAgendaButton.setData(item, null);
        mAgendaButton.setDrawables(addDrawable, addedDrawable);
    }

    public void setWebViewUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * Pairs with the register call in setup(). Without this, the bus would keep a reference to the
     * detached card and keep delivering events to it.
     */
    @Override protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Use this function when you want to open the
     * maps operation with the details of a particular item.
     */
    private void performViewOnMapsOperation() {
        // With no item set, a booth click does nothing. Otherwise the item id travels to
        // MapsActivity under the "ARGS" extra.
        if (this.item != null) {
            Intent mapsIntent = new Intent(mContext, MapsActivity.class);
            mapsIntent.putExtra("ARGS", this.item.getId());
            mContext.startActivity(mapsIntent);
        }
    }

    private void setup() {
        // The layout is inflated without a parent and then added as this card's only added child.
        // Its root is the source for the view binding.
        View v = inflate(mContext, R.layout.collapsable_agenda_card ,  null);
        addView(v);

        mUpToDownAnim.setDuration(300);
        // fillAfter keeps the rotation at its end angle after the animation finishes.
        mUpToDownAnim.setFillAfter(true);

        mDownToUpAnim.setDuration(300);
        mDownToUpAnim.setFillAfter(true);

        mPrimaryColor = UIUtils.getPrimaryColor(mContext);

        // Binding must happen before any @BindView field is used in the lines below.
        ButterKnife.bind(this, v);

        // collapsable views
        mParentLabel.setText(R.string.belongs_to_label);

        mWebView.loadCardBackgroundColor();
        // Web view text color as "#RRGGBB", alpha dropped
        int color      =  getResources().getColor(R.color.darker_gray_text_color);
        // As an example, an opaque colour 0xFF336699 masked with 0xFFFFFF gives 0x336699, which
        // formats as "#336699".
        String hex     =  String.format("#%06X", (0xFFFFFF &(color)));
        mWebView.setTextColor(hex);

        // Expanding switches the web view to WRAP_CONTENT and logs a see-more metric. Collapsing
        // fixes the height at COLLAPSED_SIZE.
        mCollapseButton.setOnCollapseListener(new CollapseButton.OnCollapseListener() {
            @Override public void onCollapse() {
                collapseWebView();
            }

            @Override public void onExpand() {
                expandWebView();
                trackSeeMoreMetrics();
            }
        });

        mAgendaButton.setMetricButtonClickListener(new BookmarkButton.MetricButtonClickListener() {
            @Override public void onButtonClicked(String itemId) {
                trackBookmarkAction(itemId);
            }
        });

        // Both views stay hidden until setWebViewData receives non-blank data.
        mCollapseButton.setVisibility(View.GONE);
        mWebView.setVisibility(View.GONE);
        // Registration comes after binding, so a sync event can only arrive once mAgendaButton
        // exists.
        EventBus.getDefault().register(this);
    }

    private void expandWebView() {
        android.view.ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        // WRAP_CONTENT lets the web view grow to its full content height. invalidate then triggers
        // a redraw.
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mWebView.setLayoutParams(layoutParams);
        mWebView.invalidate();
    }

    private void collapseWebView() {
        android.view.ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        layoutParams.height = COLLAPSED_SIZE;
        mWebView.setLayoutParams(layoutParams);
        mWebView.invalidate();
    }

    private void trackSeeMoreMetrics() {
        MetricBuilder
                .create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "descriptionCardSeeMoreButton")
                .addMetadata("ItemId", item != null ? item.getId() : "")
                .track();
    }

    /**
     * The same id fills both ItemId and AssociatedViewItemId.
     */
    private void trackBookmarkAction(@NonNull String itemId) {
        MetricBuilder
            .create()
            .setMetricType("action")
            .setIdentifier("bookmarkButton")
            .addMetadata("View", "item")
            .addMetadata("ItemId", itemId)
            .addMetadata("AssociatedViewItemId", itemId)
            .track();
    }
}
