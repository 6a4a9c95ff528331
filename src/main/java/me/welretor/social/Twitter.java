/*
 * Handles Twitter sign-in by two routes and posts check-ins with the stored tokens. The SDK route
 * runs as follows: connectAccount clears any session and calls TwitterAuthClient.authorize,
 * onActivityResult passes the matching result back to the SDK, and the callback built in init
 * saves the token pair through StateManager and posts an EventBus event. The signpost route runs
 * getRequestToken, then retrieveAccessToken with a verifier or PIN (retrievePinCode can pull one
 * from page HTML), then getToken, getTokenSecret and getScreenName. Both constructors go through
 * init, so consumer, provider and callback are set before any other instance method runs.
 * postCheckin signs a status update with the saved token pair, sends it on a background task and
 * checks the response on the UI thread.
 */
package me.welretor.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.google.gson.Gson;
import com.mastertechsoftware.tasker.DefaultTask;
import com.mastertechsoftware.tasker.Tasker;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.events.Event;
import me.welretor.network.NetworkUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Twitter extends BaseSocialProvider {
    /**
     * Used only for the empty request body in postCheckin, since the status travels in the query
     * string.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    public static final String AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String MULTI_PART = "multipart/form-data";


    public static final String TWITTER_AUTHORIZED = "TwitterAuthorized";
    public static final String TWITTER_AUTH_FAILED = "TwitterAuthFailed";
    /**
     * Ends in "?" so postCheckin can append "status=..." directly.
     */
    public static final String TWITTER_POST_URL = "https://api.twitter.com/1.1/statuses/update.json?";

    /**
     * Reflects only the SDK session manager, not the token pair saved through StateManager.
     */
    public static boolean isConnected() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
    }

    /**
     * Two chained Tasker steps: the first builds and sends the request off the UI thread, and the
     * second receives its return value through getPreviousResult on the UI thread.
     */
    public static void postCheckin(final Activity activity, final String checkinNotes) {
        Tasker.create().addTask(new DefaultTask<Response>() {

            @Override
            public Response run() {
                NetworkUtils networkUtils = new NetworkUtils();

                OAuthSigning oAuthSigning = null;
                String twitterPostURL;
                Response response = null;

                try {
                    // The cast requires the application class to be WelreTorApplication; any other
                    // class throws ClassCastException.
                    final WelreTorApplication app = (WelreTorApplication) activity.getApplicationContext();
                    final String accessToken = StateManager.getTwitterAccessToken(app);
                    final String accessSecret = StateManager.getTwitterAccessSecret(app);

                    TwitterAuthConfig consumerKey = new TwitterAuthConfig(app.getTwitterConsumerKey(), app.getTwitterConsumerSecret());
                    TwitterAuthToken authToken = new TwitterAuthToken(accessToken, accessSecret);
                    oAuthSigning = new OAuthSigning(consumerKey, authToken);

                    twitterPostURL = TWITTER_POST_URL;
                    // URLEncoder form-encodes the notes, so "at the park" becomes "at+the+park";
                    // this must happen before signing because the header below is computed over
                    // this exact URL.
                    twitterPostURL += "status=" + URLEncoder.encode(checkinNotes, "utf-8");

                    // No separate form parameters are passed, because the status exists only in
                    // the URL's query.
                    String authHeader = oAuthSigning.getAuthorizationHeader("POST", twitterPostURL, null);

                    Request request = new Request.Builder()
                            .url(twitterPostURL)
                            .addHeader(AUTHORIZATION, authHeader)
                            .addHeader(CONTENT_TYPE, MULTI_PART)
                            .post(RequestBody.create(MEDIA_TYPE_JSON, ""))
                            .build();

                    // The response goes to networkUtils.close before it is returned, so the UI
                    // step reads only its status through isSuccessful.
                    response = networkUtils.execute(request);
                    networkUtils.close(response);
                } catch (UnsupportedEncodingException e) {
                    DDLog.e("Problems posting to Twitter", e);
                }
                // Null when encoding failed, since the assignment above was then skipped.
                return response;
            }
        }).addUITask(new DefaultTask() {

            @Override
            public Object run() {
                // A null response (encoding failure) is ignored silently, and a non-successful one
                // is only logged.
                Response response = (Response) getPreviousResult();
                if (response != null) {
                    if (!response.isSuccessful()) {
                        DDLog.e("Problems posting to Twitter. Relogging in " + response);
                    }
                }
                return null;
            }
        }).run();
    }

    /**
     * Gson fills these fields from the JSON keys of the same names, and other keys are ignored.
     */
    public static class PartnerUser {
        String name;
        String screen_name;
    }
    private static final String TAG = LogUtils.getTag(Twitter.class);
    /**
     * Volatile so that the double-checked locking in getTwitterAuthClient never hands out a partly
     * built client.
     */
    volatile TwitterAuthClient authClient;
    /**
     * Holds the last value getRequestToken obtained, which is the provider's authorization URL or
     * null.
     */
    private String id;
    private CommonsHttpOAuthConsumer consumer;
    private CommonsHttpOAuthProvider provider;
    /**
     * Null selects the out-of-band PIN flow, and a non-null value selects the redirect flow.
     */
    private String callbackUrl;
    private String authorizeUrl;
    Callback<TwitterSession> callback;



    public Twitter(Activity activity,
                   String consumerKey,
                   String consumerSecret,
                   String requestUrl,
                   String accessUrl,
                   String authorizeUrl,
                   String callbackUrl) {
       init(activity, consumerKey, consumerSecret, requestUrl, accessUrl, authorizeUrl, callbackUrl);
    }

    /**
     * Reads all six settings from the application, which must be a WelreTorApplication.
     */
    public Twitter(Activity activity) {
        WelreTorApplication app = (WelreTorApplication) activity.getApplicationContext();

        init(activity,
                app.getTwitterConsumerKey(),
                app.getTwitterConsumerSecret(),
                app.getTwitterRequestUrl(),
                app.getTwitterAccessUrl(),
                app.getTwitterAuthorizeUrl(),
                app.getTwitterCallbackUrl()
                );
    }

    public void connectAccount(Activity activity) {
        // Clearing cookies and the session first means authorize always starts without the
        // previous login.
        disconnnectAccount(activity);
        getTwitterAuthClient().authorize(activity, callback);
    }


    public void disconnnectAccount(Activity activity) {
        CookieManager.getInstance().removeSessionCookies(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        TwitterCore.getInstance().logOut();
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public boolean isInCallbackMode() {
        return callbackUrl != null;
    }

    public boolean isCallingCallbackUrl(String url) {
        return ( ( isInCallbackMode() &&
                   url.startsWith(callbackUrl) &&
                   url.toLowerCase(Locale.US).contains("oauth_token")) &&
                   url.toLowerCase(Locale.US).contains("oauth_verifier") );
    }



    /**
     * Waits on the AsyncTask with get(), so this returns only after the network call ends.
     * Exceptions inside the task are caught there and give null; if get itself throws, id keeps
     * its earlier value.
     */
    public String getRequestToken(Context context) {

        try {
            id = new TwitterRequestTokenTask().execute().get();
        } catch (InterruptedException e) {
            DDLog.e(TAG, e.getMessage(), e);
        } catch (ExecutionException e) {
            DDLog.e(TAG, e.getMessage(), e);
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Error retrieving token.", e);
        }

        return id;
    }

    public String getVerifierQueryParameter() {
        return "oauth_verifier";
    }

    /**
     * Relies on the request token that getRequestToken left in the same consumer and provider, so
     * it must follow that call. Failures are logged and not rethrown.
     */
    public void retrieveAccessToken(String pinCode) {

        try {
            provider.retrieveAccessToken(consumer, pinCode);
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the access token only after retrieveAccessToken has succeeded; before that, it
     * returns whatever token the consumer currently holds.
     */
    public String getToken() {
        return consumer.getToken();
    }

    public String getTokenSecret() {
        return consumer.getTokenSecret();
    }

    /**
     * consumer.sign adds the OAuth parameters to the URL's query, so the GET needs no extra
     * headers. Any exception, including an empty body that leaves partnerUser null, results in
     * null.
     */
    public String getScreenName() {
        String screen_name;
        String verifyUrl = "https://api.twitter.com/1.1/account/verify_credentials.json";

        try {
            verifyUrl = consumer.sign(verifyUrl);
            final HttpGet request = new HttpGet(verifyUrl);
            final HttpClient httpClient = new DefaultHttpClient();
            final HttpResponse response = httpClient.execute(request);
            final InputStream in = response.getEntity().getContent();

            Gson gson = new Gson();
            PartnerUser partnerUser = gson.fromJson(new InputStreamReader(in), PartnerUser.class);
            screen_name = partnerUser.screen_name;
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
            screen_name = null;
        }

        return screen_name;
    }

    public String retrievePinCode(String html) {
        // Finds the code element first, so stray digits elsewhere on the page are not taken.
        final Pattern pattern = Pattern.compile("<kbd aria-labelledby=\"code-desc\"><code>\\s*[0-9]+\\s*</code></kbd>");
        Matcher matcher = pattern.matcher(html);
        // If no match exists, the group() call below throws IllegalStateException, which reaches
        // the caller.
        matcher.find();
        String temp = matcher.group();

        final Pattern pincodePattern = Pattern.compile("[0-9]+");
        matcher = pincodePattern.matcher(temp);
        // Example: "<kbd aria-labelledby=\"code-desc\"><code> 1234567 </code></kbd>" gives
        // "1234567", because the surrounding spaces fall outside [0-9]+.
        matcher.find();
        return matcher.group();
    }

    /**
     * Should be called to handle the TwitterAuthClient callbacks.
     * <p/>
     * Make sure this is called in
     * {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}.
     * Results whose request code does not match
     * {@link com.twitter.sdk.android.core.identity.TwitterAuthClient#getRequestCode()} are ignored.
     *
     * @param requestCode request code included in the result of the
     *                    {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
     *                    method.
     * @param resultCode  result code included in the result of the
     *                    {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
     *                    method.
     * @param data        data included in the result of the
     *                    {@link android.app.Activity#onActivityResult(int, int, android.content.Intent)}
     *                    method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    public TwitterAuthClient getTwitterAuthClient() {
        // The outer check skips locking once the client exists, and the inner check stops two
        // threads that both saw null from each creating a client.
        if (authClient == null) {
            synchronized (TwitterLoginButton.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }

        return authClient;
    }

    /**
     * Non-static so that it reads the outer consumer, provider and callbackUrl.
     */
    class TwitterRequestTokenTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... urls) {
            String viewurl = null;
            try {
                if (isInCallbackMode()) {
                    viewurl = provider.retrieveRequestToken(consumer, callbackUrl);
                } else {
                    // "oob" is the OAuth 1.0a out-of-band value, which asks for a displayed PIN
                    // instead of a redirect.
                    viewurl = provider.retrieveRequestToken(consumer, "oob");
                }
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
            }
            return viewurl;
        }

        @Override
        protected void onPostExecute(String id) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }


    protected void init(final Activity activity,
                        String consumerKey,
                        String consumerSecret,
                        String requestUrl,
                        String accessUrl,
                        String authorizeUrl,
                        String callbackUrl) {
        this.authorizeUrl = authorizeUrl;
        // An empty string is treated like null, so the PIN flow is chosen.
        this.callbackUrl = callbackUrl == null || "".equals(callbackUrl) ? null : callbackUrl;
        consumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        provider = new CommonsHttpOAuthProvider(requestUrl, accessUrl, authorizeUrl);
        // Any IllegalStateException from TwitterCore.getInstance is logged, and construction
        // continues.
        checkTwitterCoreAndEnable();

        callback = new Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                // A null result is dropped without posting an event, so listeners get neither the
                // success nor the failure event.
                if (result == null) return;
                TwitterAuthToken authToken = result.data.getAuthToken();
                StateManager.saveTwitterAccessToken(activity, authToken.token);
                StateManager.saveTwitterAccessSecret(activity, authToken.secret);
                EventBus.getDefault().post(new Event(TWITTER_AUTHORIZED));
            }

            @Override
            public void failure(TwitterException exception) {
                // Only the token is cleared, and the stored secret is left as it was.
                StateManager.saveTwitterAccessToken(activity, null);
                EventBus.getDefault().post(new Event(TWITTER_AUTH_FAILED));
            }
        };
    }

    private void checkTwitterCoreAndEnable() {
        try {
            TwitterCore.getInstance();
        } catch (IllegalStateException ex) {
            DDLog.e(ex.getMessage());
        }
    }
}
