/*
 * Extends Volley's HurlStack so each request goes out over OkHttp on an OAuth-signed URL.
 * performRequest stores the request's ApiRequest and HTTP method name in fields, and the parent
 * then calls createConnection, which reads them. Both methods are synchronized on the stack, so
 * those fields belong to one request at a time. createConnection signs a separate connection to a
 * URL carrying extra query flags and the event id. It then copies the signature and OAuth
 * parameters into the query string of the connection it returns.
 */
package me.welretor.api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.util.DDLog;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

import org.apache.commons.lang3.repacked.StringUtils;
import org.apache.http.HttpResponse;

public class OAuthStack extends HurlStack {
    private OAuthConsumer mOAuthConsumer;
    private final OkUrlFactory mOkUrlFactory = new OkUrlFactory(new OkHttpClient());
    private final String mBundleId;
    private final String mBundleSecrete;
    private String requestString;
    private ApiRequest mApiRequest;

    public OAuthStack(String bundleId, String bundleSecrete) {
        mBundleId = bundleId;
        mBundleSecrete = bundleSecrete;
    }

    @Override
    synchronized public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // Only these four methods set requestString; any other method leaves the value from the
        // previous call in place.
        mApiRequest = ((NetworkRequester) request).getApiRequest();
        if (request.getMethod() == Request.Method.POST) {
            requestString = "POST";
        } else if (request.getMethod() == Request.Method.GET) {
            requestString = "GET";
        } else if (request.getMethod() == Request.Method.DELETE) {
            requestString = "DELETE";
        } else if (request.getMethod() == Request.Method.PUT) {
            requestString = "PUT";
        }
        return super.performRequest(request, additionalHeaders);
    }

    @Override
    synchronized protected HttpURLConnection createConnection(URL url) throws IOException {
        // A new consumer is built for each connection, using the request's own signing method with
        // the bundle id and secret.
        mOAuthConsumer = new OAuthConsumerFactory(mApiRequest.signingMethod, mBundleId, mBundleSecrete).create();
        // "?" starts the query string when the URL has none, otherwise "&" extends it.
        String baseUrl = url.toString() + (url.getQuery() == null ? "?" : "&") + "authbypasstoken=true" + "&isbundlecredentials=1";

        // The event id is appended only when it is non-blank, so it is part of the URL being
        // signed.
        String eventId = EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId();
        if (StringUtils.isNotBlank(eventId)) {
            baseUrl = baseUrl + "&applicationid=" + eventId;
        }

        HttpURLConnection urlConnection = null;
        try {

            // Starts the query of the final URL; the signature is appended first, then each OAuth
            // parameter with a leading &.
            final StringBuilder authHeader = new StringBuilder("?");

            // Modify the OAuth signature to put the OAuth signature also in the URL as a param
            mOAuthConsumer.setSigningStrategy(new AuthorizationHeaderSigningStrategy() {
                @Override
                public String writeSignature(String signature, HttpRequest request, HttpParameters requestParameters) {
                    try {
                        authHeader.append("oauth_signature=").append(URLEncoder.encode(signature, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }

                    // The parent still writes the Authorization header on the signing connection;
                    // only the copy kept in authHeader reaches the returned connection.
                    return super.writeSignature(signature, request, requestParameters);
                }
            });

            // This connection only serves as the object to sign; its URL, method and Accept header
            // feed the signature, but it is not the connection returned.
            HttpURLConnection signingConnection = (HttpURLConnection) new URL(baseUrl).openConnection();
            signingConnection.setRequestMethod(requestString);
            signingConnection.setRequestProperty("Accept", "application/json");
            signingConnection.setDoOutput(true);
            mOAuthConsumer.sign(signingConnection);

            // Holds the parameters gathered during signing, which are appended one by one as query
            // pairs.
            HttpParameters param = mOAuthConsumer.getRequestParameters();

            if (param != null) {
                for (String key : param.keySet()) {
                    authHeader.append("&");
                    authHeader.append(param.getAsQueryString(key));
                }
            }

            // Everything after the first ? in the original URL is dropped, so the query reaching
            // the server is built only from authHeader: a/b?x=1 becomes a/b? followed by the
            // signature and the signed parameters.
            String signedUrl = url.toString().split("\\?")[0]  + authHeader.toString();
            // The returned connection opens through OkHttp instead of the parent's default, with
            // 15-second read and connect timeouts.
            urlConnection = mOkUrlFactory.open(new URL(signedUrl));
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestMethod(requestString);
            urlConnection.setReadTimeout(15000);
            urlConnection.setConnectTimeout(15000);

            DDLog.d("DD", " signed url " + urlConnection.getURL().toString());

        } catch (OAuthExpectationFailedException | OAuthCommunicationException | OAuthMessageSignerException e) {
            e.printStackTrace();
        }
        return urlConnection;
    }
}
