package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Admin;

/**
 * Events ("applications") as the signed-in global user sees them, before an event user exists.
 */
public class AdminV2Service extends BaseService {

    protected static final String APPLICATIONS_URL = "applications";

    /**
     * The events the user may join.
     */
    public void listApplications(NetworkRequestCallBack<List<Admin>> networkRequestCallBack) {
        // Signed with the global user's token, because no event user exists at this point.
        execute(GET, createApiV2Url(APPLICATIONS_URL), null, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN,
                this.<List<Admin>>createParser(listOf(Admin.class)), networkRequestCallBack);
    }

    /**
     * The event with its full configuration, as a list of one.
     */
    public void getAppConfig(String eventId, NetworkRequestCallBack<List<Admin>> networkRequestCallBack) {
        // The id is encoded as one path segment, e.g. "applications/my%20event". The answer still
        // comes as a list.
        execute(GET, createApiV2Url(APPLICATIONS_URL + "/" + encode(eventId)), null, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN,
                this.<List<Admin>>createParser(listOf(Admin.class)), networkRequestCallBack);
    }
}
