/*
 * Redeems a targeted offer by posting a redemption that names the exhibitor and the collateral,
 * with a Boolean result for the caller.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Offers exhibitors target at attendees.
 */
public class TargetedOfferService extends BaseService {

    /**
     * Prefix of the redemption URL; with the encoded offer id it becomes
     * "offers/<id>/redemptions".
     */
    protected static final String OFFERS_URL = "offers/";

    public void redeemTargetedOffer(String offerId, String exhibitorId, String collateralId,
                                    NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        // Only the offer id goes in the path. The exhibitor and collateral ids travel in the JSON
        // body.
        body.addProperty("ExhibitorId", exhibitorId);
        body.addProperty("CollateralId", collateralId);
        execute(POST, createApiV2Url(OFFERS_URL + encode(offerId) + "/redemptions"), body.toString(),
                createBooleanParser(), networkRequestCallBack);
    }
}
