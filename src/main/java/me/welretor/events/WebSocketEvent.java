package me.welretor.events;

import me.welretor.api.websocket.WebSocketManager;

/**
 * Reports a change in the chat web socket's connection.
 */
public class WebSocketEvent {

    private final WebSocketManager.WebSocketEvents state;

    public WebSocketEvent(WebSocketManager.WebSocketEvents state) {
        this.state = state;
    }

    public WebSocketManager.WebSocketEvents getState() {
        return state;
    }
}
