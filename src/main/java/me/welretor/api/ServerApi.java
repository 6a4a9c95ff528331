/*
 * A static entry point whose state each initialize replaces. Until initialize first runs, provider
 * is null, and the methods that use it throw a NullPointerException. Most methods pass their
 * arguments to one service of the provider and return at once; the answer arrives later on the
 * given callback. Caching calls wrap the answer in an OperationsCallable, which parses it later on
 * the CacheManager's thread and applies the resulting operations in one batch. Identity calls skip
 * the services and build Volley StringRequests against ServiceInfo's identity URL, with the
 * callback serving as both listener and error listener.
 */
package me.welretor.api;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.ResultReceiver;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.json.JsonServiceProvider;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.IdentityTokenRefresher;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.model.Admin;
import me.welretor.model.Badge;
import me.welretor.model.AppInfo;
import me.welretor.model.CheckinComment;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.GlobalUser;
import me.welretor.model.Image;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ItemMessage;
import me.welretor.model.ItemRating;
import me.welretor.model.Lead;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.OAuthPartner;
import me.welretor.model.Poll;
import me.welretor.model.SinglePollResponse;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The app's single entry to the server. It keeps the ServiceProvider with the services and the
 * request signer, sends each call through its service and, for the calls given a ResultReceiver,
 * has the CacheManager store the answer before the receiver is told (CResultReceiver codes). Calls
 * to the identity service (sign-in tokens, magic links, sign-out) go through a Volley queue of
 * their own.
 */
public class ServerApi {

    /**
     * Log tag used when a StatusListener cannot read an identity service answer.
     */
    private static final String TAG = LogUtils.getTag(ServerApi.class);

    /**
     * Paths on the identity service. sendIdentityRequest appends them directly to
     * ServiceInfo.getIdentityUrl(), which is why each carries its own leading slash.
     */
    public static final String MAGIC_LINK_PATH = "/api/magiclink";
    public static final String PASSWORD_RESET_PATH = "/api/passwordreset";
    public static final String REVOCATION_PATH = "/connect/revocation";
    public static final String CURRENT_GLOBAL_USER_PATH = "/api/me";
    /**
     * The token and revocation endpoints take URL-encoded forms. The magic link and password reset
     * endpoints take JSON bodies.
     */
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";

    /**
     * All four fields are static and shared by the whole process. initialize swaps provider and
     * requestExecutor, while identityRequestQueue is kept once it has been created.
     */
    private static ServiceProvider provider;
    private static RequestExecutor requestExecutor;
    private static CacheManager cacheManager;
    private static RequestQueue identityRequestQueue;

    /**
     * Runs again on every event change, so the services always work with the settings read last.
     */
    public static void initialize(Properties props, CacheManager cacheManager) {
        // Caching callbacks read this static field only when their answer arrives. An answer to a
        // call made before re-initialization is therefore stored through the new CacheManager.
        ServerApi.cacheManager = cacheManager;
        requestExecutor = new RequestExecutor();
        // Properties.getProperty returns null for a missing key, and that null is passed on as the
        // bundle id or secret.
        requestExecutor.setBundleCredentials(props.getProperty(ServiceFactory.BUNDLE_ID), props.getProperty(ServiceFactory.BUNDLE_SECRET));
        // ServiceFactory turns the same properties into the ServiceInfo, which also supplies the
        // identity URL and client id used by the identity calls below.
        provider = new JsonServiceProvider(requestExecutor, new ServiceFactory(props).getServiceInfo());
    }

    /**
     * Null until initialize has run.
     */
    public static ServiceProvider getProvider() {
        return provider;
    }

    public static void setUserCredentials(String userId, String passwordToken) {
        // Credentials are held by the current provider. A later initialize builds a new provider
        // object, and the credentials set here belong to the old one.
        provider.setCredentials(userId, passwordToken);
    }

    public static void resetUserCredentials() {
        provider.clearCredentials();
    }

    // ----- URLs -----

    public static String signWithOauth(String url) {
        // The four URL helpers return strings built by the current provider and take no callback.
        return provider.signWithOauth(url);
    }

    public static String appendAppId(String url) {
        return provider.appendAppId(url);
    }

    public static String createJavaScriptUrl(String apiFragment) {
        return provider.createJavaScriptUrl(apiFragment);
    }

    public static String createSignedJavaScriptSDKUrl(String apiFragment) {
        return provider.createSignedJavaScriptSDKUrl(apiFragment);
    }

    // ----- app and events -----

    /**
     * Stores the bundle's settings for assets proxying and session timeout; the receiver hears
     * finished when they are stored, error when the call failed.
     */
    public static void getAppInfoV2(String bundleId, final ResultReceiver receiver) {
        provider.getAppInfoV2Service().getAppInfo(bundleId, new NetworkRequestCallBack<AppInfo>() {
            @Override
            protected void handleResponse(ApiResponse<AppInfo> response) {
                // A null value leaves the stored settings unchanged, yet the receiver still hears
                // finished. The caller cannot tell this apart from a full update.
                AppInfo appInfo = response.getValue();
                if (appInfo != null) {
                    // The application instance stands in for a context, because none is passed in
                    // and the screen that asked may already be gone.
                    Context context = WelreTorApplication.getInstance();
                    StateManager.setAreAssetsProxied(context, appInfo.areAssetsProxied());
                    StateManager.setHasSessionTimeout(context, appInfo.hasSessionTimeout());
                    StateManager.setSessionTimeoutExpirationLimit(context, appInfo.getSessionTimeoutInSeconds());
                }
                // Unlike the caching calls, this path always dereferences receiver, so a null
                // receiver is not accepted here.
                receiver.send(CResultReceiver.STATUS_FINISHED, null);
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                // super runs the base callback's error handling before the receiver is told about
                // the error.
                super.handleServerError(exception);
                receiver.send(CResultReceiver.STATUS_ERROR, null);
            }
        });
    }

    public static void listApplicationsV2(NetworkRequestCallBack<List<Admin>> networkRequestCallBack) {
        // Both admin calls answer with a list of Admin records, the same type EventConfigManager
        // keeps for the selected event. getAppConfig narrows the answer to one event id.
        provider.getAdminV2Service().listApplications(networkRequestCallBack);
    }

    public static void getAppConfigV2(String eventId, NetworkRequestCallBack<List<Admin>> networkRequestCallBack) {
        provider.getAdminV2Service().getAppConfig(eventId, networkRequestCallBack);
    }

    /**
     * Stores all data of the event. PushNotificationHelper passes no receiver.
     */
    public static void getDataDump(ResultReceiver receiver) {
        // The receiver goes to EventDataNetworkRequestCallBack's constructor and may be null.
        provider.getItemsV2Service().getDataDump(new EventDataNetworkRequestCallBack<JsonObject>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<JsonObject> response) {
                // The timer is marked as soon as the answer reaches cacheResult, before the queued
                // parse has run.
                ApiTimer.markCalled(WelreTorApplication.getInstance(), ApiTimer.TimedApi.DATA_DUMP);
                // The callback hands itself to the CacheManager along with the task, so the
                // CacheManager holds the callback whose receiver is told once the task ends.
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        // response is captured as final because the parse runs later, inside call
                        // on the CacheManager's thread, not in this network callback.
                        return new RemoteContentHandler().parseDataDump(response.getValue());
                    }
                }, this);
            }
        });
    }

    public static void getExhibitorDataDump() {
        // The receiver is null because nobody waits on this refresh; the answer is only stored.
        provider.getBoothV2Service().getExhibitorDataDump(new EventDataNetworkRequestCallBack<JsonObject>(null) {
            @Override
            protected void cacheResult(final ApiResponse<JsonObject> response) {
                // Marked under its own TimedApi key, separate from the event data dump, so the two
                // are timed independently.
                ApiTimer.markCalled(WelreTorApplication.getInstance(), ApiTimer.TimedApi.EXHIBITOR_DATA_DUMP);
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        return new RemoteContentHandler().parseExhibitorDataDump(response.getValue());
                    }
                }, this);
            }
        });
    }

    // ----- users -----

    public static void linkUser(String eventId, NetworkRequestCallBack<List<User>> networkRequestCallBack) {
        // linkUser, like most user calls here, only forwards to the service. The callback alone
        // sees the answer and nothing is cached.
        provider.getUserV2Service().linkUser(eventId, networkRequestCallBack);
    }

    public static void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> networkRequestCallBack) {
        provider.getUserV2Service().getCurrentUserSettings(networkRequestCallBack);
    }

    public static void updateCurrentUserSettings(CurrentUserSettings settings, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        provider.getUserV2Service().updateCurrentUserSettings(settings, networkRequestCallBack);
    }

    /**
     * Sends the profile without the messaging choice.
     */
    public static void updateUser(User user, NetworkRequestCallBack<User> networkRequestCallBack) {
        updateUser(user, false, networkRequestCallBack);
    }

    public static void updateUser(User user, boolean updateAllowMessaging, NetworkRequestCallBack<User> networkRequestCallBack) {
        // updateAllowMessaging decides whether the profile's messaging choice is sent along with
        // the rest of the user.
        provider.getUserV2Service().updateUser(user, updateAllowMessaging, networkRequestCallBack);
    }

    public static void followUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack) {
        provider.getUserV2Service().followUser(userId, networkRequestCallBack);
    }

    public static void unFollowUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack) {
        provider.getUserV2Service().unFollowUser(userId, networkRequestCallBack);
    }

    public static void createUserGroup(List<String> userGroups, NetworkRequestCallBack<User> networkRequestCallBack) {
        // The public name and the service method differ: the list of groups goes to
        // updateUserGroups.
        provider.getUserV2Service().updateUserGroups(userGroups, networkRequestCallBack);
    }

    public static void mailUser(String userId, String message, NetworkRequestCallBack<UserMessage> networkRequestCallBack) {
        provider.getUserV2Service().mailUser(userId, message, networkRequestCallBack);
    }

    public static void emailNotes(String userId, String noteContent, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        provider.getUserV2Service().emailNotes(userId, noteContent, networkRequestCallBack);
    }

    public static void logout(String pushRegistrationId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        provider.getUserV2Service().logout(pushRegistrationId, networkRequestCallBack);
    }

    public static void uploadProfileImage(byte[] imageBytes, NetworkRequestCallBack<Image> networkRequestCallBack) {
        // The image travels as raw bytes; nothing here scales or re-encodes it.
        provider.getUserV2Service().uploadProfileImage(imageBytes, networkRequestCallBack);
    }

    public static void addOAuthToken(OAuthPartner partner, String accessToken, boolean importProfile,
                                     NetworkRequestCallBack<User> networkRequestCallBack) {
        provider.getUserV2Service().addOAuthToken(partner, accessToken, importProfile, networkRequestCallBack);
    }

    public static void deleteOAuthToken(OAuthPartner partner, NetworkRequestCallBack<User> networkRequestCallBack) {
        provider.getUserV2Service().deleteOAuthToken(partner, networkRequestCallBack);
    }

    public static void getUserBadges(String userId, NetworkRequestCallBack<List<Badge>> networkRequestCallBack) {
        provider.getUserV2Service().getUserBadges(userId, networkRequestCallBack);
    }

    public static void getFollowRecommendationList(String userId, NetworkRequestCallBack<List<Recommendation>> networkRequestCallBack) {
        // Uses the recommendation service rather than the user service, even though it takes a
        // user id.
        provider.getRecommendationService().getFollowRecommendations(userId, networkRequestCallBack);
    }

    public static void pushRegistration(String registrationId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        provider.getNotificationService().registerDevice(registrationId, networkRequestCallBack);
    }

    /**
     * Stores the user's own data (favorites, ratings, following, ...).
     */
    public static void getUserDump(String userId, ResultReceiver receiver) {
        provider.getUserV2Service().getUserDump(userId, new EventDataNetworkRequestCallBack<JsonObject>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<JsonObject> response) {
                // Follows the same steps as the data dump: mark the timer, queue the parse, then
                // tell the receiver after storing.
                ApiTimer.markCalled(WelreTorApplication.getInstance(), ApiTimer.TimedApi.USER_DUMP);
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        return new RemoteContentHandler().parseUserDump(response.getValue());
                    }
                }, this);
            }
        });
    }

    /**
     * Stores the attendees of the event.
     */
    public static void getUsersInApplication() {
        provider.getUserV2Service().getUsersInApplication(new EventDataNetworkRequestCallBack<List<User>>(null) {
            @Override
            protected void cacheResult(final ApiResponse<List<User>> response) {
                // The answer is already a list of User objects rather than raw JSON, and
                // parseUsers turns it into operations.
                ApiTimer.markCalled(WelreTorApplication.getInstance(), ApiTimer.TimedApi.USER_LIST);
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        return new RemoteContentHandler().parseUsers(response.getValue());
                    }
                }, this);
            }
        });
    }

    // ----- items -----

    public static void createFavorite(String userId, String itemId, NetworkRequestCallBack<ItemFavorite> networkRequestCallBack) {
        provider.getItemsV2Service().createFavorite(userId, itemId, networkRequestCallBack);
    }

    public static void deleteFavorite(String userId, String itemId, NetworkRequestCallBack<ItemFavorite> networkRequestCallBack) {
        provider.getItemsV2Service().deleteFavorite(userId, itemId, networkRequestCallBack);
    }

    public static void createItemRating(String itemId, int rating, String comments, String activityId,
                                        NetworkRequestCallBack<ItemRating> networkRequestCallBack) {
        provider.getItemsV2Service().createItemRating(itemId, rating, comments, activityId, networkRequestCallBack);
    }

    public static void sendMessage(String itemId, String message, NetworkRequestCallBack<ItemMessage> networkRequestCallBack) {
        provider.getItemsV2Service().sendMessage(itemId, message, networkRequestCallBack);
    }

    /**
     * Fire and forget: a failure is only logged.
     */
    public static void createSoftShowup(String itemId) {
        provider.getItemsV2Service().createSoftShowup(itemId, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> response) {
            }
        });
    }

    /**
     * Sends a scan made on this device to the event it was made in, which may no longer be the
     * current one when the job runs late.
     */
    public static void createAttendeeScan(String sessionId, String identifier, String scannedData, String eventId,
                                          String syncId, long createdAt, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // createdAt is in epoch milliseconds and is wrapped in a Date. The server therefore gets
        // the time of the scan rather than the time of sending, so a scan sent an hour after it
        // was made still reports its own time.
        provider.getItemsV2Service().createAttendeeScan(sessionId, identifier, scannedData, eventId, syncId, new Date(createdAt),
                networkRequestCallBack);
    }

    /**
     * Stores the session's attendee scans made on any device.
     */
    public static void getSessionAttendance(final String sessionId) {
        // sessionId is final so the queued parse can tag each scan with it. Unlike the dumps, this
        // call marks no ApiTimer.
        provider.getItemsV2Service().getSessionAttendance(sessionId, new EventDataNetworkRequestCallBack<List<JsonObject>>(null) {
            @Override
            protected void cacheResult(final ApiResponse<List<JsonObject>> response) {
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        return new RemoteContentHandler().parseAttendeeScans(sessionId, response.getValue());
                    }
                }, this);
            }
        });
    }

    public static void createSatisfactionResponse(long satisfactionId, int rating, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // satisfactionId is a long, unlike the string ids used elsewhere in this class.
        provider.getSurveyService().createSatisfactionResponse(satisfactionId, rating, networkRequestCallBack);
    }

    // ----- activity feed -----

    /**
     * Stores one post, e.g. opened from a notification.
     */
    public static void getActivityFeedItem(String activityId, ResultReceiver receiver) {
        // This call marks no ApiTimer. The receiver is told after the single post is stored.
        provider.getActivityFeedV2Service().getActivityFeedItem(activityId, new EventDataNetworkRequestCallBack<ActivityFeedItem>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<ActivityFeedItem> response) {
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        // The single post is wrapped in a list so the list parser can be reused. A
                        // null value gives an empty list and so an empty batch.
                        List<ActivityFeedItem> items = new ArrayList<>();
                        if (response.getValue() != null) {
                            items.add(response.getValue());
                        }
                        return new RemoteContentHandler().parseActivityFeedItems(items);
                    }
                }, this);
            }
        });
    }

    public static void createCheckin(String itemId, String notes, List<String> metadataTags,
                                     NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        // metadataTags is passed on as given; this class does not check it.
        provider.getActivityFeedV2Service().createCheckin(itemId, notes, metadataTags, networkRequestCallBack);
    }

    public static void deleteCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        provider.getActivityFeedV2Service().deleteCheckin(activityId, networkRequestCallBack);
    }

    public static void flagCheckin(String activityId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        provider.getActivityFeedV2Service().flagCheckin(activityId, networkRequestCallBack);
    }

    /**
     * Mutes the user in the activity feed.
     */
    public static void blockUser(String userId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // Only the public name says block; the service call made is a mute.
        provider.getActivityFeedV2Service().muteUser(userId, networkRequestCallBack);
    }

    public static void uploadImage(String activityId, byte[] imageBytes, NetworkRequestCallBack<Image> networkRequestCallBack) {
        provider.getActivityFeedV2Service().uploadImage(activityId, imageBytes, networkRequestCallBack);
    }

    public static void createCheckinComment(String activityId, CheckinComment checkinComment, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        provider.getActivityFeedV2Service().createCheckinComment(activityId, checkinComment, networkRequestCallBack);
    }

    public static void deleteCheckinComment(String activityId, String commentId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        provider.getActivityFeedV2Service().deleteCheckinComment(activityId, commentId, networkRequestCallBack);
    }

    public static void likeCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        provider.getActivityFeedV2Service().likeCheckin(activityId, networkRequestCallBack);
    }

    public static void unlikeCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
        provider.getActivityFeedV2Service().unlikeCheckin(activityId, networkRequestCallBack);
    }

    // ----- polls -----

    public static void getGlobalPolls(ResultReceiver receiver) {
        provider.getPollService().getGlobalPolls(new EventDataNetworkRequestCallBack<List<Poll>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<Poll>> response) {
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        // All global polls go through parsePolls and are applied in one batch.
                        return new RemoteContentHandler().parsePolls(response.getValue());
                    }
                }, this);
            }
        });
    }

    public static void getPollById(String pollId, ResultReceiver receiver) {
        provider.getPollService().getPoll(pollId, new EventDataNetworkRequestCallBack<Poll>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<Poll> response) {
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        // As with a single post, the one poll is put into a list, which is empty
                        // when the value is null.
                        List<Poll> polls = new ArrayList<>();
                        if (response.getValue() != null) {
                            polls.add(response.getValue());
                        }
                        return new RemoteContentHandler().parsePolls(polls);
                    }
                }, this);
            }
        });
    }

    public static void answerPoll(String optionId, String pollId, NetworkRequestCallBack<SinglePollResponse> networkRequestCallBack) {
        // The public order is option then poll, while the service order is poll then option.
        provider.getPollService().answerPoll(pollId, optionId, networkRequestCallBack);
    }

    // ----- exhibitors, leads, meetings, offers -----

    public static void getLeads(ResultReceiver receiver) {
        provider.getLeadBaseService().getLeads(new EventDataNetworkRequestCallBack<List<Lead>>(receiver) {
            @Override
            protected void cacheResult(final ApiResponse<List<Lead>> response) {
                cacheManager.addTask(new OperationsCallable() {
                    @Override
                    protected List<ContentProviderOperation> createOperations() throws Exception {
                        // Leads are stored like the other lists. createLead and the information
                        // requests below only forward and cache nothing.
                        return new RemoteContentHandler().parseLeads(response.getValue());
                    }
                }, this);
            }
        });
    }

    public static void createLead(Lead lead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        provider.getLeadBaseService().createLead(lead, networkRequestCallBack);
    }

    public static void sendInformationRequest(String itemId, String productName, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        provider.getLeadBaseService().sendInformationRequest(itemId, productName, networkRequestCallBack);
    }

    public static void cancelInformationRequest(String itemId, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
        provider.getLeadBaseService().cancelInformationRequest(itemId, networkRequestCallBack);
    }

    public static void getMeetingAvailability(String userId, int minutes, NetworkRequestCallBack<MeetingRequestResponse> networkRequestCallBack) {
        // The service takes the meeting length as a string, so 30 becomes "30".
        provider.getRequestMeetingService().getMeetingAvailability(userId, String.valueOf(minutes), networkRequestCallBack);
    }

    public static void createMeeting(Meeting meeting, NetworkRequestCallBack<CreateMeetingResponse> networkRequestCallBack) {
        provider.getRequestMeetingService().createMeeting(meeting, networkRequestCallBack);
    }

    public static void acceptOrDeclineMeeting(String meetingId, boolean isAccept, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // One service call handles both answers: isAccept true accepts the meeting and false
        // declines it.
        provider.getRequestMeetingService().acceptOrDeclineMeetingRequest(meetingId, isAccept, networkRequestCallBack);
    }

    public static void cancelMeeting(String meetingId, String reason, boolean isEventOrganizer, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        // isEventOrganizer goes to the service alongside the reason for cancelling.
        provider.getRequestMeetingService().cancelMeetingRequest(meetingId, reason, isEventOrganizer, networkRequestCallBack);
    }

    public static void redeemTargetedOffer(String offerId, String exhibitorId, String collateralId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        provider.getTargetedOfferService().redeemTargetedOffer(offerId, exhibitorId, collateralId, networkRequestCallBack);
    }

    public static void emailCollateral(String exhibitorId, String collateralId, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        provider.getCollateralService().emailCollateral(exhibitorId, collateralId, networkRequestCallBack);
    }

    public static void sendMetrics(String metrics, NetworkRequestCallBack<JsonObject> networkRequestCallBack) {
        // metrics arrives already serialized as a string and is sent unchanged.
        provider.getUtilitiesService().sendMetrics(metrics, networkRequestCallBack);
    }

    // ----- identity service -----

    /**
     * Asks the identity service to mail the user a sign-in link; the callback gets the answer's
     * status ("OK" when the mail went out).
     */
    public static void requestMagicLinkEmail(String emailAddress, String identifier, String platform,
                                             final IdentityRequestCallback<String> callback) {
        // The body is a JSON object with UpperCamelCase keys Email, Identifier and Platform,
        // serialized with toString.
        JsonObject body = new JsonObject();
        body.addProperty("Email", emailAddress);
        body.addProperty("Identifier", identifier);
        body.addProperty("Platform", platform);
        // No access token is passed, so the request carries no Authorization header.
        sendIdentityRequest(Request.Method.POST, MAGIC_LINK_PATH, JSON_CONTENT_TYPE, body.toString(), null,
                new StatusListener(callback), callback);
    }

    /**
     * Asks the identity service to mail the user a link to choose a new password; the callback
     * gets the answer's status.
     */
    public static void requestPasswordResetEmail(String emailAddress, final IdentityRequestCallback<String> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("Email", emailAddress);
        // Only the email address goes into the body.
        sendIdentityRequest(Request.Method.POST, PASSWORD_RESET_PATH, JSON_CONTENT_TYPE, body.toString(), null,
                new StatusListener(callback), callback);
    }

    /**
     * Revokes the stored refresh token at the identity service; the callback gets the answer body.
     * The stored tokens are the caller's to delete.
     */
    public static void logoutIS(final IdentityRequestCallback<String> callback) {
        // The refresh token comes from the credential stored in shared preferences, not from an
        // argument.
        IdentityCredential credential = new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).get();
        Map<String, String> form = new HashMap<>();
        // client_id is the identity identifier from the current ServiceInfo.
        form.put("client_id", getServiceInfo().getIdentityIdentifier());
        form.put("token", credential.getRefreshToken());
        // The callback gets both the raw answer body and any Volley error, because
        // IdentityRequestCallback serves as both listener and error listener.
        sendIdentityRequest(Request.Method.POST, REVOCATION_PATH, FORM_CONTENT_TYPE, toForm(form), null, callback, callback);
    }

    /**
     * Asks the token endpoint for a credential with the given grant ("password",
     * "authorization_code", "magic_link"); the app's client id is added.
     */
    public static void requestIdentityToken(Map<String, String> grant, final IdentityRequestCallback<IdentityCredential> callback) {
        // The grant is copied so that adding client_id leaves the caller's map unchanged.
        Map<String, String> form = new HashMap<>(grant);
        form.put("client_id", getServiceInfo().getIdentityIdentifier());
        sendIdentityRequest(Request.Method.POST, IdentityTokenRefresher.TOKEN_PATH, FORM_CONTENT_TYPE, toForm(form), null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer body is parsed as a JSON object here and turned into a
                        // credential by IdentityCredential.fromTokenResponse.
                        callback.onResponse(IdentityCredential.fromTokenResponse(new JsonParser().parse(response).getAsJsonObject()));
                    }
                }, callback);
    }

    /**
     * The global user the access token belongs to.
     */
    public static void getGlobalUser(String accessToken, final IdentityRequestCallback<GlobalUser> callback) {
        // Sent as a GET with no content type and no body. The access token goes into a Bearer
        // Authorization header.
        sendIdentityRequest(Request.Method.GET, CURRENT_GLOBAL_USER_PATH, null, null, accessToken,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The answer is read with BaseJsonParser's shared Gson, so the same Gson
                        // settings apply as in the rest of the parsing.
                        callback.onResponse(BaseJsonParser.getGson().fromJson(response, GlobalUser.class));
                    }
                }, callback);
    }

    private static ServiceInfo getServiceInfo() {
        // Read from the current provider each time, so the identity URL and client id follow the
        // last initialize.
        return provider.getServiceInfo();
    }

    /**
     * synchronized so that two first calls on different threads still create only one queue.
     * Volley.newRequestQueue also starts the queue.
     */
    private static synchronized RequestQueue getIdentityRequestQueue() {
        if (identityRequestQueue == null) {
            identityRequestQueue = Volley.newRequestQueue(WelreTorApplication.getInstance());
        }
        return identityRequestQueue;
    }

    private static void sendIdentityRequest(int method, String path, final String contentType, final String body,
                                            final String accessToken, Response.Listener<String> listener,
                                            Response.ErrorListener errorListener) {
        // The full URL is the identity URL followed by the path; for example, identity URL X and
        // MAGIC_LINK_PATH give X/api/magiclink.
        StringRequest request = new StringRequest(method, getServiceInfo().getIdentityUrl() + path, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                // A null content type, as for the GET, keeps Volley's default.
                return contentType != null ? contentType : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Bodies are sent as UTF-8 bytes, matching the charset named in both content
                // types. A null body means the request has none.
                return body != null ? body.getBytes(Charset.forName("UTF-8")) : null;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map is built for each request. The Authorization header is added only
                // when an access token was given.
                Map<String, String> headers = new HashMap<>();
                if (accessToken != null) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
                return headers;
            }
        };
        // Volley neither stores these answers in its cache nor serves them from it, so each call
        // reaches the identity service.
        request.setShouldCache(false);
        getIdentityRequestQueue().add(request);
    }

    private static String toForm(Map<String, String> fields) {
        // Builds an x-www-form-urlencoded body. For example, client_id=abc and token=a b give
        // client_id=abc&token=a+b, with fields in the map's iteration order.
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                // A null value drops the field entirely instead of sending it empty, so a stored
                // credential without a refresh token leaves only client_id.
                if (field.getValue() == null) {
                    continue;
                }
                // The separator is written only between fields that are written, so a skipped
                // field leaves no stray '&'.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }

    /**
     * Hands the "Status" of an identity service answer ({"Status": "OK"}) to the callback; null
     * when the answer has none.
     */
    private static class StatusListener implements Response.Listener<String> {
        private final IdentityRequestCallback<String> callback;

        StatusListener(IdentityRequestCallback<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(String response) {
            String status = null;
            try {
                // Each of these throws a RuntimeException that is caught below: non-JSON text, a
                // non-object, a missing Status (get returns null), or a Status that is not a
                // primitive. For example, {} leaves status null.
                status = new JsonParser().parse(response).getAsJsonObject().get("Status").getAsString();
            } catch (RuntimeException e) {
                DDLog.e(TAG, "Unreadable identity service answer", e);
            }
            // The callback is always told, with null when the answer could not be read.
            callback.onResponse(status);
        }
    }

    /**
     * Applies the content provider operations made from an answer in one batch, on the
     * CacheManager's thread.
     */
    private abstract static class OperationsCallable implements Callable<Boolean> {

        /**
         * Called from inside call, so the parse runs on the CacheManager's thread rather than in
         * the network callback.
         */
        protected abstract List<ContentProviderOperation> createOperations() throws Exception;

        @Override
        public Boolean call() throws Exception {
            // The application instance is used because the task holds no screen context.
            Context context = WelreTorApplication.getInstance();
            // The operations are copied into a new ArrayList because ContentResolver.applyBatch
            // takes an ArrayList. The authority comes from the provider_authority string resource.
            context.getContentResolver().applyBatch(context.getString(R.string.provider_authority),
                    new ArrayList<>(createOperations()));
            // True is returned only after the batch has been applied. Any failure leaves call as
            // an exception, which reaches the CacheManager.
            return true;
        }
    }
}
