package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Surveys and satisfaction questions.
 */
public class SurveysV2Service extends BaseService {

    /**
     * Ends in a slash so the id can follow directly.
     */
    protected static final String SATISFACTIONS_URL = "satisfactions/";

    /**
     * Answers a satisfaction question with a rating; true when the server stored it.
     */
    public void createSatisfactionResponse(long satisfactionId, int rating, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Rating", rating);
        // satisfactionId goes into the path as its decimal digits, not encoded; 42 gives
        // "satisfactions/42/responses".
        execute(POST, createApiV2Url(SATISFACTIONS_URL + satisfactionId + "/responses"), body.toString(),
                createBooleanParser(), networkRequestCallBack);
    }
}
