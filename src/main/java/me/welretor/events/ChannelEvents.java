package me.welretor.events;

import me.welretor.api.model.v2.channels.Room;
import me.welretor.model.User;

/**
 * Events posted by the channel jobs once the server has answered.
 */
public class ChannelEvents {

    /**
     * The server refused a message because its room has been disabled.
     */
    public static class DisabledRoomEvent {
    }

    /**
     * The outcome of finding or creating a direct-message room with a user. On failure the room id
     * and the user are null.
     */
    public static class RoomCreationEvent {

        /**
         * Null on failure, so read it only when isSuccess is true.
         */
        public final String roomId;
        /**
         * Also null on failure.
         */
        public final User user;
        public final boolean isSuccess;

        public RoomCreationEvent(String roomId, User user, boolean isSuccess) {
            this.roomId = roomId;
            this.user = user;
            this.isSuccess = isSuccess;
        }
    }

    /**
     * The outcome of joining or leaving a topic channel, with the member count after the change.
     */
    public static class TopicChannelJoinEvent {

        public final boolean isSuccess;
        /**
         * Member count after the join or leave.
         */
        public final int memberCount;

        public TopicChannelJoinEvent(boolean isSuccess, int memberCount) {
            this.isSuccess = isSuccess;
            this.memberCount = memberCount;
        }
    }

    /**
     * The outcome of fetching a session's chat room. On failure the room is null.
     */
    public static class SessionChannelEvent {

        /**
         * Null on failure. Check isSuccess before reading it.
         */
        public final Room room;
        public final boolean isSuccess;

        public SessionChannelEvent(Room room, boolean isSuccess) {
            this.room = room;
            this.isSuccess = isSuccess;
        }
    }
}
