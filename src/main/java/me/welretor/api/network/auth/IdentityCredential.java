package me.welretor.api.network.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The identity service's access token, sent as a bearer token, and the refresh token that gets a
 * new one.
 */
public class IdentityCredential {

    private static final String AUTHORIZATION = "Authorization";
    /**
     * The trailing space separates the scheme from the token.
     */
    private static final String BEARER = "Bearer ";

    private final String accessToken;
    private final String refreshToken;

    public IdentityCredential(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Reads a token endpoint answer ({"access_token": ..., "refresh_token": ...}); a missing token
     * stays null, so storing the result keeps the one already stored.
     */
    public static IdentityCredential fromTokenResponse(JsonObject json) {
        return new IdentityCredential(getString(json, "access_token"), getString(json, "refresh_token"));
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // A JSON null counts as missing; a JSON object value makes getAsString throw.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAuthHeaderValue() {
        // No null check: a null access token gives the text "Bearer null".
        return BEARER + accessToken;
    }

    /**
     * The Authorization header for a WebView load.
     */
    public Map<String, String> getBearerTokenHeader() {
        // A new mutable map on each call, so the caller may add its own headers.
        Map<String, String> headers = new HashMap<>();
        headers.put(AUTHORIZATION, getAuthHeaderValue());
        return headers;
    }
}
