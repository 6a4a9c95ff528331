package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.spec.Product;
import me.welretor.ui.cards.ListCardView;

/**
 * Card on the exhibitor profile listing the exhibitor's products; a row opens the product's
 * details.
 */
public class ProductListCard extends ListCardView<Product> {

    private String mItemId;
    private final List<ProductCard> mProductCards = new ArrayList<>();

    public ProductListCard(Context context) {
        this(context, null);
    }

    public ProductListCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductListCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The exhibitor's portal id is not needed here: each product carries its own exhibitor id.
     */
    public void setup(List<Product> products, String itemId, String exhibitorUID, String viewTrackerConstant) {
        // mItemId must be set before any rows are made, so it comes first here.
        mItemId = itemId;
        mTitleMessage = getResources().getString(R.string.products);
        // Cleared before setData so that cards from an earlier setup stop counting impressions;
        // rows for the new list are added in createRowView.
        mProductCards.clear();
        setData(products, viewTrackerConstant);
    }

    @Override
    public View createRowView(Product product, int pos) {
        ProductCard productCard = new ProductCard(mContext);
        productCard.setup(product, mItemId, getViewTrackerConstant());
        mProductCards.add(productCard);
        return productCard;
    }

    /**
     * One impression per product shown.
     */
    @Override
    public void trackCardImpression() {
        // Reaches only the cards made since the last setup.
        for (ProductCard productCard : mProductCards) {
            productCard.trackImpression();
        }
    }

    /**
     * All products are shown on the card, so there is no "view all".
     */
    @Override
    public OnClickListener createViewAllOnClickListener(List<Product> data) {
        return null;
    }
}
