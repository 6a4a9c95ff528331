/*
 * Registers this device's push registration id with the server under the current user's devices
 * path, reporting the outcome as a Boolean.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.JsonObject;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Push notifications: the devices of the user.
 */
public class NotificationService extends BaseService {

    public void registerDevice(String registrationId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("RegistrationId", registrationId);
        // The platform is fixed to "android", so the same body shape serves every call and only
        // the registration id varies.
        body.addProperty("Platform", "android");
        execute(POST, createApiV2Url(UserV2Service.ME_URL + "/devices"), body.toString(), createBooleanParser(),
                networkRequestCallBack);
    }
}
