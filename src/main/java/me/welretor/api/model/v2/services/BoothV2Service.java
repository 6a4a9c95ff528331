package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Exhibitor booths and what exhibitor staff keep about them.
 */
public class BoothV2Service extends BaseService {

    /**
     * The data of the exhibitors the current user is staff of: products, collateral, offers,
     * meetings.
     */
    public void getExhibitorDataDump(NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // Left as a raw JsonObject, so no model class fixes the answer's shape here.
        execute(GET, createExhibitorApiUrl("dump"), null, createParser(JsonObject.class), networkRequestCallBack);
    }
}
