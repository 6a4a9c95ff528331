/*
 * A card that shows a product's name, description and a swipeable image gallery with a position
 * counter, plus a button to request information about the product. The constructors inflate and
 * bind the views. After that, setup must be called with the product, the exhibitor's item id and a
 * fragment manager. It builds the gallery tracker and the image adapter, wires page changes to the
 * counter, logs the first image view and fills the views. A successful request marks the product
 * as requested and switches the button to its inactive look. Detaching from the window removes the
 * pager listeners.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.db.spec.Product;
import me.welretor.model.Lead;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.image.swipeable.ImageGalleryTracker;
import me.welretor.ui.image.swipeable.SwipeableImageGalleryPagerAdapter;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.views.ColoredButton;

public class ProductDetailsCard extends BaseCardView {
	private static final String TAG = LogUtils.getTag(ProductDetailsCard.class);

	@BindView(R.id.product_card_details_pager_default_image) ImageView mDefaultImage;
	@BindView(R.id.product_card_details_image_pager) ViewPager mImagesPager;
	@BindView(R.id.product_card_details_page_counter) TextView mImagesCounter;
	@BindView(R.id.product_card_details_request_info) ColoredButton mRequestInfo;
	@BindView(R.id.product_card_details_name) TextView mName;
	@BindView(R.id.product_card_details_description) TextView mDescription;

	private Context mContext;
	private String mItemId;
	private Product mProduct;
	private FragmentManager mFragmentManager;
	private ProductDetailsImageAdapter mAdapter;
	/**
	 * Built in setup and passed to the adapter, which then shares it with this card.
	 */
	private ImageGalleryTracker mProductImageGalleryTrackerDelegate;

	public ProductDetailsCard(Context context) {
		this(context, null);
	}

	public ProductDetailsCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductDetailsCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void setup(Product product, String itemId, FragmentManager fm) {
		mProduct = product;
		mItemId = itemId;
		mFragmentManager = fm;

		// The tracker gets its own ArrayList copy of the images, while the adapter below receives
		// the product's list itself.
		mProductImageGalleryTrackerDelegate = new ProductImageGalleryTrackerDelegate(itemId, product.getName(), product.getProductID(), new ArrayList<>(product.getImages()));

		mAdapter = new ProductDetailsImageAdapter(mContext, mFragmentManager, mProduct.getImages(), false, mProductImageGalleryTrackerDelegate);
		mImagesPager.setAdapter(mAdapter);
		mAdapter.setOnImagePageSelectedListener(new SwipeableImageGalleryPagerAdapter.OnImagePageSelectedListener() {
			@Override
			public void onImagePageSelected(int position) {
				// Adapter positions start at zero, so the first page (position 0) shows counter
				// value 1.
				mImagesCounter.setText(getImageCounterText(position + 1));
			}
		});
		// The adapter itself listens to page changes. Both registrations are undone in
		// onDetachedFromWindow.
		mImagesPager.addOnPageChangeListener(mAdapter);
		// Logs the image shown at first, position 0, as viewed.
		mProductImageGalleryTrackerDelegate.trackImageViewFromPager(0, false);
		updateViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// This requires setup to have run, because mAdapter is assigned only there.
		mAdapter.removeImagePageChangeListener();
		mImagesPager.removeOnPageChangeListener(mAdapter);
	}

	private void init() {
		inflate(mContext, R.layout.card_product_details, this);
		ButterKnife.bind(this);

		mImagesPager.addOnPageChangeListener(mAdapter);
	}

	private void updateViews() {
		if (mProduct != null) {
			// Determine if a user has already requested information about a product
			if (!mProduct.hasUserRequestedInformation(mContext)) {
				setRequestInfoEnabled();
			} else {
				setRequestInfoDisabled();
			}

			mName.setText(mProduct.getName());
			mDescription.setText(mProduct.getDescription());

			// With no images, the counter is hidden and the placeholder image is shown. Otherwise
			// the counter shows the pager's current page, counted from one.
			if (mProduct.getImages().isEmpty()) {
				mImagesCounter.setVisibility(View.GONE);
				mDefaultImage.setVisibility(View.VISIBLE);
			} else {
				mImagesCounter.setText(getImageCounterText(mImagesPager.getCurrentItem() + 1));
				mImagesCounter.setVisibility(VISIBLE);
				mDefaultImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handle display of enabled request info button
	 */
	private void setRequestInfoEnabled() {
		// The active button uses the app's primary color. A tap sends the request and logs the
		// tap.
		mRequestInfo.setData(mContext.getString(R.string.request_more_information), UIUtils.getPrimaryColor(mContext), new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInformationRequest();
				trackRequestInfoAction();
			}
		});
	}

	/**
	 * Handle display of disabled request info button
	 */
	private void setRequestInfoDisabled() {
		// The inactive state keeps a click listener that does nothing, so taps are ignored instead
		// of sending another request.
		mRequestInfo.setData(mContext.getString(R.string.information_requested), getResources().getColor(R.color.send_message_gray), new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Get the images counter text to display
	 *
	 * @param current - Current position in the items
	 * @return String to display
	 */
	private String getImageCounterText(int current) {
		// For example, current 2 with 4 images passes 2 and 4 to the n_of_n string.
		return mContext.getString(R.string.n_of_n, current, mProduct.getImages().size());
	}

	/**
	 * Send an information request
	 */
	private void sendInformationRequest() {
		// The callback is given string ids for its progress and success text. On success the
		// product is marked as requested, so a later updateViews also chooses the inactive look,
		// and the button switches at once. On error the message is only logged, so the button
		// stays active for another try.
		ServerApi.sendInformationRequest(mItemId, mProduct.getName(), new NetworkRequestProgressDialogCallback<List<Lead>>(
				mContext,
				R.string.sending_information_request_,
				R.string.request_sent) {
			@Override
			public void onResult(ApiResponse<List<Lead>> response) {
				mProduct.setInformationRequested(mContext);
				setRequestInfoDisabled();
			}

			@Override
			public void onError(ResponseException exception) {
				DDLog.e(TAG, exception.getMessage());
			}
		});
	}

	/**
	 * Track the action the user took on this product
	 */
	private void trackRequestInfoAction() {
		// Unlike ProductCard's action metric, this one carries no View entry.
		MetricBuilder.create().setMetricType("action")
				.setIdentifier("exhibitorProductDetailButton")
				.addMetadata("ItemId", mItemId)
				.addMetadata("Product", new TrackerHelper.TrackedProduct(mProduct))
				.addMetadata("Type", "requestInfo")
				.track();
	}
}
