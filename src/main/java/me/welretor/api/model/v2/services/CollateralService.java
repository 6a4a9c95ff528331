/*
 * Asks the server to email one exhibitor's collateral item, going through the request path shared
 * by BaseService.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Exhibitor collateral (brochures, files).
 */
public class CollateralService extends BaseService {

    /**
     * Mails the collateral to the current user.
     */
    public void emailCollateral(String exhibitorId, String collateralId, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // Both ids are passed through encode into the exhibitor API path. The POST carries an
        // empty JSON object as its body, and the reply is parsed as a raw JsonObject.
        execute(POST, createExhibitorApiUrl("exhibitors/" + encode(exhibitorId) + "/collateral/" + encode(collateralId) + "/email"),
                new JsonObject().toString(), createParser(JsonObject.class), networkRequestCallBack);
    }
}
