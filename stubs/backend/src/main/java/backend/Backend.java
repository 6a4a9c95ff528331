/*
 * Stand-in for the event platform's backend, which cannot be had: the v2 API, the exhibitor API,
 * the chat API with its web socket, the identity service (token endpoint, magic links, sign-in
 * page), and plain stand-ins for the OAuth partners' sign-in pages (LinkedIn, Twitter, Facebook)
 * and the web app pages. It serves on 127.0.0.1 only, keeps everything it is sent in memory and
 * answers from it. Nothing is seeded: an organiser creates events, attendees, bundles and event
 * data through the /organiser routes (see Organiser below).
 *
 * Start: main(port) or Backend.start(port); stop with Backend.stop().
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocket;
import fi.iki.elonen.NanoWSD.WebSocketFrame;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** Seconds a client should wait before polling a poll again (X-DDAPI-Backoff). */
    static final int POLL_BACKOFF_SECONDS = 10;

    private static Backend sRunning;

    final Store store = new Store();
    private final int port;
    private final Server server;
    private final List<Route> routes = new ArrayList<>();
    private final List<ChatSocket> sockets = new CopyOnWriteArrayList<>();

    public Backend(int port) {
        this.port = port;
        server = new Server(port);
        Identity.register(this);
        Api.register(this);
        Chat.register(this);
        Organiser.register(this);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend on http://127.0.0.1:" + sRunning.port);
    }

    public static synchronized Backend start(int port) throws IOException {
        stop();
        Backend backend = new Backend(port);
        // No read timeout: web socket connections stay open while idle.
        backend.server.start(0, false);
        sRunning = backend;
        return backend;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.server.stop();
            for (ChatSocket socket : sRunning.sockets) {
                try {
                    socket.close(WebSocketFrame.CloseCode.GoingAway, "stopped", false);
                } catch (IOException ignored) {
                }
            }
            sRunning = null;
        }
    }

    /**
     * Stops or starts answering on the port while keeping what it holds, as the device's network
     * going away and coming back looks to the app.
     */
    public static synchronized void setReachable(boolean reachable) throws IOException {
        if (reachable) {
            sRunning.server.start(0, false);
        } else {
            sRunning.server.stop();
        }
    }

    /** The running backend, for tests that look into what it keeps. */
    public static Backend running() {
        return sRunning;
    }

    String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    // ----- routing -----

    interface Handler {
        Object handle(Call call) throws ApiError;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** "{x}" in a path stands for one segment. */
    void route(String method, String path, Handler handler) {
        String regex = path.replaceAll("\\{[a-zA-Z]+\\}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    /** The HTTP and web socket server on 127.0.0.1. */
    private class Server extends NanoWSD {
        Server(int port) {
            super("127.0.0.1", port);
        }

        @Override
        protected Response serveHttp(IHTTPSession session) {
            return Backend.this.serveHttp(session);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return new ChatSocket(handshake);
        }
    }

    Response serveHttp(IHTTPSession session) {
        Call call;
        try {
            call = new Call(this, session);
        } catch (IOException e) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "Unreadable request");
        }
        boolean pathFound = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(call.path);
            if (!matcher.matches()) {
                continue;
            }
            pathFound = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            call.matcher = matcher;
            try {
                Object result;
                synchronized (store) {
                    result = route.handler.handle(call);
                }
                if (result instanceof Response) {
                    return (Response) result;
                }
                return json(Response.Status.OK, envelope((JsonElement) result));
            } catch (ApiError e) {
                return e.toResponse();
            } catch (RuntimeException e) {
                e.printStackTrace();
                return new ApiError(500, 500, String.valueOf(e)).toResponse();
            }
        }
        return pathFound ? new ApiError(405, 405, "Method not allowed").toResponse()
                : new ApiError(404, 404, "No such endpoint: " + call.path).toResponse();
    }

    // ----- responses -----

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    static JsonObject envelope(JsonElement value) {
        JsonObject envelope = new JsonObject();
        envelope.add("Value", value == null ? JsonNull.INSTANCE : value);
        return envelope;
    }

    static Response json(Response.Status status, JsonElement body) {
        return NanoHTTPD.newFixedLengthResponse(status, "application/json", GSON.toJson(body));
    }

    static Response text(Response.IStatus status, String mime, String body) {
        return NanoHTTPD.newFixedLengthResponse(status, mime, body);
    }

    static Response redirect(String location) {
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.REDIRECT, "text/html",
                "<html><body><a href=\"" + location + "\">Continue</a></body></html>");
        response.addHeader("Location", location);
        return response;
    }

    /** A refused call: the status, and the API envelope with message and error code. */
    static class ApiError extends Exception {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        ApiError(int status, String message) {
            this(status, status, message);
        }

        Response toResponse() {
            JsonObject body = new JsonObject();
            body.add("Value", JsonNull.INSTANCE);
            body.addProperty("Message", getMessage());
            body.addProperty("ErrorCode", code);
            return withStatus(status, body);
        }

        static Response withStatus(final int httpStatus, JsonElement body) {
            return NanoHTTPD.newFixedLengthResponse(new Response.IStatus() {
                @Override
                public String getDescription() {
                    return httpStatus + " Error";
                }

                @Override
                public int getRequestStatus() {
                    return httpStatus;
                }
            }, "application/json", GSON.toJson(body));
        }
    }

    // ----- one request -----

    /** A parsed request: method, decoded path, query, lower case headers, body and path parts. */
    static class Call {
        final Backend backend;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers;
        final byte[] body;
        Matcher matcher;

        Call(Backend backend, IHTTPSession session) throws IOException {
            this.backend = backend;
            method = session.getMethod().name();
            path = session.getUri();
            headers = session.getHeaders();
            parseForm(session.getQueryParameterString(), query);
            String length = headers.get("content-length");
            int size = length == null ? 0 : Integer.parseInt(length.trim());
            body = new byte[size];
            InputStream in = session.getInputStream();
            int read = 0;
            while (read < size) {
                int n = in.read(body, read, size - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }

        String part(int group) {
            return matcher.group(group);
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonElement json() throws ApiError {
            try {
                JsonElement element = JsonParser.parseString(bodyText());
                return element.isJsonNull() ? new JsonObject() : element;
            } catch (RuntimeException e) {
                throw new ApiError(400, "Body is not JSON");
            }
        }

        JsonObject jsonObject() throws ApiError {
            JsonElement element = json();
            if (!element.isJsonObject()) {
                throw new ApiError(400, "Body is not a JSON object");
            }
            return element.getAsJsonObject();
        }

        Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            parseForm(bodyText(), form);
            return form;
        }

        /** The bearer token of the Authorization header, or null. */
        String bearer() {
            String authorization = headers.get("authorization");
            if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return authorization.substring(7).trim();
            }
            return null;
        }

        /**
         * The signed-in user: the owner of the bearer token, or the user whose id is the OAuth
         * token of a signed request.
         */
        String userId() {
            Store store = backend.store;
            String bearer = bearer();
            if (bearer != null) {
                Store.Token token = store.accessTokens.get(bearer);
                return token == null ? null : token.userId;
            }
            String oauthToken = query.get("oauth_token");
            if (oauthToken != null && store.users.containsKey(oauthToken)) {
                return oauthToken;
            }
            return null;
        }

        JsonObject requireGlobalUser() throws ApiError {
            String userId = userId();
            if (userId == null) {
                throw new ApiError(401, "Not signed in");
            }
            return backend.store.users.get(userId);
        }

        /** The event named by the applicationid parameter the app adds to every call. */
        Store.Event requireEvent() throws ApiError {
            String eventId = query.get("applicationid");
            Store.Event event = eventId == null ? null : backend.store.events.get(eventId);
            if (event == null) {
                throw new ApiError(404, "No such event: " + eventId);
            }
            return event;
        }

        /** The caller's user in the event, made by linking. */
        JsonObject requireEventUser(Store.Event event) throws ApiError {
            String userId = userId();
            if (userId == null) {
                throw new ApiError(401, "Not signed in");
            }
            JsonObject user = event.users.get(userId);
            if (user == null) {
                throw new ApiError(403, "Not a user of this event");
            }
            return user;
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- what it keeps -----

    static String now() {
        return utc().format(new Date());
    }

    /** Times as the app writes and reads them, e.g. "2030-05-01T10:00:00Z". */
    static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String randomToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String string(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static JsonArray array(Iterable<? extends JsonElement> elements) {
        JsonArray array = new JsonArray();
        for (JsonElement element : elements) {
            array.add(element);
        }
        return array;
    }

    static class Store {
        private final AtomicLong ids = new AtomicLong(1000);

        /** Global users by id; "Password" never leaves the backend. */
        final Map<String, JsonObject> users = new LinkedHashMap<>();
        final Map<String, Token> accessTokens = new HashMap<>();
        final Map<String, Token> refreshTokens = new HashMap<>();
        /** One-time codes of the sign-in page and of magic links, by code. */
        final Map<String, JsonObject> codes = new HashMap<>();
        final Map<String, JsonObject> bundles = new LinkedHashMap<>();
        final Map<String, Event> events = new LinkedHashMap<>();
        /** Mail the backend "sent" (magic links, notes, collateral, messages), newest last. */
        final List<JsonObject> outbox = new ArrayList<>();
        final Map<String, byte[]> images = new HashMap<>();
        /** The events' assets packages (zip files) by event id. */
        final Map<String, byte[]> assetPackages = new HashMap<>();
        final List<JsonObject> metrics = new ArrayList<>();

        static class Token {
            final String userId;
            final String refreshToken;

            Token(String userId, String refreshToken) {
                this.userId = userId;
                this.refreshToken = refreshToken;
            }
        }

        String newId() {
            return Long.toString(ids.incrementAndGet());
        }

        JsonObject userByEmail(String email) {
            for (JsonObject user : users.values()) {
                if (email != null && email.equalsIgnoreCase(string(user, "EmailAddress"))) {
                    return user;
                }
            }
            return null;
        }

        /** Issues an access and refresh token pair; userId is null for the app's own token. */
        JsonObject issueTokens(String userId) {
            String access = randomToken();
            String refresh = randomToken();
            accessTokens.put(access, new Token(userId, refresh));
            refreshTokens.put(refresh, new Token(userId, null));
            JsonObject answer = new JsonObject();
            answer.addProperty("access_token", access);
            answer.addProperty("refresh_token", refresh);
            answer.addProperty("token_type", "Bearer");
            answer.addProperty("expires_in", 3600);
            return answer;
        }

        /** Drops a refresh token and the access tokens issued with it. */
        void revoke(String refreshToken) {
            refreshTokens.remove(refreshToken);
            accessTokens.values().removeIf(token -> refreshToken.equals(token.refreshToken));
        }

        /** The user as others may see it: without password. */
        static JsonObject publicUser(JsonObject user) {
            JsonObject copy = user.deepCopy();
            copy.remove("Password");
            return copy;
        }

        static class Event {
            final JsonObject info;
            /** E-mail addresses (lower case) of the people invited to the event. */
            final Set<String> attendees = new LinkedHashSet<>();
            /** Event users by (global) user id. */
            final Map<String, JsonObject> users = new LinkedHashMap<>();
            /** Collections by name: organiser data ("Items", "Polls", ...) and what users send. */
            final Map<String, Map<String, JsonObject>> collections = new LinkedHashMap<>();
            /** The collections an organiser filled, which make the data dump. */
            final Set<String> organiserCollections = new LinkedHashSet<>();
            /** Chat messages by room id. */
            final Map<String, List<JsonObject>> messages = new HashMap<>();

            Event(JsonObject info) {
                this.info = info;
            }

            String id() {
                return string(info, "Id");
            }

            Map<String, JsonObject> collection(String name) {
                return collections.computeIfAbsent(name, key -> new LinkedHashMap<>());
            }

            JsonObject item(String id) throws ApiError {
                JsonObject item = collection("Items").get(id);
                if (item == null) {
                    throw new ApiError(404, "No such item: " + id);
                }
                return item;
            }

            /** Whether the user is listed as staff ("StaffIds") of an item. */
            boolean isStaff(JsonObject item, String userId) {
                JsonElement staff = item.get("StaffIds");
                if (staff != null && staff.isJsonArray()) {
                    for (JsonElement id : staff.getAsJsonArray()) {
                        if (id.getAsString().equals(userId)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    // ----- the chat web socket -----

    /** A socket of the chat: clients subscribe to rooms and hear of their new messages. */
    class ChatSocket extends WebSocket {
        final Set<String> rooms = new LinkedHashSet<>();

        ChatSocket(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
            if (!"/chat/socket".equals(getHandshakeRequest().getUri())) {
                try {
                    close(WebSocketFrame.CloseCode.PolicyViolation, "No such socket", false);
                } catch (IOException ignored) {
                }
                return;
            }
            sockets.add(this);
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            sockets.remove(this);
        }

        /** {"Action": "subscribe", "Type": "CHAT", "Args": roomId} */
        @Override
        protected void onMessage(WebSocketFrame frame) {
            try {
                JsonObject message = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
                if ("subscribe".equals(string(message, "Action")) && "CHAT".equals(string(message, "Type"))) {
                    rooms.add(string(message, "Args"));
                }
            } catch (RuntimeException ignored) {
                // not a subscription
            }
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            sockets.remove(this);
        }
    }

    /** Tells the subscribers of a room that message `index` arrived. */
    void announceMessage(String roomId, int index) {
        JsonObject message = new JsonObject();
        message.addProperty("Type", "CHAT");
        message.addProperty("Args", Integer.parseInt(roomId));
        message.addProperty("Index", index);
        for (ChatSocket socket : sockets) {
            if (socket.rooms.contains(roomId)) {
                try {
                    socket.send(message.toString());
                } catch (IOException e) {
                    sockets.remove(socket);
                }
            }
        }
    }

    static InputStream bytes(byte[] data) {
        return new ByteArrayInputStream(data);
    }
}
