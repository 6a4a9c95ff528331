package me.welretor.util.offline;

import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Lead;

/**
 * Posts one locally captured lead to the server and reports the outcome to a TaskCallback, with
 * the lead as the original: the server's list of stored leads on success, the ResponseException
 * (error code 1000 when there is no network) on failure.
 */
public class LeadTask {

    private final Lead mLead;

    public LeadTask(Lead lead) {
        mLead = lead;
    }

    public void execute(final TaskCallback callback) {
        ServerApi.createLead(mLead, new NetworkRequestCallBack<List<Lead>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Lead>> response) {
                // The server's stored leads come with the lead that was posted, so the callback
                // can match the local row.
                callback.onSuccess(response.getValue(), mLead);
            }

            @Override
            protected void handleServerError(ResponseException e) {
                // The base callback's own error handling runs before the task callback hears of
                // the failure.
                super.handleServerError(e);
                callback.onTaskFailed(e, mLead);
            }
        });
    }
}
