package me.welretor.api.impl.json.parsers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.List;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * Turns a response body into an ApiResponse. Every body is the JSON envelope of ApiResponse, with
 * upper camel case keys ({"Value": ..., "Message": ..., "ErrorCode": ...}) and ISO 8601 dates.
 */
public abstract class BaseJsonParser<T> {

    /**
     * Reads as UTF-8 whatever the platform default is, so non-ASCII text decodes the same on every
     * device.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Dates are written as ISO 8601 with the offset, e.g. "2030-05-01T11:00:00+0200"; reading also
     * takes "...Z".
     */
    protected static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
            .create();

    /**
     * Each subclass fixes the value type. It throws ResponseException when the body holds no
     * envelope.
     */
    public abstract ApiResponse<T> parse(InputStream inputStream) throws ResponseException;

    /**
     * Reads the envelope when only the value's type is known, e.g. Boolean.class.
     */
    protected <V> ApiResponse<V> parseJSON(InputStream inputStream, Type valueType) throws ResponseException {
        // Builds ApiResponse<valueType> at run time, because type erasure leaves V unknown here.
        return parseJSONv2(inputStream, TypeToken.getParameterized(ApiResponse.class, valueType).getType());
    }

    /**
     * Reads the envelope with the full response type, e.g. ApiResponse&lt;List&lt;Poll&gt;&gt;.
     * Gson errors are not caught here.
     */
    protected <V> ApiResponse<V> parseJSONv2(InputStream inputStream, Type responseType) throws ResponseException {
        // The stream is left open here.
        Reader reader = new InputStreamReader(inputStream, UTF_8);
        ApiResponse<V> response = GSON.fromJson(reader, responseType);
        // Gson returns null for an empty body, so an empty stream becomes a ResponseException
        // rather than a null response.
        if (response == null) {
            throw new ResponseException("Empty response");
        }
        return response;
    }

    /**
     * Reads an envelope holding a list and keeps its first entry, or null for an empty list.
     */
    protected <V> ApiResponse<V> parseJSONFirstV2(InputStream inputStream, Type listResponseType) throws ResponseException {
        ApiResponse<List<V>> listResponse = parseJSONv2(inputStream, listResponseType);
        ApiResponse<V> response = new ApiResponse<>();
        List<V> list = listResponse.getValue();
        // A null list and an empty list both give a null value.
        response.setValue(list != null && !list.isEmpty() ? list.get(0) : null);
        response.setMessage(listResponse.getMessage());
        // The code and message are copied so isSuccess answers as it did for the list.
        // Confirmation is not copied.
        response.setErrorCode(listResponse.getErrorCode());
        return response;
    }

    /**
     * The shared Gson, for services that write request bodies with the same naming.
     */
    public static Gson getGson() {
        return GSON;
    }
}
