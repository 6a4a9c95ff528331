package me.welretor.api.websocket;

/**
 * One subscription on the chat web socket: what to follow, and its argument (the room id for
 * CHAT).
 */
public class WebSocketRequest {

    /**
     * Its name() is sent as the message Type.
     */
    public WebSocketManager.WebSocketSubscriptionType mType;
    /**
     * Turned into JSON with the app's Gson when sent.
     */
    public Object args;
}
