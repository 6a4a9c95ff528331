package me.welretor.api.model.v2.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Badge;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.Image;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;

/**
 * The event user: joining the event, profile, settings, following, groups and messages.
 */
public class UserV2Service extends BaseService {

    /**
     * USERS_URL ends in a slash for an id to follow; ME_URL has none, so callers add "/settings"
     * and the like.
     */
    protected static final String USERS_URL = "users/";
    protected static final String ME_URL = "users/me";
    /**
     * Must match the property name Gson writes for User, or the removal in updateUser does
     * nothing.
     */
    private static final String ALLOW_MESSAGING = "AllowMessaging";

    /**
     * Makes (or finds) the global user's user in the event; the answer is a list of that one user,
     * with the password token that signs the user's requests from then on.
     */
    public void linkUser(String eventId, NetworkRequestCallBack<List<User>> networkRequestCallBack) {
        // Signed with the global user's password token, because the event user's own token only
        // comes back in this answer.
        execute(POST, createApiV2Url(AdminV2Service.APPLICATIONS_URL + "/" + encode(eventId) + "/users"), new JsonObject().toString(),
                SigningMethod.GLOBAL_USER_PASSWORD_TOKEN, this.<List<User>>createParser(listOf(User.class)), networkRequestCallBack);
    }

    public void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> networkRequestCallBack) {
        execute(GET, createApiV2Url(ME_URL + "/settings"), null, createParser(CurrentUserSettings.class), networkRequestCallBack);
    }

    public void updateCurrentUserSettings(CurrentUserSettings settings, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // Only a boolean comes back, not the stored settings.
        execute(PUT, createApiV2Url(ME_URL + "/settings"), toJson(settings), createBooleanParser(), networkRequestCallBack);
    }

    /**
     * Sends the profile; AllowMessaging goes along only when updateAllowMessaging is set, so a
     * profile edit does not change the messaging choice. The answer is the stored user.
     */
    public void updateUser(User user, boolean updateAllowMessaging, NetworkRequestCallBack<User> networkRequestCallBack) {
        // Serialized to a tree first so a property can be removed before sending.
        JsonObject body = toJsonTree(user).getAsJsonObject();
        if (!updateAllowMessaging) {
            body.remove(ALLOW_MESSAGING);
        }
        // user.getId() picks the user in the path, so it must be set.
        execute(PUT, createApiV2Url(USERS_URL + encode(user.getId())), body.toString(), createParser(User.class), networkRequestCallBack);
    }

    /**
     * The answer is the followed user.
     */
    public void followUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack) {
        execute(POST, createApiV2Url(ME_URL + "/following/" + encode(userId)), new JsonObject().toString(),
                createParser(User.class), networkRequestCallBack);
    }

    public void unFollowUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack) {
        execute(DELETE, createApiV2Url(ME_URL + "/following/" + encode(userId)), null,
                createParser(User.class), networkRequestCallBack);
    }

    /**
     * Replaces the user's interest groups; the answer is the user with them.
     */
    public void updateUserGroups(List<String> userGroups, NetworkRequestCallBack<User> networkRequestCallBack) {
        JsonArray body = new JsonArray();
        // An empty list sends "[]", which replaces the groups with none; a null list throws
        // NullPointerException here.
        for (String group : userGroups) {
            body.add(group);
        }
        execute(PUT, createApiV2Url(ME_URL + "/groups"), body.toString(), createParser(User.class), networkRequestCallBack);
    }

    public void mailUser(String userId, String message, NetworkRequestCallBack<UserMessage> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Message", message);
        execute(POST, createApiV2Url(USERS_URL + encode(userId) + "/messages"), body.toString(),
                createParser(UserMessage.class), networkRequestCallBack);
    }

    /**
     * Ends the session on the server and drops the device's push registration.
     */
    public void logout(String pushRegistrationId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("PushRegistrationId", pushRegistrationId);
        execute(POST, createApiV2Url(ME_URL + "/logout"), body.toString(), createBooleanParser(), networkRequestCallBack);
    }

    public void uploadProfileImage(byte[] imageBytes, NetworkRequestCallBack<Image> networkRequestCallBack) {
        // Built by hand because the body is raw JPEG bytes, not the JSON string that execute
        // takes.
        new ApiRequestBuilder<Image>()
                .setMethod(POST)
                .setUrl(createApiV2Url(ME_URL + "/image"))
                .setContentType(ApiRequestBuilder.CONTENT_TYPE_JPEG)
                .setBody(imageBytes)
                .setNetworkRequestCallBack(networkRequestCallBack)
                .setParser(createParser(Image.class))
                .build()
                .execute();
    }

    /**
     * Everything of one user the app keeps: profile, favorites, ratings, following, followers.
     */
    public void getUserDump(String userId, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        execute(GET, createApiV2Url(USERS_URL + encode(userId) + "/dump"), null, createParser(JsonObject.class), networkRequestCallBack);
    }

    /**
     * The attendees of the event.
     */
    public void getUsersInApplication(NetworkRequestCallBack<List<User>> networkRequestCallBack) {
        // No id in the path: the list covers the whole event.
        execute(GET, createApiV2Url("users"), null, this.<List<User>>createParser(listOf(User.class)), networkRequestCallBack);
    }

    /**
     * Mails the user's session notes to the user.
     */
    public void emailNotes(String userId, String noteContent, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("Notes", noteContent);
        execute(POST, createApiV2Url(USERS_URL + encode(userId) + "/notes/email"), body.toString(),
                createParser(JsonObject.class), networkRequestCallBack);
    }

    /**
     * Connects a sign-in partner account to the user with the partner's access token;
     * importProfile asks the server to take the partner's profile over. The answer is the user.
     */
    public void addOAuthToken(OAuthPartner partner, String accessToken, boolean importProfile,
                              NetworkRequestCallBack<User> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("AccessToken", accessToken);
        body.addProperty("ImportProfile", importProfile);
        // The path takes the partner's enum name in lower case, so renaming a constant changes the
        // URL.
        execute(POST, createApiV2Url(ME_URL + "/oauth/" + partner.name().toLowerCase()), body.toString(),
                createParser(User.class), networkRequestCallBack);
    }

    public void deleteOAuthToken(OAuthPartner partner, NetworkRequestCallBack<User> networkRequestCallBack) {
        // Same lower-cased path as addOAuthToken, so adding and removing hit the same resource.
        execute(DELETE, createApiV2Url(ME_URL + "/oauth/" + partner.name().toLowerCase()), null,
                createParser(User.class), networkRequestCallBack);
    }

    /**
     * All badges of the event, each telling whether the user has earned it.
     */
    public void getUserBadges(String userId, NetworkRequestCallBack<List<Badge>> networkRequestCallBack) {
        execute(GET, createApiV2Url(USERS_URL + encode(userId) + "/badges"), null,
                this.<List<Badge>>createParser(listOf(Badge.class)), networkRequestCallBack);
    }

    /**
     * Goes through BaseJsonParser's Gson, so field names and formats follow its settings.
     */
    private static JsonElement toJsonTree(Object object) {
        return BaseJsonParser.getGson().toJsonTree(object);
    }
}
