package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.Gson;

import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.spec.Product;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsLoader;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsViewModel;

/**
 * The details of an exhibitor's products, one product a page, opening on the product that was
 * tapped. The products are the ones stored for the exhibitor's item.
 */
public class ProductDetailsViewPagerFragmentActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<ExhibitorDetailsViewModel> {

    private static final int PRODUCTS_LOADER_ID = 1;

    private static final String EXTRA_ITEM_ID = "itemId";
    private static final String EXTRA_PRODUCT_ID = "productId";
    private static final String EXTRA_EXHIBITOR_ID = "exhibitorId";

    private ViewPager mViewPager;
    /**
     * False once the pager stands on the product that was tapped, or on the page it had before
     * the activity was recreated.
     */
    private boolean mShowTappedProduct;

    /**
     * The products are looked up by the item id; the exhibitor id goes along with the intent.
     */
    public static Intent createIntent(Context context, String itemId, String productId, String exhibitorId) {
        Intent intent = new Intent(context, ProductDetailsViewPagerFragmentActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        intent.putExtra(EXTRA_PRODUCT_ID, productId);
        intent.putExtra(EXTRA_EXHIBITOR_ID, exhibitorId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only a fresh start jumps to the tapped product; after recreation the pager keeps its
        // restored page. This is set before super.onCreate, which may already reach
        // onLayoutInflated and start the loader.
        mShowTappedProduct = savedInstanceState == null;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.product_details_view_pager;
    }

    @Override
    protected void onLayoutInflated() {
        showBackArrow();
        mViewPager = (ViewPager) findViewById(R.id.product_details_view_pager);
        getSupportLoaderManager().initLoader(PRODUCTS_LOADER_ID, null, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes, so the user returns to whichever screen opened this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<ExhibitorDetailsViewModel> onCreateLoader(int id, Bundle args) {
        // Products come only through the item id; the exhibitor id extra is not read here.
        return new ExhibitorDetailsLoader(this, getIntent().getStringExtra(EXTRA_ITEM_ID));
    }

    /**
     * The loader hands its result again each time the screen comes back; the pages are made once.
     */
    @Override
    public void onLoadFinished(Loader<ExhibitorDetailsViewModel> loader, ExhibitorDetailsViewModel data) {
        if (mViewPager.getAdapter() != null) {
            return;
        }
        setFlockActionBarTitle(data.name);
        // Page order is the order of data.products, and the index found below refers to it.
        mViewPager.setAdapter(new ProductPagerAdapter(getSupportFragmentManager(), data.itemId, data.products));
        if (mShowTappedProduct) {
            // Cleared first, so the jump is tried only once, even when no product matches.
            mShowTappedProduct = false;
            String productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
            // The first product with the tapped id wins; with no match the pager stays on the
            // first page.
            for (int i = 0; i < data.products.size(); i++) {
                if (data.products.get(i).getProductID().equals(productId)) {
                    // No smooth scroll, so the pages before it are not shown in passing.
                    mViewPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Nothing to release, since each page holds its own JSON copy of its product.
     */
    @Override
    public void onLoaderReset(Loader<ExhibitorDetailsViewModel> loader) {
    }

    /**
     * Pages are rebuilt from the list on demand, so the list must not change while the adapter is
     * set.
     */
    private static class ProductPagerAdapter extends FragmentStatePagerAdapter {

        private final String mItemId;
        private final List<Product> mProducts;

        ProductPagerAdapter(FragmentManager fm, String itemId, List<Product> products) {
            super(fm);
            mItemId = itemId;
            mProducts = products;
        }

        @Override
        public Fragment getItem(int position) {
            return ProductDetailsFragment.createInstance(mProducts.get(position), mItemId);
        }

        @Override
        public int getCount() {
            return mProducts.size();
        }
    }

    /**
     * One page: the product's details card. The card's image pager keeps its pages in this
     * fragment's own fragment manager, as every page's pager has the same view id.
     */
    public static class ProductDetailsFragment extends BaseFragment {

        private static final String ARG_PRODUCT = "product";
        private static final String ARG_ITEM_ID = "itemId";

        /**
         * The product goes in the arguments as JSON, the way it is stored.
         */
        static ProductDetailsFragment createInstance(Product product, String itemId) {
            ProductDetailsFragment fragment = new ProductDetailsFragment();
            Bundle args = new Bundle();
            // Serializing copies the product, so later changes to the object do not reach the
            // page.
            args.putString(ARG_PRODUCT, new Gson().toJson(product));
            args.putString(ARG_ITEM_ID, itemId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Parsed again on every view creation, including after the page was destroyed and its
            // state saved.
            Product product = new Gson().fromJson(getArguments().getString(ARG_PRODUCT), Product.class);
            ProductDetailsCard card = new ProductDetailsCard(getActivity());
            card.setup(product, getArguments().getString(ARG_ITEM_ID), getChildFragmentManager());
            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.addView(card);
            return scrollView;
        }
    }
}
