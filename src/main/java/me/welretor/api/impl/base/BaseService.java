/*
 * Gives each service subclass URL builders over a ServiceInfo, a path-segment encoder and JSON
 * parser factories. It also has execute, which hands the method, URL, signing, body, parser and
 * callback to an ApiRequestBuilder and starts the request. setServiceInfo must be called before
 * any URL is built, because the builders read serviceInfo directly.
 */
package me.welretor.api.impl.base;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * Base of the API services: builds URLs from the shared ServiceInfo, makes parsers and sends
 * requests through ApiRequestBuilder.
 */
public class BaseService {

    /**
     * Volley's request method codes.
     */
    protected static final int GET = 0;
    /**
     * Passed unchanged to ApiRequestBuilder.setMethod.
     */
    protected static final int POST = 1;
    protected static final int PUT = 2;
    protected static final int DELETE = 3;

    /**
     * Held by reference, so changes the caller makes to the same ServiceInfo reach the URLs built
     * here.
     */
    private ServiceInfo serviceInfo;

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    /**
     * E.g. "polls/12" becomes "&lt;api.v2_url&gt;/polls/12".
     */
    protected String createApiV2Url(String fragment) {
        // Adds exactly one slash, so the base URL should not end in one and the fragment should
        // not start with one.
        return serviceInfo.getApiV2Url() + "/" + fragment;
    }

    protected String createExhibitorApiUrl(String fragment) {
        return serviceInfo.getExhibitorApiUrl() + "/" + fragment;
    }

    protected String createChatApiUrl(String fragment) {
        return serviceInfo.getApiChatUrl() + "/" + fragment;
    }

    /**
     * Encodes an id for use as one path segment.
     */
    protected static String encode(String pathSegment) {
        try {
            // URLEncoder writes a space as "+" for form data, so the replace turns it into "%20"
            // for a path: "a b" gives "a%20b". A literal "+" was already encoded as "%2B" and is
            // not touched. String.valueOf turns null into the segment "null".
            return URLEncoder.encode(String.valueOf(pathSegment), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Java requires every JVM to support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    protected static String toJson(Object body) {
        // Uses the parsers' Gson, so request bodies get the same upper camel case keys and date
        // format as responses.
        return BaseJsonParser.getGson().toJson(body);
    }

    protected BaseJsonParser<Boolean> createBooleanParser() {
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parse(InputStream inputStream) throws ResponseException {
                return parseJSON(inputStream, Boolean.class);
            }
        };
    }

    /**
     * A parser for the value type given, e.g. new TypeToken&lt;List&lt;User&gt;&gt;(){}.getType().
     */
    protected <V> BaseJsonParser<V> createParser(final Type valueType) {
        return new BaseJsonParser<V>() {
            @Override
            public ApiResponse<V> parse(InputStream inputStream) throws ResponseException {
                // valueType is captured by the anonymous parser, so each parser reads responses of
                // that one type.
                return parseJSON(inputStream, valueType);
            }
        };
    }

    protected <V> BaseJsonParser<V> createParser(Class<V> valueClass) {
        // The cast selects the Type overload; without it this call would pick itself again and
        // recurse.
        return createParser((Type) valueClass);
    }

    /**
     * Sends a request signed with the event user's token; a null body sends none.
     */
    protected <V> void execute(int method, String url, String body, BaseJsonParser<V> parser,
                               NetworkRequestCallBack<V> callBack) {
        // Requests default to the event user's token; global-user calls use the other overload.
        execute(method, url, body, SigningMethod.USER_PASSWORD_TOKEN, parser, callBack);
    }

    protected <V> void execute(int method, String url, String body, SigningMethod signingMethod,
                               BaseJsonParser<V> parser, NetworkRequestCallBack<V> callBack) {
        ApiRequestBuilder<V> builder = new ApiRequestBuilder<V>()
                .setMethod(method)
                .setUrl(url)
                .setSigningMethod(signingMethod)
                .setNetworkRequestCallBack(callBack)
                .setParser(parser);
        // Without a body the builder keeps its own default; GET and DELETE calls pass null here.
        if (body != null) {
            builder.setBody(body);
        }
        builder.build().execute();
    }

    /**
     * A list type for createParser, e.g. listOf(User.class).
     */
    protected static Type listOf(Class<?> elementClass) {
        // Builds a List type whose element type is known only at runtime, which a class literal
        // cannot express because of erasure. For example, listOf(Lead.class) gives List<Lead>.
        return TypeToken.getParameterized(List.class, elementClass).getType();
    }
}
