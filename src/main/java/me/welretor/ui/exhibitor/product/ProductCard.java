/*
 * A card that shows a product's first image and its name, opens the product details screen when
 * tapped, and reports impression and tap metrics. The constructors end in init, which inflates the
 * layout and binds the views. setup then stores the product, the exhibitor's item id and a view
 * label, and fills the views. setup must run before trackImpression, which reads mProduct without
 * checking it.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.spec.Product;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;

public class ProductCard extends BaseCardView {
	/**
	 * Only the first image in the product's list is displayed and reported.
	 */
	private static final int DISPLAY_IMAGE_DEFAULT_INDEX = 0;

	@BindView(R.id.product_card_image) ImageView mImageView;
	@BindView(R.id.product_card_text) TextView mNameTextView;

	private Context mContext;
	private String mItemId;
	private Product mProduct;
	private String mViewTrackerConstant;

	public ProductCard(Context context) {
		this(context, null);
	}

	public ProductCard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProductCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public void setup(Product product, String itemId, String viewTrackerConstant) {
		mProduct = product;
		mItemId = itemId;
		mViewTrackerConstant = viewTrackerConstant;
		updateViews();
	}

	/**
	 * Track the impression for the product card
	 */
	public void trackImpression() {
		MetricBuilder.create().setMetricType("impression")
				.setIdentifier("exhibitorProduct")
				.addMetadata("ItemId", mItemId)
				.addMetadata("View", mViewTrackerConstant)
				.addMetadata("ImageFileName", mProduct.getImages().isEmpty() ? "" : mProduct.getImages().get(DISPLAY_IMAGE_DEFAULT_INDEX))
				.addMetadata("Product", new TrackerHelper.TrackedProduct(mProduct))
				.track();
	}

	private void init() {
		// The layout is inflated into the card itself, so ButterKnife.bind(this) can find the
		// views straight away.
		inflate(mContext, R.layout.card_product_simple, this);
		ButterKnife.bind(this);
	}

	private void updateViews() {
		if (mProduct != null) {
			if (mProduct.getImages() != null && !mProduct.getImages().isEmpty()) {
				// Picasso's load throws IllegalArgumentException for some paths. Catching it here
				// leaves the image view unchanged, and the name below is still set.
				try {
					PicassoHelper.with(mContext).load(mProduct.getImages().get(DISPLAY_IMAGE_DEFAULT_INDEX)).into(mImageView);
				} catch (IllegalArgumentException ex) {
					DDLog.e("Image URL is null", ex);
				}
			}

			mNameTextView.setText(mProduct.getName());
			// A tap opens the details screen keyed by item id, product id and exhibitor id, then
			// logs the action.
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(ProductDetailsViewPagerFragmentActivity.createIntent(mContext, mItemId, mProduct.getProductID(), mProduct.getExhibitorID()));
					trackAction();
				}
			});
		}
	}

	/**
	 * Track the action the user took on this product
	 */
	private void trackAction() {
		MetricBuilder.create().setMetricType("action")
				.setIdentifier("exhibitorProfileButton")
				.addMetadata("ItemId", mItemId)
				.addMetadata("Product", new TrackerHelper.TrackedProduct(mProduct))
				.addMetadata("View", mViewTrackerConstant)
				.addMetadata("Type", "product")
				.track();
	}
}
