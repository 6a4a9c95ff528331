/*
 * Shows one exhibitor's detail screen for the item id passed through createInstance. onCreate
 * injects dependencies and reads the id. onCreateView inflates and binds the layout and installs
 * the toolbar, and onActivityCreated starts the loader whose result arrives in onLoadFinished. The
 * loaded model is stored in mData and handed to the header and each card, and a view metric is
 * sent once. The options menu adds bookmark and message actions when cloud config enables them; a
 * bookmark tap queues a background job and then refreshes the icon from the favorites cache.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.birbit.android.jobqueue.AsyncAddCallback;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.cards.RatingCardView;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffCard;
import me.welretor.ui.exhibitor.collateral.CollateralCard;
import me.welretor.ui.exhibitor.product.ProductListCard;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

public class ExhibitorDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<ExhibitorDetailsViewModel> {
    private Context mContext;
    /**
     * Filled by ExhibitorDetailsFragment_MembersInjector during the inject call in onCreate; it is
     * package-private so the injector can assign it.
     */
    @Inject
    ApiJobManager mApiJobManager;
    /**
     * Null until onLoadFinished stores a result; updateViews and trackView both read it.
     */
    private ExhibitorDetailsViewModel mData;
    /**
     * Read from the arguments in onCreate and used for the loader, bookmarking, messaging and
     * metrics.
     */
    private String mItemId;
    private Handler mHandler = new Handler();
    @BindView(R.id.exhibitor_profile_about_card)
    ExhibitorProfileAboutCard mExhibitorProfileAboutCard;
    @BindView(R.id.exhibitor_profile_booth_staff)
    BoothStaffCard mBoothStaffCardCard;
    @BindView(R.id.exhibitor_profile_collateral_card)
    CollateralCard mCollateralCard;
    @BindView(R.id.exhibitor_profile_product_card)
    ProductListCard mProductCard;
    @BindView(R.id.exhibitor_profile_contact_card)
    ExhibitorContactCard mContactCard;
    @BindView(R.id.exhibitor_details_coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.exhibitor_header_layout)
    ExhibitorDetailsHeaderView mExhibitorDetailsHeaderView;
    @BindView(R.id.exhibitor_profile_rating_card)
    RatingCardView mRatingCard;
    /**
     * Stays null when favorites are disabled, because the bookmark menu is then never inflated.
     */
    private MenuItem mBookmarkMenuItem;
    /**
     * Limits trackView to one view metric per fragment instance, even if the loader delivers
     * again.
     */
    private boolean mHasBeenTracked = false;

    /**
     * @param itemId - the id for the exhibitor details we are viewing
     */
    public static Fragment createInstance(String itemId) {
        Fragment exhibitorDetailsFragment = new ExhibitorDetailsFragment();
        Bundle bundle = new Bundle();
        // The ARGS key must match the one read in onCreate.
        bundle.putString("ARGS", itemId);
        exhibitorDetailsFragment.setArguments(bundle);
        return exhibitorDetailsFragment;
    }

    @Override
    public Loader<ExhibitorDetailsViewModel> onCreateLoader(int id, Bundle args) {
        // Ignores id and args. The item id comes from mItemId, which onCreate sets before
        // onActivityCreated starts the loader.
        return new ExhibitorDetailsLoader(mContext, mItemId);
    }

    @Override
    public void onLoadFinished(final Loader<ExhibitorDetailsViewModel> loader, ExhibitorDetailsViewModel data) {
        // Results that arrive when this check fails are dropped without being stored. Each
        // accepted delivery rebuilds the views, but trackView sends only the first.
        if (UIUtils.isFragmentInValidState(this)) {
            this.mData = data;
            updateViews();
            trackView();
        }
    }

    @Override
    public void onLoaderReset(final Loader<ExhibitorDetailsViewModel> loader) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because it is needed before any view exists, for example for the toast in onCreate
        // and for the loader.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().appComponent().inject(this);
        // getArguments() must be non-null, so the fragment is expected to be built through
        // createInstance.
        mItemId = getArguments().getString("ARGS");

        if (StringUtils.isBlank(mItemId)) {
            Toast.makeText(mContext, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            // finish() does not end this method, so setHasOptionsMenu still runs and the fragment
            // goes on through its lifecycle until the activity closes.
            getActivity().finish(); // no reason to chug on
        }
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.exhibitor_detail_layout, container, false);

        // Binding must come before the mCoordinatorLayout call below, which would otherwise hit a
        // null field.
        ButterKnife.bind(this, view);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        mCoordinatorLayout.setStatusBarBackgroundColor(UIUtils.getDarkerPrimaryColorWithHSB(mContext, 0.9f));
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any existing loader with id 100 and starts a fresh load, so
        // reaching this point again reloads rather than reusing an earlier result.
        getLoaderManager().restartLoader(100, null, this);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.FAVORITES_ENABLED)){
            inflater.inflate(R.menu.bookmark_menu, menu);
            // Kept so the icon can be set now and again after a bookmark job is queued.
            mBookmarkMenuItem = menu.findItem(R.id.menu_bookmark);
            updateBookmarkIconState();
        }
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.MESSAGING_ENABLED)) {
            inflater.inflate(R.menu.exhibitor_message_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        } else if(item.getItemId() == R.id.menu_bookmark) {
            // The job is added asynchronously. Once it is added, the icon is refreshed on the UI
            // thread, but only while the fragment is still attached, since getActivity() would
            // otherwise be null.
            mApiJobManager.addJobInBackground(new BookMarkerJob(mItemId), new AsyncAddCallback() {
                @Override
                public void onAdded() {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                updateBookmarkIconState();
                            }
                        });
                    }
                }
            });
            return true;
        } else if (item.getItemId() == R.id.menu_send_message) {
            startActivity(SendMessageFragmentActivity.createIntent(mContext, mItemId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getViewTrackerConstant() {
        // Also passed to the booth staff, collateral and product cards as their view constant.
        return "item";
    }

    @Override
    protected void trackFragmentView() {
        // the view is tracked in trackView together with its metadata
    }

    private void updateBookmarkIconState(){
        // Both null checks matter: the menu item exists only once the menu is created with
        // favorites enabled.
        if (mBookmarkMenuItem != null && mItemId != null) {
            // The icon follows the favorites cache, not the tap itself, so it shows whatever the
            // cache holds when this runs.
            if(UserContextCacheImpl.getInstance().isFavorite(mItemId)){
                mBookmarkMenuItem.setIcon(R.drawable.actionbar_bookmarked);
            }else{
                mBookmarkMenuItem.setIcon(R.drawable.actionbar_bookmark);
            }
        }
    }

    private void updateViews() {
        mExhibitorDetailsHeaderView.setData(mData);
        mExhibitorProfileAboutCard.setData(mData);
        mContactCard.setData(mData);
        // These cards take mItemId from the arguments, while the rating card below uses
        // mData.itemId from the model.
        mBoothStaffCardCard.setup(mData.boothStaff, mItemId, getViewTrackerConstant());
        mCollateralCard.setup(mData.collateral, mItemId, mData.exhibitorUID, getViewTrackerConstant());
        mProductCard.setup(mData.products, mItemId, mData.exhibitorUID, getViewTrackerConstant());
        // When ratings are off, the card is hidden instead of being given data.
        if (isRatingsEnabled()) {
            mRatingCard.setItemData(mData.itemId, mData.name, null, "item", "exhibitorRateCard");
        } else {
            mRatingCard.setVisibility(View.GONE);
        }
    }

    private boolean isRatingsEnabled(){
        return CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_RATINGS, true);
    }

    private void trackView(){
        // Needs a non-blank id and loaded data. IsFollowing is read from the favorites cache at
        // the moment the metric is sent.
        if(StringUtils.isNotBlank(mItemId) && mData != null && !mHasBeenTracked){
            mHasBeenTracked = true;
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("item")
                    .addMetadata("ItemId", mItemId)
                    .addMetadata("ListId", mData.listId)
                    .addMetadata("IsFollowing", UserContextCacheImpl.getInstance().isFavorite(mItemId))
                    .track();
        }
    }
}
