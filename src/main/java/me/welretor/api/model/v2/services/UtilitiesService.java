package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Calls that belong to no feature, such as usage metrics.
 */
public class UtilitiesService extends BaseService {

    /**
     * @param metrics a JSON array of metrics
     */
    public void sendMetrics(String metrics, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // The string is sent as the body unchanged, so the caller must build valid JSON.
        execute(POST, createApiV2Url("metrics"), metrics, createParser(JsonObject.class), networkRequestCallBack);
    }
}
