package me.welretor.ui.channels;

import java.util.Date;

import me.welretor.model.User;

/**
 * One row of the direct message room list: the room, the other member and the last message.
 */
public class DirectMessagingViewModel {

    public String roomId;
    /**
     * The other member of the room. DirectMessagingRoomLoader never builds a row without one.
     */
    public User user;
    /**
     * Null when the room has no message or the last message has no data.
     */
    public String lastMessage;
    /**
     * Time of the last message, or of the room's creation when it has none yet.
     */
    public Date lastMessageTime;

    public DirectMessagingViewModel(String roomId, User user, String lastMessage, Date lastMessageTime) {
        this.roomId = roomId;
        this.user = user;
        this.lastMessage = lastMessage;
        this.lastMessageTime = lastMessageTime;
    }
}
