/*
 * Shows a person as a circular photo, with initials on a circle background while the photo loads
 * or when there is no photo. The data setters store the initials, image URL, user type and id,
 * then call updateViews, which picks image or text and installs the click handler that opens an
 * attendee profile or a speaker's details screen. Photos load through Picasso into a Target that
 * swaps the text for a CircularDrawable. A failed URL is remembered in a static list shared by all
 * instances, so later views skip it. Calling setOnClickListener turns off the built-in navigation.
 */
package me.welretor.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;
import me.grantland.widget.AutofitHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class CircularPersonView extends FrameLayout {

    private static final int BORDER_WIDTH_DEFAULT = 0;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_ATTENDEE = 1;
    public static final int TYPE_SPEAKER = 2;
    public static final int TYPE_GENERIC = 3;

    /**
     * Shared by every instance, and this class only adds to it, so a URL that failed once shows as
     * initials for the rest of the process.
     */
    private static List<String> mErrorUrls = new ArrayList<>();

    private String mInitials = "";
    private String mImageUrl;
    private int mBorderWidth;
    private boolean mShouldResize;
    private String mTrackerViewSet;
    private String mTrackerType;
    /**
     * While true, updateViews owns the click listener; setOnClickListener or
     * shouldHandleClicks(false) hands it back to the caller.
     */
    private boolean mShouldHandleClicks = true;
    private int mUserType = TYPE_UNKNOWN;
    private String mUserId;
    private int mInitialsColor;
    private View.OnClickListener mPreClickListener;
    /**
     * Filled by ButterKnife in setup; null before that and after the binding is unbound.
     */
    @BindView(R.id.circular_person_view_initials) TextView mText;
    @BindView(R.id.circular_person_view_image) ImageView mImage;
    private float mInitialsTextSize;
    /**
     * Zero means the size is measured from the root view when a bitmap arrives.
     */
    private int mContainerMinDimen = 0;
    private MetricBuilder mMetricBuilder;
    /**
     * Used by CropSquareTransformation: an image whose shorter side is below this value is scaled
     * to a square of this size.
     */
    private int mMinimumProfilePicDimension;
    private View mRootView;

    /**
     * Limits userType arguments to the four TYPE_ constants for lint checks.
     */
    @IntDef({TYPE_UNKNOWN, TYPE_ATTENDEE, TYPE_SPEAKER, TYPE_GENERIC})
    public @interface userType {}

    /**
     * Attributes are read before setup because setup's updateViews already applies the border
     * width, text size and colour.
     */
    public CircularPersonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
        setup();
    }

    public CircularPersonView(Context context){
        this(context, null);
    }

    public CircularPersonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMinimumProfilePicDimension(int minimumProfilepicDimension) {
        mMinimumProfilePicDimension = minimumProfilepicDimension;
    }

    public void setBorderWidth(int borderWidth){
        mBorderWidth = borderWidth;
        invalidate();
    }

    public void setup(){
        // attachToRoot true adds the layout's children to this FrameLayout; bind then fills mText
        // and mImage, which updateViews needs.
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.circular_person_view, this, true);
        ButterKnife.bind(this);

        updateViews();
    }
    public void updateTextCircleBackgroundColor(int color) {
        // mutate() gives this view its own copy of the background, so recolouring it does not
        // change other views that share the drawable resource.
        GradientDrawable background = (GradientDrawable) mText.getBackground().mutate();
        background.setColor(color);
        mText.setBackground(background);
        invalidate();
    }

    public void updateTextColor(int color){
        mInitialsColor = color;
        mText.setTextColor(mInitialsColor);
        invalidate();
    }

    public void updateTextSize(float size){
        mInitialsTextSize = size;
        mText.setTextSize(mInitialsTextSize);
        invalidate();

        // updateViews runs showText again, which reapplies mInitialsTextSize when it is positive.
        updateViews();
    }

    public void setContainerMinDimen(int containerMinDimen) {
        mContainerMinDimen = containerMinDimen;
    }

    /**
     * A null user leaves all current data and views unchanged.
     */
    public void setUserData(@Nullable User user, @userType int userType, @Nullable String trackerViewSet) {
        if(user != null) {
            mInitials = user.getInitials();
            mImageUrl = user.getImageUrl();
            mUserType = userType;
            mTrackerViewSet = trackerViewSet;

            // A blank id clears the previous id, so a reused view does not open the earlier user's
            // profile.
            if(StringUtils.isNotBlank(user.getUserId())){
                mUserId = user.getUserId();
            } else {
                mUserId = null;
            }
            updateViews();
        }
    }

    public void setGenericData(@Nullable String imageUrl, @Nullable String name) {
        mImageUrl = imageUrl;
        // Initials are derived from the name, while setTopicChannelUserData shows the name text as
        // given.
        mInitials = Utils.parseInitials(name);
        mUserType = TYPE_GENERIC;
        updateViews();
    }

    public void setTopicChannelUserData(@Nullable String imageUrl, @Nullable String name) {
        mImageUrl = imageUrl;
        mInitials = name;
        mUserType = TYPE_GENERIC;
        updateViews();
    }

    /**
     * Only the text changes; the image URL, type and id keep their earlier values.
     */
    public void setDataSpecificString(@Nullable String specificText){
        mInitials = specificText;
        updateViews();
    }

    public void setCustomMetric(MetricBuilder metricBuilder){
        mMetricBuilder = metricBuilder;
    }

    public void setTrackerViewSet(String trackerViewSet) {
        mTrackerViewSet = trackerViewSet;
    }

    public void setTrackerType(String trackerType){
        mTrackerType = trackerType;
    }

    public void shouldHandleClicks(boolean handleClicks) {
        mShouldHandleClicks = handleClicks;
    }

    public void setOnPreClickListener(OnClickListener listener){
        mPreClickListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // Once the caller supplies its own listener, updateViews neither replaces nor clears it,
        // and the built-in navigation stops.
        mShouldHandleClicks = false;
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        // The styleable is read by index: 0 border width, 1 initials colour, 2 text size, 3 resize
        // flag. Without attributes, resizing defaults to true and text size to 0, which keeps the
        // layout's size.
        TypedArray attr = getTypedArray(context, attributeSet, R.styleable.CircularPersonView);
        if (attr != null) {
            try {
                mBorderWidth = attr.getDimensionPixelSize(0, BORDER_WIDTH_DEFAULT);
                mShouldResize = attr.getBoolean(3, true);
                mInitialsTextSize = attr.getDimension(2, 0);
                mInitialsColor = attr.getColor(1,
                getResources().getColor(R.color.initials_text_color));
            } finally {
                // Recycling in finally releases the TypedArray even if a read throws.
                attr.recycle();
            }
        }
    }

    protected TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    private void updateViews() {
        // The image path is used only for a non-blank URL that is not the no-face image and has
        // not failed before; otherwise the initials are shown.
        if(StringUtils.isNotBlank(mImageUrl) && !Utils.isUrlNoFaceImage(mImageUrl)
                && !mErrorUrls.contains(mImageUrl)){
            showImage();
        } else {
            showText();
        }

        // The flag is checked again at click time, so turning it off later, including from the
        // pre-click listener that runs first, skips tracking and navigation for that tap.
        if(StringUtils.isNotBlank(mUserId) && mShouldHandleClicks) {
            super.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mPreClickListener != null){
                        mPreClickListener.onClick(v);
                    }
                    if (mShouldHandleClicks) {
                        trackCustomMetric();
                        handleClick();
                    }
                }
            });
        } else if (mShouldHandleClicks) {
            super.setOnClickListener(null);
            setClickable(false);
        }
    }

    private void handleClick() {
        Intent profileIntent = null;
        // Only attendees and speakers navigate, and only the attendee path records the profile-tap
        // metric; generic and unknown types do nothing.
        switch (mUserType) {
            case TYPE_ATTENDEE:
                trackProfileViewTap();
                profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, getContext());
                break;
            case TYPE_SPEAKER:
                profileIntent = ItemDetailsFragmentActivity.createItemDetailsIntent(mUserId, getContext());
                break;
            case TYPE_GENERIC:
            case TYPE_UNKNOWN:
            default:
                break;
        }
        if(profileIntent != null) {
            getContext().startActivity(profileIntent);
        }
    }

    private void showText(){
        mImage.setVisibility(GONE);
        mText.setVisibility(VISIBLE);
        mText.setText(mInitials);
        mText.setTextColor(mInitialsColor);

        if(mInitialsTextSize > 0){
            mText.setTextSize(mInitialsTextSize);
        }

        AutofitHelper.create(mText);
        GradientDrawable drawable = (GradientDrawable) mText.getBackground();
        drawable.setStroke(mBorderWidth, Color.WHITE);
        invalidate();
    }

    private void showImage(){
        // The initials show first and stay until the bitmap arrives, and they remain if loading
        // fails.
        showText();

        if (!mShouldResize) {
            // The rewritten URL is stored back into mImageUrl, so the failure list records that
            // form and later checks use it.
            mImageUrl = Utils.formatFullScaleImageSizeUrl(mImageUrl, getContext());
        }

        if(!StringUtils.isBlank(mImageUrl)){
            RequestCreator requestCreator = PicassoHelper.with(getContext()).load(mImageUrl);
            if (mShouldResize) {
                // Decodes to a square of generic_list_image_width and center-crops it. Otherwise
                // the full-scale image is squared by CropSquareTransformation.
                requestCreator.resizeDimen(R.dimen.generic_list_image_width, R.dimen.generic_list_image_width).centerCrop();
            } else {
                requestCreator.transform(new CropSquareTransformation());
            }
            // mTarget is a field, so it stays strongly reachable while Picasso, which holds
            // targets weakly, runs the request. A new request into the same target replaces the
            // previous one.
            requestCreator.into(mTarget);
        }
    }

    private Target mTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mText.setVisibility(GONE);
            mImage.setVisibility(VISIBLE);

            // Measured on the first bitmap: a 120 by 96 px root gives 96. A value set by
            // setContainerMinDimen, or measured earlier, is kept.
            if(mContainerMinDimen == 0){
                mContainerMinDimen = Math.min(mRootView.getHeight(), mRootView.getWidth());
            }

            mImage.setImageDrawable(new CircularDrawable(bitmap, mBorderWidth, mContainerMinDimen));
            invalidate();
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            DDLog.e("Failed to download image " + mImageUrl);
            // Only the failure is recorded; the initials already showing stay, and later
            // updateViews calls skip this URL in every instance.
            mErrorUrls.add(mImageUrl);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    private void trackCustomMetric() {
        if(mMetricBuilder != null){
            mMetricBuilder.track();
        }
    }

    private void trackProfileViewTap() {
        // The metric carries the view set and user id; Type is added only when setTrackerType gave
        // a value.
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("profileButton")
                .addMetadata("View", mTrackerViewSet)
                .addMetadata("UserId", mUserId);
        if(mTrackerType != null) {
            metricBuilder.addMetadata("Type", mTrackerType);
        }

        metricBuilder.track();
    }

    /**
     * Crops the centre square of the source. If that square is smaller than
     * mMinimumProfilePicDimension, it scales the whole source to that square size instead.
     */
    public class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            // Example: a 400x300 source gives size 300, x 50 and y 0, so the middle 300 px are
            // kept.
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap result;
            if (size >= mMinimumProfilePicDimension){
                result = Bitmap.createBitmap(source, x, y, size, size);
            }else{
                // Scales the uncropped source, so a non-square image is stretched to the square.
                result = Bitmap.createScaledBitmap(source, mMinimumProfilePicDimension, mMinimumProfilePicDimension, true);
            }

            if (result != source) {
                // Picasso needs the source recycled when a different bitmap is returned.
                // createBitmap can return the source itself, for example for an already square
                // image at full size, and that bitmap must not be recycled.
                source.recycle();
            }

            return result;
        }

        @Override
        public String key() { return "square()"; }
    }
}
