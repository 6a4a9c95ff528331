/*
 * Wraps an ApiRequest as a Volley request that yields an ApiResponse. Method, URL, headers, body
 * and content type all come from the ApiRequest, with an injected API version header added first.
 * The ApiRequest's parser turns the response body into the result, which is delivered to its
 * callback. Error bodies are parsed the same way to build a ResponseException. A backoff header on
 * a parsed success registers the endpoint with the do-not-call manager. Volley caching is switched
 * off for every instance.
 */
package me.welretor.api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

public class NetworkRequester extends Request<ApiResponse> {
    private ApiRequest mApiRequest;

    @Inject
    @Named("apiVersion")
    String apiVersion;

    public static final String X_DDAPI_BACKOFF = "X-DDAPI-Backoff";

    public static final String X_DDAPI_VERSION = "x-ddapi-version";

    public NetworkRequester(ApiRequest apiRequest) {
        // The callback is also passed as Volley's error listener, so successes and errors reach
        // the same object.
        super(apiRequest.method, apiRequest.url, apiRequest.networkRequestCallBack);
        setShouldCache(false);
        mApiRequest = apiRequest;
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    public ApiRequest getApiRequest() {
        return mApiRequest;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        // The version header goes in first, so an entry with the same key in the request's own
        // headers overrides it.
        params.put(X_DDAPI_VERSION, apiVersion);
        if (mApiRequest.headers != null) {
            params.putAll(mApiRequest.headers);
        }
        return params;
    }

    @Override
    @ApiRequestBuilder.ContentType
    public String getBodyContentType() {
        return mApiRequest.contentType;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mApiRequest.body;
    }

    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        Response baseResponse = null;
        try {
            InputStream jsonStream = new ByteArrayInputStream(response.data);
            // parseHeaders runs only after the body parses, so a body that fails to parse never
            // records a backoff.
            baseResponse =  Response.success(mApiRequest.baseJsonParser.parse(jsonStream), HttpHeaderParser.parseCacheHeaders(response));
            parseHeaders(response);
        } catch (Exception e) {
            e.printStackTrace();
            // A parser exception becomes a ParseError; parseHeaders catches its own exceptions, so
            // they never reach this block.
            baseResponse = Response.error(new ParseError(e));
        }
        return baseResponse;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            InputStream jsonStream = new ByteArrayInputStream(volleyError.networkResponse.data);
            try {
                ApiResponse baseResponse = mApiRequest.baseJsonParser.parse(jsonStream);
                // The server's message and error code replace the Volley error; if the body can't
                // be parsed, the original error is returned unchanged.
                volleyError = new ResponseException(baseResponse.getMessage(), baseResponse.getErrorCode());
            } catch (Exception e) {
                //ignore parsing errors, keep the original error
            }
        }
        return volleyError;
    }

    @Override
    protected void deliverResponse(ApiResponse baseResponse) {
        if (mApiRequest.networkRequestCallBack != null) {
            // With a null callback the parsed response is dropped.
            mApiRequest.networkRequestCallBack.onResponse(baseResponse);
        }
    }

    /**
     * Reads X-DDAPI-Backoff as a number and stores it under a key cut from the URL, running from
     * after the fourth slash up to the first question mark. For example, with segments host, api,
     * v2, rooms after the scheme's two slashes and a query string, the key is v2/rooms. URLs
     * without a query string, or with fewer than four slashes, record nothing.
     */
    private void parseHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        if (headers != null) {
            try {
                String backOffString = headers.get(X_DDAPI_BACKOFF);
                if (StringUtils.isNotEmpty(backOffString)) {
                    long backOffTime = Long.parseLong(backOffString);
                    int index = mApiRequest.url.indexOf("?");
                    if (index != -1) {
                        int rootPath = StringUtils.ordinalIndexOf(mApiRequest.url, "/", 4);
                        if (rootPath != -1) {
                            String key = mApiRequest.url.substring(rootPath + 1, index);
                            WelreTorApplication.getInstance().getApiDoNotCallManager().addDoNotCall(key, backOffTime);
                        }
                    }
                }

            } catch (Exception e) {
                // A non-numeric header makes parseLong throw; the error is only logged, so the
                // response is still delivered.
                DDLog.e(e.getMessage());
            }
        }
    }
}
