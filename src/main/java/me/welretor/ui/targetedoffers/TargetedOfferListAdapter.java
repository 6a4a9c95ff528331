/*
 * A RecyclerView adapter that draws each TargetedOfferViewModel as a TargetedOfferCard. setData
 * stores the context and the list, then triggers a full rebind. Cards are built in code from the
 * stored context. Until setData runs the item count is zero, so no holder is requested before a
 * context exists.
 */
package me.welretor.ui.targetedoffers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

import me.welretor.ui.cards.TargetedOfferCard;

/**
 * One targeted offer card per offer.
 */
public class TargetedOfferListAdapter extends RecyclerView.Adapter<TargetedOfferListAdapter.OfferViewHolder> {

    private Context mContext;
    private List<TargetedOfferViewModel> mTargetedOfferViewModelList;

    /**
     * The list is kept by reference. Changes made to it later are not shown until setData or a
     * notify call runs.
     */
    public void setData(Context context, List<TargetedOfferViewModel> targetedOfferViewModelList) {
        mContext = context;
        mTargetedOfferViewModelList = targetedOfferViewModelList;
        notifyDataSetChanged();
    }

    public List<TargetedOfferViewModel> getTargetedOfferViewModelList() {
        return mTargetedOfferViewModelList;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext comes from setData; onCreateViewHolder is only reached once getItemCount is
        // above zero, which requires setData.
        TargetedOfferCard card = new TargetedOfferCard(mContext);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setTrackerViewSet("targetedOffersList");
        return new OfferViewHolder(card);
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        holder.mCard.setData(mTargetedOfferViewModelList.get(position).targetedOffer);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mTargetedOfferViewModelList == null ? 0 : mTargetedOfferViewModelList.size();
    }

    static class OfferViewHolder extends RecyclerView.ViewHolder {
        final TargetedOfferCard mCard;

        OfferViewHolder(TargetedOfferCard card) {
            super(card);
            mCard = card;
        }
    }
}
