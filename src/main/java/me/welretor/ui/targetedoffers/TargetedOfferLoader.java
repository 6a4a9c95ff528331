/*
 * An AsyncTaskLoader that reads the stored targeted offers on a background thread and wraps each
 * one in a TargetedOfferViewModel. The last result is cached in mData, so a restart delivers it
 * again without querying. onReset drops the cache, so the next start queries again.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.model.TargetedOffer;

/**
 * Reads the stored targeted offers off the main thread.
 */
public class TargetedOfferLoader extends AsyncTaskLoader<List<TargetedOfferViewModel>> {

    /**
     * The last list loaded; null means nothing has been loaded yet, or the loader was reset.
     */
    private List<TargetedOfferViewModel> mData;

    public TargetedOfferLoader(Context context) {
        super(context);
    }

    @Override
    public List<TargetedOfferViewModel> loadInBackground() {
        List<TargetedOfferViewModel> offers = new ArrayList<>();
        // A new DAO is made for each load; the offers keep the order the DAO returns.
        for (TargetedOffer targetedOffer : new TargetedOfferDAO().getTargetedOffers()) {
            offers.add(new TargetedOfferViewModel(targetedOffer));
        }
        return offers;
    }

    @Override
    public void deliverResult(List<TargetedOfferViewModel> data) {
        mData = data;
        // The result is always cached; while the loader is stopped it is held back and delivered
        // by onStartLoading on the next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        } else {
            // With no cached data, a background load is started.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels a running load on stop; the cached list is kept.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Cleared after the cancel, so the next start runs a fresh query.
        mData = null;
    }
}
