/*
 * Drives the collapsing header of an exhibitor details screen. After inflation it binds its child
 * views, resolves the primary color and two action-bar backgrounds, and registers itself for
 * scroll offset callbacks. setData then picks an image or no-image layout from the model's image
 * URL, styles the activity's support action bar, and records one impression metric. As the bar
 * collapses, onOffsetChanged switches the action bar between a branded color and a gradient and
 * shows or clears the collapsed title, using the state field so each switch is applied once per
 * crossing. setData must follow inflation because it uses the bound views and the prepared
 * drawables.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class ExhibitorDetailsHeaderView extends AppBarLayout implements AppBarLayout.OnOffsetChangedListener {
  public static final int EXPANDED = 1;
  public static final int COLLAPSED = 2;
  public static final int SCRIM = 4;
  public static final int NO_SCRIM = 5;

  private Context mContext;

  private ExhibitorDetailsViewModel mExhibitorDetailsViewModel;
  private ActionBar mActionBar;

  /**
   * Starts at 0, which matches neither SCRIM nor NO_SCRIM, so the first offset callback after
   * setData always applies a background and a title.
   */
  @State private int state;

  @BindView(R.id.exhibitor_collapsing_layout) CollapsingToolbarLayout mCollapsingToolbarLayout;
  @BindView(R.id.exhibitor_details_title) TextView mTitleTextView;
  @BindView(R.id.exhibitor_logo_imageView) ImageView mExhibitorLogoView;

  private int mPrimaryColor;
  private Drawable mBrandActionBarDrawable;
  private Drawable mGradientActionBarDrawable;

  /**
   * Set on the first impression, so repeated setData calls on the same view record it only once.
   */
  private boolean mHasBeenTracked = false;

  public ExhibitorDetailsHeaderView(Context context) {
    this(context, null);
  }

  public ExhibitorDetailsHeaderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
  }

  public void setData(@NonNull ExhibitorDetailsViewModel exhibitorDetailsViewModel) {
    mExhibitorDetailsViewModel = exhibitorDetailsViewModel;

    // Assumes the view's context wraps an AppCompatActivity exactly one level deep; any other
    // context makes one of these casts throw ClassCastException.
    mActionBar = ((AppCompatActivity) ((ContextWrapper) mContext).getBaseContext()).getSupportActionBar();

    if(StringUtils.isBlank(mExhibitorDetailsViewModel.imageUrl)) {
      headerNoImage();
    } else {
      headerWithImage();
    }

    trackImpression();
  }

  @Override
  public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    // Callbacks can arrive before setData; until a model exists nothing is styled and state is
    // left unchanged.
    if (mExhibitorDetailsViewModel != null) {
      // verticalOffset is 0 when fully expanded and grows negative as the bar collapses, so the
      // sum is the header's visible height, and the scrim applies once that falls below twice the
      // minimum height. Example: height 600 and minimum 112 give a threshold of 224, so offset
      // -400 (200 visible) selects SCRIM and offset -300 (300 visible) selects NO_SCRIM.
      if (mCollapsingToolbarLayout.getHeight() + verticalOffset < ViewCompat.getMinimumHeight(mCollapsingToolbarLayout) * 2) {
        if (state != SCRIM) {
          setBrandedActionBar();
          // If the current state is anything but Scrim, then change the background to scrim and change the title
          mCollapsingToolbarLayout.setTitle(mExhibitorDetailsViewModel.name);
        }
        state = SCRIM;
      } else {
        if (state != NO_SCRIM) {
          setGradientActionBar();
          // If the current state is anything but No Scrim, then change the background to the gradient and clear the title
          mCollapsingToolbarLayout.setTitle(null);
        }
        state = NO_SCRIM;
      }
    }
  }


  @Override
  protected void onDetachedFromWindow() {
    // Pairs with the registration in onFinishInflate.
    removeOnOffsetChangedListener(this);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding must come before the next line, which touches a bound child.
    ButterKnife.bind(this);
    mCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.Title_Collapsed);
    // Passes the stored primary color and the action_bar_background resource; the resulting color
    // backs both the branded drawable and the content scrim.
    mPrimaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
    mBrandActionBarDrawable = new ColorDrawable(mPrimaryColor);
    mGradientActionBarDrawable = ContextCompat.getDrawable(mContext, R.drawable.exhibitor_toolbar_gradient);
    addOnOffsetChangedListener(this);
  }

  private void headerWithImage() {
    // An expanded image header starts with the gradient bar, and the primary color is kept as the
    // scrim shown while collapsing.
    setGradientActionBar();

    mCollapsingToolbarLayout.setContentScrimColor(mPrimaryColor);
    mCollapsingToolbarLayout.setBackgroundColor(getResources().getColor(R.color.white));
    try {
      // The logo is resized to the ImageView's current size, so it loads only if the view has
      // already been measured; otherwise nothing loads and the sizes are logged.
      if(mExhibitorLogoView.getHeight() > 0 && mExhibitorLogoView.getWidth() > 0) {
        PicassoHelper.with(mContext).load(mExhibitorDetailsViewModel.imageUrl).resize(mExhibitorLogoView.getWidth(), mExhibitorLogoView.getHeight()).centerInside().into(mExhibitorLogoView);
      } else {
        DDLog.e("Logo Width is "+mExhibitorLogoView.getWidth()+" height is "+mExhibitorLogoView.getHeight());
      }
    } catch (IllegalArgumentException e) {
      DDLog.e("Image URL is null", e);
    }
    mTitleTextView.setText(mExhibitorDetailsViewModel.name);
    mTitleTextView.setTextAppearance(mContext, R.style.Title_Expanded_Image);
  }

  private void headerNoImage() {
    setBrandedActionBar();
    mExhibitorLogoView.setVisibility(GONE);
    mCollapsingToolbarLayout.setBackgroundColor(mPrimaryColor);
    mTitleTextView.setText(mExhibitorDetailsViewModel.name);
    mTitleTextView.setTextAppearance(mContext, R.style.Title_Expanded_NoImage);
    // Requires the header's parent to be a CoordinatorLayout; the height is changed on the
    // existing params object to the no-image dimension.
    CoordinatorLayout.LayoutParams parentLP = (CoordinatorLayout.LayoutParams) getLayoutParams();
    parentLP.height = (int) getResources().getDimension(R.dimen.exhibitor_details_header_min_height_no_image);
  }

  private void setBrandedActionBar() {
    mActionBar.setBackgroundDrawable(mBrandActionBarDrawable);
  }

  private void setGradientActionBar() {
    // The gradient is used only when there is an image URL, so a no-image header keeps the branded
    // bar even when the offset logic enters NO_SCRIM.
    if(mExhibitorDetailsViewModel != null && StringUtils.isNotBlank(mExhibitorDetailsViewModel.imageUrl)) {
      mActionBar.setBackgroundDrawable(mGradientActionBarDrawable);
    }
  }

  private void trackImpression() {
    if(mExhibitorDetailsViewModel != null && !mHasBeenTracked) {
      mHasBeenTracked = true;
      // The Image metadata records whether a non-blank image URL was present.
      MetricBuilder.create()
          .setMetricType("impression")
          .setIdentifier("exhibitorProfileLogo")
          .addMetadata("ItemId", mExhibitorDetailsViewModel.itemId)
          .addMetadata("Image", StringUtils.isNotBlank(mExhibitorDetailsViewModel.imageUrl))
          .track();
    }
  }

  /**
   * Declares no members and is applied only to the state field here.
   */
  public @interface State {}
}
