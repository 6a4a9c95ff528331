/*
 * Serves the identity and partner sign-in routes; the token endpoint checks the client id before
 * it looks at any grant type. A refresh token is revoked as its new pair is issued. Authorization
 * and magic link codes live in store.codes and are removed on the first attempt, even when it
 * fails; a code must then match its grant type and also its identifier (magic link) or redirect
 * uri (authorization code). Magic link and password reset requests add a mail object to
 * store.outbox instead of sending anything. The partner codes map, local to registerPartners, is
 * shared by the LinkedIn and Twitter handlers, and each code or verifier is removed when traded.
 * Errors are returned as OAuth-style bodies through oauthError, and values placed in HTML pass
 * through escape.
 */
package backend;

import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.util.HashMap;
import java.util.Map;

import backend.Backend.ApiError;
import backend.Backend.Call;
import backend.Backend.Store;

/**
 * The identity service (OAuth 2 token endpoint with the password, refresh token, client
 * credentials, authorization code and magic link grants; token revocation; magic link mails; the
 * signed-in user; the sign-in page), the OAuth partners' stand-in sign-in pages and token
 * endpoints, and the web app pages. Identity answers are plain OAuth 2 JSON, not API envelopes.
 */
class Identity {

    /** The app's client at the identity service, as in api.properties. */
    static final String CLIENT_ID = "welretor-android";
    static final String CLIENT_SECRET = "welretor-android-secret";
    /** The "ErrorCode" of a refused sign-in: the e-mail or password is wrong. */
    static final int WRONG_CREDENTIALS = 2500;
    /** Where the link of a magic link mail asked for by the Android app leads: the app opens it. */
    static final String ANDROID_MAGIC_LINK = "https://android.eventhub.example/auth/magiclink";

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route("POST", "/identity/connect/token", call -> {
            Map<String, String> form = call.form();
            String grant = form.get("grant_type");
            if (!CLIENT_ID.equals(form.get("client_id"))) {
                return oauthError(401, "invalid_client");
            }
            if ("password".equals(grant)) {
                JsonObject user = store.userByEmail(form.get("username"));
                if (user == null || !Backend.string(user, "Password").equals(form.get("password"))) {
                    // The identity service's code for a wrong e-mail or password, which the app shows.
                    return oauthError(400, "invalid_grant", WRONG_CREDENTIALS);
                }
                return tokens(store, Backend.string(user, "Id"));
            } else if ("refresh_token".equals(grant)) {
                String refreshToken = form.get("refresh_token");
                Store.Token token = refreshToken == null ? null : store.refreshTokens.get(refreshToken);
                if (token == null) {
                    return oauthError(400, "invalid_grant");
                }
                // Refresh tokens are used once: the old pair is revoked with the new one issued.
                store.revoke(refreshToken);
                return tokens(store, token.userId);
            } else if ("client_credentials".equals(grant)) {
                if (!CLIENT_SECRET.equals(form.get("client_secret"))) {
                    return oauthError(401, "invalid_client");
                }
                return tokens(store, null);
            } else if ("authorization_code".equals(grant) || "magic_link".equals(grant)) {
                JsonObject code = store.codes.remove(String.valueOf(form.get("code")));
                boolean matches = code != null && grant.equals(Backend.string(code, "Grant"))
                        && ("magic_link".equals(grant)
                        ? String.valueOf(form.get("identifier")).equals(Backend.string(code, "Identifier"))
                        : String.valueOf(form.get("redirect_uri")).equals(Backend.string(code, "RedirectUri")));
                if (!matches) {
                    return oauthError(400, "invalid_grant");
                }
                return tokens(store, Backend.string(code, "UserId"));
            }
            return oauthError(400, "unsupported_grant_type");
        });

        backend.route("POST", "/identity/connect/revocation", call -> {
            String token = call.form().get("token");
            if (token != null) {
                store.revoke(token);
            }
            return Backend.text(Response.Status.OK, "text/plain", "");
        });

        // Mails a one-time code; the app opens the link and trades the code at the token endpoint.
        backend.route("POST", "/identity/api/magiclink", call -> {
            JsonObject request = call.jsonObject();
            JsonObject user = store.userByEmail(Backend.string(request, "Email"));
            JsonObject answer = new JsonObject();
            if (user == null) {
                answer.addProperty("Status", "NotFound");
                return Backend.json(Response.Status.NOT_FOUND, answer);
            }
            String code = Backend.randomToken();
            JsonObject grant = new JsonObject();
            grant.addProperty("Grant", "magic_link");
            grant.addProperty("UserId", Backend.string(user, "Id"));
            grant.addProperty("Identifier", Backend.string(request, "Identifier"));
            store.codes.put(code, grant);
            JsonObject mail = new JsonObject();
            mail.addProperty("Kind", "MagicLink");
            mail.addProperty("To", Backend.string(user, "EmailAddress"));
            mail.addProperty("Code", code);
            mail.addProperty("Platform", Backend.string(request, "Platform"));
            if ("android".equals(Backend.string(request, "Platform"))) {
                mail.addProperty("Link", ANDROID_MAGIC_LINK + "?code=" + code);
            }
            store.outbox.add(mail);
            answer.addProperty("Status", "OK");
            return Backend.json(Response.Status.OK, answer);
        });

        // Mails a one-time code for choosing a new password.
        backend.route("POST", "/identity/api/passwordreset", call -> {
            JsonObject user = store.userByEmail(Backend.string(call.jsonObject(), "Email"));
            JsonObject answer = new JsonObject();
            if (user == null) {
                answer.addProperty("Status", "NotFound");
                return Backend.json(Response.Status.NOT_FOUND, answer);
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("Kind", "PasswordReset");
            mail.addProperty("To", Backend.string(user, "EmailAddress"));
            mail.addProperty("Code", Backend.randomToken());
            store.outbox.add(mail);
            answer.addProperty("Status", "OK");
            return Backend.json(Response.Status.OK, answer);
        });

        backend.route("GET", "/identity/api/me", call -> {
            String userId = call.userId();
            if (userId == null) {
                throw new ApiError(401, "Not signed in");
            }
            return Backend.json(Response.Status.OK, Store.publicUser(store.users.get(userId)));
        });

        // The sign-in page of the identity service (authorization endpoint).
        backend.route("GET", "/identity/oauth/authorize", call -> Backend.text(Response.Status.OK, "text/html",
                signInPage(call.query.get("redirect_uri"), call.query.get("state"), "")));

        backend.route("POST", "/identity/oauth/authorize", call -> {
            Map<String, String> form = call.form();
            String redirectUri = form.get("redirect_uri");
            JsonObject user = store.userByEmail(form.get("email"));
            if (user == null || !Backend.string(user, "Password").equals(form.get("password"))) {
                return Backend.text(Response.Status.OK, "text/html", signInPage(redirectUri, form.get("state"), "Wrong e-mail or password."));
            }
            String code = Backend.randomToken();
            JsonObject grant = new JsonObject();
            grant.addProperty("Grant", "authorization_code");
            grant.addProperty("UserId", Backend.string(user, "Id"));
            grant.addProperty("RedirectUri", redirectUri);
            store.codes.put(code, grant);
            String state = form.get("state");
            return Backend.redirect(redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                    + (state == null || state.isEmpty() ? "" : "&state=" + Backend.encode(state)));
        });

        registerPartners(backend);

        // The web app that web micro apps and the error page load.
        backend.route("GET", "/webapp/.*", call -> Backend.text(Response.Status.OK, "text/html",
                "<html><body><h1>" + escape(call.path.substring("/webapp/".length())) + "</h1></body></html>"));
    }

    /**
     * Stand-ins for the partners' sign-in: each grants at once when the user follows "Allow".
     */
    private static void registerPartners(final Backend backend) {
        final Map<String, String> partnerCodes = new HashMap<>();

        // LinkedIn (OAuth 2): authorization page, token endpoint, callback page.
        backend.route("GET", "/partners/linkedin/authorization", call -> {
            String code = Backend.randomToken();
            partnerCodes.put(code, "linkedin");
            String redirectUri = call.query.get("redirect_uri");
            String target = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code
                    + "&state=" + Backend.encode(String.valueOf(call.query.get("state")));
            return Backend.text(Response.Status.OK, "text/html", allowPage("LinkedIn", target));
        });
        backend.route("POST", "/partners/linkedin/accessToken", call -> {
            String code = call.form().get("code");
            if (code == null || partnerCodes.remove(code) == null) {
                return oauthError(400, "invalid_grant");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", "linkedin-" + Backend.randomToken());
            answer.addProperty("expires_in", 5184000);
            return Backend.json(Response.Status.OK, answer);
        });

        // Twitter (OAuth 1.0a): request token, authorization page, access token.
        final Map<String, String> twitterCallbacks = new HashMap<>();
        Backend.Handler requestToken = call -> {
            String token = Backend.randomToken();
            String callback = oauthParameter(call, "oauth_callback");
            twitterCallbacks.put(token, callback);
            return Backend.text(Response.Status.OK, "application/x-www-form-urlencoded",
                    "oauth_token=" + token + "&oauth_token_secret=" + Backend.randomToken() + "&oauth_callback_confirmed=true");
        };
        backend.route("POST", "/partners/twitter/request_token", requestToken);
        backend.route("GET", "/partners/twitter/request_token", requestToken);
        backend.route("GET", "/partners/twitter/authorize", call -> {
            String token = String.valueOf(call.query.get("oauth_token"));
            String callback = twitterCallbacks.get(token);
            if (callback == null) {
                throw new ApiError(400, "Unknown request token");
            }
            String verifier = Backend.randomToken();
            partnerCodes.put(verifier, "twitter");
            return Backend.text(Response.Status.OK, "text/html", allowPage("Twitter",
                    callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier));
        });
        Backend.Handler accessToken = call -> {
            String verifier = oauthParameter(call, "oauth_verifier");
            if (verifier == null || partnerCodes.remove(verifier) == null) {
                return Backend.text(Response.Status.UNAUTHORIZED, "text/plain", "Invalid verifier");
            }
            return Backend.text(Response.Status.OK, "application/x-www-form-urlencoded",
                    "oauth_token=" + Backend.randomToken() + "&oauth_token_secret=" + Backend.randomToken()
                            + "&user_id=" + Backend.randomToken().substring(0, 10) + "&screen_name=attendee");
        };
        backend.route("POST", "/partners/twitter/access_token", accessToken);
        backend.route("GET", "/partners/twitter/access_token", accessToken);

        // Facebook: the authorization page hands the token to the redirect uri's fragment.
        backend.route("GET", "/partners/facebook/authorize", call -> Backend.text(Response.Status.OK, "text/html",
                allowPage("Facebook", call.query.get("redirect_uri") + "#access_token=facebook-" + Backend.randomToken())));

        // The callback pages, reached only when the app does not catch the redirect itself.
        backend.route("GET", "/partners/[a-z]+/callback", call -> Backend.text(Response.Status.OK, "text/html",
                "<html><body>Signed in.</body></html>"));
    }

    /** An OAuth 1 parameter from the query, the form body or the Authorization header. */
    private static String oauthParameter(Call call, String name) {
        if (call.query.containsKey(name)) {
            return call.query.get(name);
        }
        Map<String, String> form = call.form();
        if (form.containsKey(name)) {
            return form.get(name);
        }
        String authorization = call.headers.get("authorization");
        if (authorization != null) {
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(name + "=\"([^\"]*)\"").matcher(authorization);
            if (matcher.find()) {
                return Backend.decode(matcher.group(1));
            }
        }
        return null;
    }

    private static Response tokens(Store store, String userId) {
        return Backend.json(Response.Status.OK, store.issueTokens(userId));
    }

    private static Response oauthError(int status, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return ApiError.withStatus(status, body);
    }

    private static Response oauthError(int status, String error, int errorCode) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("ErrorCode", errorCode);
        return ApiError.withStatus(status, body);
    }

    private static String signInPage(String redirectUri, String state, String message) {
        return "<html><body><h1>Sign in</h1><p>" + escape(message) + "</p>"
                + "<form method=\"post\" action=\"/identity/oauth/authorize\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirectUri) + "\">"
                + "<input type=\"hidden\" name=\"state\" value=\"" + escape(state) + "\">"
                + "<input name=\"email\" type=\"email\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }

    private static String allowPage(String partner, String target) {
        return "<html><body><h1>" + partner + "</h1><a id=\"allow\" href=\"" + escape(target) + "\">Allow</a></body></html>";
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
