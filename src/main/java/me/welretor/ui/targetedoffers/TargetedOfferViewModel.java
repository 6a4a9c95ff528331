/*
 * Pairs a TargetedOffer with its id, which is copied into offerID when the view model is built.
 */
package me.welretor.ui.targetedoffers;

import me.welretor.model.TargetedOffer;

/**
 * One offer of the targeted offer list.
 */
public class TargetedOfferViewModel {

    public final String offerID;
    public final TargetedOffer targetedOffer;

    public TargetedOfferViewModel(TargetedOffer targetedOffer) {
        this.targetedOffer = targetedOffer;
        this.offerID = targetedOffer.getOfferId();
    }
}
