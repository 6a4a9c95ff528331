/*
 * Keeps one shared chat web socket for the process and routes subscriptions through it. subscribe
 * sends a subscription at once when the socket is open; otherwise it queues the subscription and
 * opens a socket. The Listener runs on OkHttp's threads: it sends the queue when the socket opens,
 * turns CHAT notices into unread-count updates and message fetches, and clears the socket when it
 * is lost. Both sides lock the manager instance. Each callback first checks that its socket is
 * still the current one, so events from a dropped or replaced socket change nothing.
 */
package me.welretor.api.websocket;

import android.content.Context;
import android.os.ResultReceiver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.greenrobot.event.EventBus;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import me.welretor.ChannelStateManager;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.events.WebSocketEvent;
import me.welretor.util.ChannelUnreadMessageHandler;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The chat web socket. Subscribing opens it when needed; each subscription is sent as
 * {"Action": "subscribe", "Type": "CHAT", "Args": roomId}. When the server announces a new message
 * in a room ({"Type": "CHAT", "Args": roomId, "Index": n}) the room's unread count rises and its
 * new messages are fetched and stored. Opening and unexpected closing are posted as WebSocketEvents.
 */
public class WebSocketManager {

    private static final String TAG = LogUtils.getTag(WebSocketManager.class);
    /**
     * The standard web socket normal-closure code, used both when closing on purpose and when
     * answering a close from the server.
     */
    private static final int NORMAL_CLOSURE = 1000;

    public enum WebSocketEvents {
        WEB_SOCKET_OPENED,
        WEB_SOCKET_CLOSED
    }

    public enum WebSocketSubscriptionType {
        CHAT
    }

    /**
     * Created on the first getInstance call; the uri and context passed to later calls are
     * ignored.
     */
    private static WebSocketManager sInstance;

    private final URI mUri;
    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * Subscriptions made before the socket opened, which onOpen sends in order. A lost socket
     * leaves them here, so they go out once the next subscribe reopens the socket.
     */
    private final List<WebSocketRequest> mPendingRequests = new ArrayList<>();
    /**
     * Null while no socket exists. While it is non-null and mIsOpen is false the socket is still
     * connecting, and subscribe only queues. closeSocket and onLost reset both fields together.
     */
    private WebSocket mWebSocket;
    private boolean mIsOpen;

    private WebSocketManager(URI uri, Context context) {
        mUri = uri;
        // The application context, so the shared instance holds on to no screen.
        mContext = context.getApplicationContext();
    }

    public static synchronized WebSocketManager getInstance(URI uri, Context context) {
        if (sInstance == null) {
            sInstance = new WebSocketManager(uri, context);
        }
        return sInstance;
    }

    /**
     * Sends the subscription, or keeps it until the socket, opened here if needed, is open.
     */
    public synchronized void subscribe(WebSocketRequest request) {
        // Checking mIsOpen rather than mWebSocket means a request made while connecting waits in
        // the queue until onOpen.
        if (mIsOpen) {
            send(request);
            return;
        }
        mPendingRequests.add(request);
        if (mWebSocket == null) {
            open();
        }
    }

    /**
     * Closes the socket on purpose, which posts no WEB_SOCKET_CLOSED; pending subscriptions are
     * dropped.
     */
    public synchronized void closeSocket() {
        if (mWebSocket != null) {
            mWebSocket.close(NORMAL_CLOSURE, null);
        }
        // Cleared before the close completes, so the old socket's onClosed finds it is no longer
        // current and posts nothing.
        mWebSocket = null;
        mIsOpen = false;
        mPendingRequests.clear();
    }

    private void open() {
        Request.Builder builder = new Request.Builder().url(mUri.toString());
        // The token is read on every open, so a reconnect uses the latest stored one; without a
        // token the socket opens with no Authorization header.
        String accessToken = new SharedPrefIdentityCrendentialStore(mContext).get().getAccessToken();
        if (StringUtils.isNotBlank(accessToken)) {
            builder.addHeader("Authorization", "Bearer " + accessToken);
        }
        mWebSocket = mClient.newWebSocket(builder.build(), new Listener());
    }

    private void send(WebSocketRequest request) {
        JsonObject message = new JsonObject();
        message.addProperty("Action", "subscribe");
        message.addProperty("Type", request.mType.name());
        // Args goes through the app's Gson, so an Integer room id of 42 is sent as the number 42,
        // giving {"Action":"subscribe","Type":"CHAT","Args":42}.
        message.add("Args", BaseJsonParser.getGson().toJsonTree(request.args));
        mWebSocket.send(message.toString());
    }

    /**
     * Raises the room's newest message index, which its unread count follows, and fetches the
     * room's messages after the last one stored.
     */
    private void onNewMessage(int roomId, int index) {
        new ChannelUnreadMessageHandler(mContext).updateRoomMessageCount(Integer.toString(roomId), index);
        // If the last stored message of the room is 41, the fetch starts at index 42; the receiver
        // has no handler, and nothing here reads its result.
        int lastReceived = ChannelStateManager.getLastReceivedMessageForRoomId(mContext, Integer.toString(roomId));
        new ChannelFetcher().fetchMessages(new ResultReceiver(null), roomId, lastReceived + 1);
    }

    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (WebSocketManager.this) {
                // Ignores a callback for a socket that closeSocket dropped or a newer socket
                // replaced.
                if (webSocket != mWebSocket) {
                    return;
                }
                mIsOpen = true;
                for (WebSocketRequest request : mPendingRequests) {
                    send(request);
                }
                mPendingRequests.clear();
            }
            // Posted after the lock is released, so event subscribers run without holding the
            // manager.
            EventBus.getDefault().post(new WebSocketEvent(WebSocketEvents.WEB_SOCKET_OPENED));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                // Malformed JSON, a missing Args or Index, or a non-numeric value throws here or
                // on the lines below and is only logged; messages of any other Type are ignored.
                JsonObject message = new JsonParser().parse(text).getAsJsonObject();
                JsonElement type = message.get("Type");
                if (type != null && WebSocketSubscriptionType.CHAT.name().equals(type.getAsString())) {
                    onNewMessage(message.get("Args").getAsInt(), message.get("Index").getAsInt());
                }
            } catch (RuntimeException e) {
                DDLog.e(TAG, "Unreadable web socket message: " + text, e);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answering the server's close completes the closing handshake, after which onClosed
            // reports the loss.
            webSocket.close(NORMAL_CLOSURE, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onLost(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            DDLog.e(TAG, "Web socket failed", t);
            onLost(webSocket);
        }

        private void onLost(WebSocket webSocket) {
            synchronized (WebSocketManager.this) {
                if (webSocket != mWebSocket) {
                    return;
                }
                mWebSocket = null;
                // With both fields reset, the next subscribe opens a new socket.
                mIsOpen = false;
            }
            EventBus.getDefault().post(new WebSocketEvent(WebSocketEvents.WEB_SOCKET_CLOSED));
        }
    }
}
