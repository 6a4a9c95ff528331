/*
 * Shows a scrolling list of targeted offers fetched by a loader, and sends analytics for the list
 * and its cards. The view is inflated and bound first, with the spinner showing. Once the activity
 * exists the loader is restarted, and its result either fills the adapter and shows the list, or
 * hides the list and shows a "no offers" text. A scroll listener sends at most one impression per
 * offer ID for the life of the fragment instance, using a set kept on the fragment. Each pause
 * sends one view metric.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.BaseFragment;

public class TargetedOfferListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<TargetedOfferViewModel>> {

    /**
     * ID passed to restartLoader on the activity's loader manager, not the fragment's, so it must
     * not clash with other loaders on that activity.
     */
    private static final int TARGETED_OFFER_LIST_LOADER_ID = 0;

    /**
     * Set on attach and later handed to the loader in onCreateLoader.
     */
    private Context mContext;
    private TargetedOfferListAdapter mTargetedOfferListAdapter;

    /**
     * Offer IDs that have already sent an impression metric. Nothing here clears it, so a view
     * recreated within the same fragment instance does not resend them.
     */
    private Set<String> previouslyTrackedItems = new HashSet<>();

    @BindView(R.id.targetedOfferList) RecyclerView mTargetedOfferRecyclerView;
    @BindView(R.id.empty_view) TextView mEmptyView;
    @BindView(R.id.base_list_progress) ProgressBar mLoadingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.targeted_offer_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFlockActionBarTitle(R.string.targeted_offers);

        // Must run before any bound view is touched below, or those fields are still null.
        ButterKnife.bind(this, view);

        // The spinner stays up until onLoadFinished hides it.
        mLoadingView.setVisibility(View.VISIBLE);

        setHasOptionsMenu(true);

        // The adapter starts empty; data reaches it only through setData in onLoadFinished.
        mTargetedOfferListAdapter = new TargetedOfferListAdapter();
        mTargetedOfferRecyclerView.setAdapter(mTargetedOfferListAdapter);
        setupTrackingCardImpression();
        mTargetedOfferRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader starts a new load every time instead of reusing a result already held
        // under this ID.
        getActivity().getSupportLoaderManager().restartLoader(TARGETED_OFFER_LIST_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "targetedOffersList";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fires on every pause, so leaving and returning to the screen twice gives two view
        // metrics.
        trackMetricOnOfferListView();
    }

    @Override
    public Loader<List<TargetedOfferViewModel>> onCreateLoader(int id, Bundle args) {
        return new TargetedOfferLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<List<TargetedOfferViewModel>> loader, List<TargetedOfferViewModel> data) {
        mLoadingView.setVisibility(View.GONE);

        // Null and empty results are treated alike. Three offers show the list; zero offers or
        // null hide it and show the no_offers text.
        if (data != null && data.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mTargetedOfferRecyclerView.setVisibility(View.VISIBLE);
            mTargetedOfferListAdapter.setData(getActivity(), data);

        } else {
            mTargetedOfferRecyclerView.setVisibility(View.GONE);
            mEmptyView.setText(R.string.no_offers);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<TargetedOfferViewModel>> loader) {

    }

    /**
     * Impressions come only from scroll events, so nothing is tracked until the list first
     * scrolls. At that point every offer held by the adapter is checked.
     */
    private void setupTrackingCardImpression() {
        mTargetedOfferRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mTargetedOfferListAdapter != null) {
                    List<TargetedOfferViewModel> targetedOfferViewModelList = mTargetedOfferListAdapter.getTargetedOfferViewModelList();

                    if (targetedOfferViewModelList != null && !targetedOfferViewModelList.isEmpty()) {
                        for (TargetedOfferViewModel targetedOfferViewModel : targetedOfferViewModelList) {

                            String offerID = targetedOfferViewModel.offerID;
                            // The set check makes each ID count once. Offers A, B, A on the first
                            // scroll send two metrics, and later scrolls send none unless new IDs
                            // arrive.
                            if (!previouslyTrackedItems.contains(offerID)) {
                                previouslyTrackedItems.add(offerID);
                                trackTargetedOfferCardImpression(offerID);
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * The identifier repeats the value of getViewTrackerConstant but is written out separately, so
     * changing one does not change the other.
     */
    private void trackMetricOnOfferListView() {
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("targetedOffersList")
                .track();
    }

    /**
     * Each impression carries the list's view name and the offer ID as metadata.
     */
    private void trackTargetedOfferCardImpression(String offerID) {
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("targetedOffer")
                .addMetadata("View", "targetedOffersList")
                .addMetadata("OfferId", offerID)
                .track();
    }
}
