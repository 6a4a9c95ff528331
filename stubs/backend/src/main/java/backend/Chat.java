/*
 * Serves the chat routes for the event named by the applicationid parameter, keeping rooms in the
 * event's "Rooms" collection, messages in per-room lists and blocks in its "Blocked" collection
 * keyed "blocker:blocked". Every route first resolves the event and the caller's event user. Room
 * routes go through visibleRoom, which answers 404 for a missing room and for a room the caller
 * may not see: one that is neither TOPIC nor SESSION and lacks the caller as a member. Handlers
 * run inside serveHttp's lock on the store, so a posted message's index (list size plus one) is
 * taken and stored before the next call. A posted message is then announced to the sockets
 * subscribed to that room. A session's room is created on the first request for its item.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import backend.Backend.ApiError;
import backend.Backend.Store;
import backend.Backend.Store.Event;

/**
 * The chat API (/chat): rooms (open "TOPIC" channels, "GROUP" chats between users, "SESSION"
 * channels; types as the app names them, matched in any case),
 * membership, messages (numbered from 1 per room, announced on the web socket) and blocked users.
 */
class Chat {

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route("GET", "/chat/rooms", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonArray rooms = new JsonArray();
            for (JsonObject room : event.collection("Rooms").values()) {
                if ("TOPIC".equalsIgnoreCase(Backend.string(room, "Type")) || isMember(room, userId)) {
                    rooms.add(view(event, room, userId));
                }
            }
            return rooms;
        });

        backend.route("POST", "/chat/rooms", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject request = call.jsonObject();
            JsonArray members = new JsonArray();
            members.add(userId);
            if (request.has("Users")) {
                for (JsonElement member : request.getAsJsonArray("Users")) {
                    Api.eventUser(event, member.getAsString());
                    if (!Api.contains(members, member.getAsString())) {
                        members.add(member.getAsString());
                    }
                }
            }
            JsonObject room = newRoom(store, event, Backend.string(request, "Type"), members);
            JsonObject answer = new JsonObject();
            answer.addProperty("Id", Backend.string(room, "Id"));
            return answer;
        });

        backend.route("GET", "/chat/rooms/{id}/count", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject room = visibleRoom(event, call.part(1), userId);
            JsonObject count = new JsonObject();
            count.addProperty("Messages", messages(event, room).size());
            return count;
        });

        backend.route("GET", "/chat/rooms/{id}/messages", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject room = visibleRoom(event, call.part(1), userId);
            String after = call.query.get("after");
            int from = after == null ? 1 : Integer.parseInt(after);
            JsonArray result = new JsonArray();
            for (JsonObject message : messages(event, room)) {
                if (message.get("Index").getAsInt() >= from) {
                    result.add(message);
                }
            }
            return result;
        });

        // {"Type": ..., "Data": {"body": ...}}; answers the message's index, -1 for a disabled room
        // ("IsDisabled", as the app reads it on every server model).
        backend.route("POST", "/chat/rooms/{id}/messages", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject room = visibleRoom(event, call.part(1), userId);
            JsonObject answer = new JsonObject();
            if (room.has("IsDisabled") && room.get("IsDisabled").getAsBoolean()) {
                answer.addProperty("Index", -1);
                return answer;
            }
            if (!isMember(room, userId)) {
                throw new ApiError(403, "Join the room first");
            }
            JsonObject request = call.jsonObject();
            List<JsonObject> messages = messages(event, room);
            JsonObject message = new JsonObject();
            int index = messages.size() + 1;
            message.addProperty("Index", index);
            message.addProperty("UserId", userId);
            message.add("Type", request.get("Type"));
            message.add("Data", request.get("Data"));
            message.addProperty("Created", Backend.now());
            messages.add(message);
            backend.announceMessage(call.part(1), index);
            answer.addProperty("Index", index);
            return answer;
        });

        backend.route("POST", "/chat/rooms/{id}/members", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject room = visibleRoom(event, call.part(1), userId);
            if (!isMember(room, userId)) {
                room.getAsJsonArray("Members").add(userId);
            }
            return JsonNull.INSTANCE;
        });

        backend.route("DELETE", "/chat/rooms/{id}/members", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject room = visibleRoom(event, call.part(1), userId);
            room.getAsJsonArray("Members").remove(new JsonPrimitive(userId));
            return JsonNull.INSTANCE;
        });

        backend.route("GET", "/chat/users/{id}/blocked", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            if (!userId.equals(call.part(1))) {
                throw new ApiError(403, "Only the own blocked users can be read");
            }
            JsonArray blocked = new JsonArray();
            for (String key : event.collection("Blocked").keySet()) {
                if (key.startsWith(userId + ":")) {
                    blocked.add(event.collection("Blocked").get(key));
                }
            }
            return blocked;
        });

        backend.route("POST", "/chat/blocked/{id}", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            Api.eventUser(event, call.part(1));
            JsonObject blocked = new JsonObject();
            blocked.addProperty("UserId", call.part(1));
            blocked.addProperty("Created", Backend.now());
            event.collection("Blocked").put(userId + ":" + call.part(1), blocked);
            return JsonNull.INSTANCE;
        });

        backend.route("DELETE", "/chat/blocked/{id}", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            if (event.collection("Blocked").remove(userId + ":" + call.part(1)) == null) {
                throw new ApiError(404, "The user is not blocked");
            }
            return JsonNull.INSTANCE;
        });

        // The session's channel, opened on the first request.
        backend.route("GET", "/chat/sessions/{item}/room", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject item = event.item(call.part(1));
            for (JsonObject room : event.collection("Rooms").values()) {
                if (call.part(1).equals(Backend.string(room, "SessionId"))) {
                    return view(event, room, userId);
                }
            }
            JsonObject room = newRoom(store, event, "SESSION", new JsonArray());
            room.addProperty("SessionId", call.part(1));
            room.add("Title", item.get("Name"));
            return view(event, room, userId);
        });
    }

    /** Makes a room; its id is a number, as the app keeps room ids as ints. */
    static JsonObject newRoom(Store store, Event event, String type, JsonArray members) {
        JsonObject room = new JsonObject();
        room.addProperty("Id", store.newId());
        room.addProperty("Type", type);
        room.add("Members", members);
        room.addProperty("Created", Backend.now());
        event.collection("Rooms").put(Backend.string(room, "Id"), room);
        return room;
    }

    private static boolean isMember(JsonObject room, String userId) {
        return Api.contains(room.getAsJsonArray("Members"), userId);
    }

    private static JsonObject visibleRoom(Event event, String roomId, String userId) throws ApiError {
        JsonObject room = event.collection("Rooms").get(roomId);
        if (room == null || !("TOPIC".equalsIgnoreCase(Backend.string(room, "Type"))
                || "SESSION".equalsIgnoreCase(Backend.string(room, "Type")) || isMember(room, userId))) {
            throw new ApiError(404, "No such room: " + roomId);
        }
        return room;
    }

    private static List<JsonObject> messages(Event event, JsonObject room) {
        return event.messages.computeIfAbsent(Backend.string(room, "Id"), key -> new ArrayList<>());
    }

    /** The room as the caller sees it: with member count, own membership and the last message. */
    private static JsonObject view(Event event, JsonObject room, String userId) {
        JsonObject view = room.deepCopy();
        JsonArray members = room.getAsJsonArray("Members");
        List<JsonObject> messages = messages(event, room);
        view.addProperty("MemberCount", members.size());
        view.addProperty("IsMember", isMember(room, userId));
        view.addProperty("Count", messages.size());
        JsonArray sample = new JsonArray();
        for (int i = 0; i < members.size() && i < 5; i++) {
            sample.add(members.get(i));
        }
        view.add("SampleMembers", sample);
        if (!messages.isEmpty()) {
            view.add("LastMessage", messages.get(messages.size() - 1));
        }
        return view;
    }
}
