package me.welretor.api.impl.base;

import com.google.gson.JsonObject;

import java.util.List;

import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Lead;

/**
 * Leads on the exhibitor API: the ones exhibitor staff scanned, and the information requests
 * attendees send to exhibitors. Every answer is the list of the caller's leads after the call.
 */
public class LeadBaseService extends BaseService {

    protected static final String LEADS_URL = "leads";
    /**
     * Starts with a slash, unlike LEADS_URL, because it is appended after "items/<id>".
     */
    protected static final String INFORMATION_REQUEST_URL = "/informationrequests";

    public void getLeads(NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        execute(GET, createExhibitorApiUrl(LEADS_URL), null, this.<List<Lead>>createParser(listOf(Lead.class)),
                networkRequestCallBack);
    }

    /**
     * Stores a lead scanned by exhibitor staff.
     */
    public void createLead(Lead lead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        // The lead is written by the shared Gson, so its fields go out as upper camel case keys.
        execute(POST, createExhibitorApiUrl(LEADS_URL), toJson(lead), this.<List<Lead>>createParser(listOf(Lead.class)),
                networkRequestCallBack);
    }

    /**
     * Asks the exhibitor of the item for information, about a product when its name is given.
     */
    public void sendInformationRequest(String itemId, String productName, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("ProductName", productName);
        // Example: item "a b" posts to "<exhibitor_url>/items/a%20b/informationrequests".
        execute(POST, createExhibitorApiUrl("items/" + encode(itemId) + INFORMATION_REQUEST_URL), body.toString(),
                this.<List<Lead>>createParser(listOf(Lead.class)), networkRequestCallBack);
    }

    public void cancelInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        // Same URL as sendInformationRequest, but a DELETE with no body.
        execute(DELETE, createExhibitorApiUrl("items/" + encode(itemId) + INFORMATION_REQUEST_URL), null,
                this.<List<Lead>>createParser(listOf(Lead.class)), networkRequestCallBack);
    }
}
