package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend.ApiError;
import backend.Backend.Call;
import backend.Backend.Store;
import backend.Backend.Store.Event;

/**
 * The v2 API (/v2) and the exhibitor API (/exhibitor). Every answer is the envelope
 * {"Value": ...}; a refusal is {"Message": ..., "ErrorCode": ...} with the HTTP status. Event
 * calls name their event with the applicationid parameter.
 */
class Api {

    private static final JsonPrimitive TRUE = new JsonPrimitive(true);

    static void register(final Backend backend) {
        final Store store = backend.store;

        // ----- bundles and events -----

        backend.route("GET", "/v2/bundles/{id}", call -> {
            JsonObject bundle = store.bundles.get(call.part(1));
            if (bundle == null) {
                throw new ApiError(404, "No such bundle: " + call.part(1));
            }
            return Backend.array(java.util.Collections.singletonList(bundle));
        });

        backend.route("GET", "/v2/applications", call -> {
            JsonObject user = call.requireGlobalUser();
            JsonArray events = new JsonArray();
            for (Event event : store.events.values()) {
                if (mayJoin(event, user)) {
                    events.add(event.info);
                }
            }
            return events;
        });

        backend.route("GET", "/v2/applications/{id}", call -> {
            Event event = joinableEvent(store, call);
            return Backend.array(java.util.Collections.singletonList(event.info));
        });

        // Links the global user to the event: the event user, with the token that signs its calls.
        backend.route("POST", "/v2/applications/{id}/users", call -> {
            Event event = joinableEvent(store, call);
            JsonObject globalUser = call.requireGlobalUser();
            String userId = Backend.string(globalUser, "Id");
            JsonObject user = event.users.get(userId);
            if (user == null) {
                user = newEventUser(globalUser, new JsonObject());
                event.users.put(userId, user);
            }
            return Backend.array(java.util.Collections.singletonList(user));
        });

        // ----- the event user -----

        backend.route("GET", "/v2/users", call -> {
            Event event = call.requireEvent();
            call.requireEventUser(event);
            JsonArray users = new JsonArray();
            for (JsonObject user : event.users.values()) {
                users.add(publicEventUser(user));
            }
            return users;
        });

        backend.route("GET", "/v2/users/me/settings", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject settings = event.collection("Settings").get(Backend.string(user, "Id"));
            if (settings == null) {
                settings = new JsonObject();
                settings.addProperty("ReceiveFromFollowers", true);
                settings.addProperty("SendToFollowers", true);
                settings.add("AllowMessaging", user.get("AllowMessaging"));
            }
            return settings;
        });

        backend.route("PUT", "/v2/users/me/settings", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject settings = call.jsonObject();
            event.collection("Settings").put(Backend.string(user, "Id"), settings);
            if (settings.has("AllowMessaging")) {
                user.add("AllowMessaging", settings.get("AllowMessaging"));
            }
            return TRUE;
        });

        backend.route("PUT", "/v2/users/{id}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            if (!call.part(1).equals(Backend.string(user, "Id"))) {
                throw new ApiError(403, "Only the own profile can be changed");
            }
            // The roles and the score the organiser gives (badge scanner, exhibitor) are not the
            // user's to change.
            for (Map.Entry<String, JsonElement> field : call.jsonObject().entrySet()) {
                String key = field.getKey();
                if (!key.equals("Id") && !key.equals("PasswordToken") && !key.equals("Following")
                        && !key.equals("IsScanner") && !key.equals("IsExhibitor") && !key.equals("Score")) {
                    user.add(key, field.getValue());
                }
            }
            user.addProperty("IsProfileSetup", true);
            return user;
        });

        backend.route("POST", "/v2/users/me/following/{id}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject followed = eventUser(event, call.part(1));
            if (!contains(user.getAsJsonArray("Following"), call.part(1))) {
                user.getAsJsonArray("Following").add(call.part(1));
            }
            return publicEventUser(followed);
        });

        backend.route("DELETE", "/v2/users/me/following/{id}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject followed = eventUser(event, call.part(1));
            user.getAsJsonArray("Following").remove(new JsonPrimitive(call.part(1)));
            return publicEventUser(followed);
        });

        backend.route("PUT", "/v2/users/me/groups", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonElement groups = call.json();
            if (!groups.isJsonArray()) {
                throw new ApiError(400, "Groups must be a list");
            }
            user.add("UserGroups", groups);
            return user;
        });

        backend.route("POST", "/v2/users/me/muted/{id}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            eventUser(event, call.part(1));
            if (!user.has("MutedUserIds")) {
                user.add("MutedUserIds", new JsonArray());
            }
            if (!contains(user.getAsJsonArray("MutedUserIds"), call.part(1))) {
                user.getAsJsonArray("MutedUserIds").add(call.part(1));
            }
            return TRUE;
        });

        backend.route("POST", "/v2/users/me/logout", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            String registrationId = Backend.string(call.jsonObject(), "PushRegistrationId");
            if (registrationId != null) {
                event.collection("Devices").remove(registrationId);
            }
            // The event user's token signs nothing any more; linking again issues a new one.
            user.addProperty("PasswordToken", Backend.randomToken());
            return TRUE;
        });

        backend.route("POST", "/v2/users/me/devices", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject device = call.jsonObject();
            device.addProperty("UserId", Backend.string(user, "Id"));
            event.collection("Devices").put(Backend.string(device, "RegistrationId"), device);
            return TRUE;
        });

        backend.route("POST", "/v2/users/me/image", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject image = storeImage(backend, call);
            user.add("ImageUrl", image.get("Url"));
            return image;
        });

        backend.route("POST", "/v2/users/me/oauth/{partner}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            String accessToken = Backend.string(call.jsonObject(), "AccessToken");
            if (accessToken == null) {
                throw new ApiError(400, "AccessToken is missing");
            }
            String partner = call.part(1).toLowerCase();
            user.addProperty(partnerFlag(partner), true);
            if (partner.equals("linkedin")) {
                user.addProperty("LinkedInId", Integer.toHexString(accessToken.hashCode()));
            }
            return user;
        });

        backend.route("DELETE", "/v2/users/me/oauth/{partner}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            String partner = call.part(1).toLowerCase();
            user.addProperty(partnerFlag(partner), false);
            if (partner.equals("linkedin")) {
                user.remove("LinkedInId");
            }
            return user;
        });

        backend.route("POST", "/v2/users/{id}/messages", call -> {
            Event event = call.requireEvent();
            JsonObject sender = call.requireEventUser(event);
            JsonObject recipient = eventUser(event, call.part(1));
            if (recipient.has("AllowMessaging") && !recipient.get("AllowMessaging").getAsBoolean()) {
                throw new ApiError(403, "The user does not accept messages");
            }
            JsonObject message = call.jsonObject();
            message.addProperty("Id", store.newId());
            message.addProperty("FromUserId", Backend.string(sender, "Id"));
            message.addProperty("ToUserId", call.part(1));
            message.addProperty("Created", Backend.now());
            event.collection("UserMessages").put(Backend.string(message, "Id"), message);
            mail(store, "UserMessage", recipient, message);
            return message;
        });

        backend.route("POST", "/v2/users/{id}/notes/email", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            if (!call.part(1).equals(Backend.string(user, "Id"))) {
                throw new ApiError(403, "Notes go to their owner only");
            }
            return mail(store, "Notes", user, call.jsonObject());
        });

        // People followed by the given user whom the caller does not follow yet.
        backend.route("GET", "/v2/users/{id}/recommendations", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject followed = eventUser(event, call.part(1));
            JsonArray recommendations = new JsonArray();
            for (JsonElement id : followed.getAsJsonArray("Following")) {
                String candidate = id.getAsString();
                if (!candidate.equals(Backend.string(user, "Id")) && !contains(user.getAsJsonArray("Following"), candidate)) {
                    JsonObject recommendation = new JsonObject();
                    recommendation.addProperty("Id", candidate);
                    recommendation.addProperty("AlgorithmId", 1);
                    recommendations.add(recommendation);
                }
            }
            return recommendations;
        });

        backend.route("GET", "/v2/users/{id}/dump", call -> {
            Event event = call.requireEvent();
            JsonObject caller = call.requireEventUser(event);
            String userId = call.part(1);
            if (!userId.equals(Backend.string(caller, "Id"))) {
                throw new ApiError(403, "A user dump is for its user only");
            }
            // In the form the app stores: favorites as {"Id": itemId, "IsWaitlisted"}, follows and
            // likes as ids.
            JsonObject dump = new JsonObject();
            dump.add("User", caller);
            JsonArray favorites = new JsonArray();
            for (JsonObject favorite : event.collection("Favorites").values()) {
                if (userId.equals(Backend.string(favorite, "UserId"))) {
                    JsonObject entry = new JsonObject();
                    entry.add("Id", favorite.get("ItemId"));
                    entry.add("IsWaitlisted", favorite.get("IsWaitlisted"));
                    favorites.add(entry);
                }
            }
            dump.add("Favorites", favorites);
            dump.add("Ratings", byUser(event.collection("Ratings"), userId));
            JsonArray followers = new JsonArray();
            for (JsonObject other : event.users.values()) {
                if (contains(other.getAsJsonArray("Following"), userId)) {
                    followers.add(Backend.string(other, "Id"));
                }
            }
            dump.add("Following", caller.getAsJsonArray("Following"));
            dump.add("Followers", followers);
            JsonArray likes = new JsonArray();
            for (JsonObject activity : event.collection("Activities").values()) {
                if (contains(activity.getAsJsonArray("LikedBy"), userId)) {
                    likes.add(Backend.string(activity, "MappingId"));
                }
            }
            dump.add("Likes", likes);
            return dump;
        });

        // The event's badges, each with "IsAcquired" for the user (awards: "AwardedBadges" entries
        // {"UserId", "BadgeId"}).
        backend.route("GET", "/v2/users/{id}/badges", call -> {
            Event event = call.requireEvent();
            call.requireEventUser(event);
            String userId = eventUser(event, call.part(1)).get("Id").getAsString();
            JsonArray badges = new JsonArray();
            for (JsonObject badge : event.collection("Badges").values()) {
                boolean acquired = false;
                for (JsonObject award : event.collection("AwardedBadges").values()) {
                    acquired |= userId.equals(Backend.string(award, "UserId"))
                            && Backend.string(badge, "Id").equals(Backend.string(award, "BadgeId"));
                }
                JsonObject view = badge.deepCopy();
                view.addProperty("IsAcquired", acquired);
                badges.add(view);
            }
            return badges;
        });

        backend.route("POST", "/v2/users/{id}/favorites", call -> {
            Event event = call.requireEvent();
            JsonObject user = ownUser(call, event);
            String itemId = Backend.string(call.jsonObject(), "ItemId");
            event.item(String.valueOf(itemId));
            String key = Backend.string(user, "Id") + ":" + itemId;
            JsonObject favorite = event.collection("Favorites").get(key);
            if (favorite == null) {
                favorite = new JsonObject();
                favorite.addProperty("Id", store.newId());
                favorite.addProperty("UserId", Backend.string(user, "Id"));
                favorite.addProperty("ItemId", itemId);
                favorite.addProperty("IsWaitlisted", false);
                favorite.addProperty("Created", Backend.now());
                event.collection("Favorites").put(key, favorite);
            }
            return favorite;
        });

        backend.route("DELETE", "/v2/users/{id}/favorites/{item}", call -> {
            Event event = call.requireEvent();
            JsonObject user = ownUser(call, event);
            JsonObject favorite = event.collection("Favorites").remove(Backend.string(user, "Id") + ":" + call.part(2));
            if (favorite == null) {
                throw new ApiError(404, "Not a favorite");
            }
            return favorite;
        });

        // ----- items -----

        backend.route("POST", "/v2/items/{id}/ratings", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject item = event.item(call.part(1));
            JsonObject request = call.jsonObject();
            String key = Backend.string(user, "Id") + ":" + call.part(1);
            JsonObject rating = event.collection("Ratings").get(key);
            if (rating == null) {
                rating = new JsonObject();
                rating.addProperty("Id", store.newId());
                event.collection("Ratings").put(key, rating);
            }
            rating.add("Item", idObject(Backend.string(item, "Id")));
            rating.add("Source", publicEventUser(user));
            rating.add("Rating", request.get("Rating"));
            rating.add("Comments", request.get("Comments"));
            rating.add("ActivityId", request.get("ActivityId"));
            rating.addProperty("Created", Backend.now());
            return rating;
        });

        backend.route("POST", "/v2/items/{id}/messages", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject item = event.item(call.part(1));
            JsonObject message = call.jsonObject();
            message.addProperty("Id", store.newId());
            message.addProperty("ItemId", call.part(1));
            message.addProperty("FromUserId", Backend.string(user, "Id"));
            message.addProperty("Created", Backend.now());
            event.collection("ItemMessages").put(Backend.string(message, "Id"), message);
            for (JsonObject staff : event.users.values()) {
                if (event.isStaff(item, Backend.string(staff, "Id"))) {
                    mail(store, "ItemMessage", staff, message);
                }
            }
            return message;
        });

        backend.route("POST", "/v2/items/{id}/showups", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            event.item(call.part(1));
            JsonObject showup = new JsonObject();
            showup.addProperty("ItemId", call.part(1));
            showup.addProperty("UserId", Backend.string(user, "Id"));
            showup.addProperty("Created", Backend.now());
            event.collection("Showups").put(store.newId(), showup);
            return TRUE;
        });

        // A badge scan at a session, kept once per "SyncId"; "EventId" names the event it was made
        // in, which may differ from the app's current one.
        backend.route("POST", "/v2/items/{id}/scans", call -> {
            JsonObject scan = call.jsonObject();
            String eventId = Backend.string(scan, "EventId");
            Event event = eventId != null ? store.events.get(eventId) : call.requireEvent();
            if (event == null) {
                throw new ApiError(404, "No such event: " + eventId);
            }
            JsonObject user = call.requireEventUser(event);
            event.item(call.part(1));
            if (Backend.string(scan, "SyncId") == null) {
                throw new ApiError(400, "A scan needs a SyncId");
            }
            scan.addProperty("SessionId", call.part(1));
            scan.addProperty("ScannedBy", Backend.string(user, "Id"));
            event.collection("Scans").put(Backend.string(scan, "SyncId"), scan);
            return scan;
        });

        backend.route("GET", "/v2/items/{id}/scans", call -> {
            Event event = call.requireEvent();
            call.requireEventUser(event);
            event.item(call.part(1));
            return byField(event.collection("Scans"), "SessionId", call.part(1));
        });

        // All organiser data of the event, one list per collection (polls with their results),
        // the feed's posts ("Activities", the organiser's and the attendees') with the hashtags
        // used in them, and the event's users.
        backend.route("GET", "/v2/dump", call -> {
            Event event = call.requireEvent();
            JsonObject caller = call.requireEventUser(event);
            JsonObject dump = new JsonObject();
            Set<String> names = new LinkedHashSet<>(event.organiserCollections);
            names.add("Activities");
            for (String name : names) {
                JsonArray entries = new JsonArray();
                for (JsonObject entry : event.collection(name).values()) {
                    entries.add(name.equals("Polls") ? pollView(event, entry, caller) : entry);
                }
                dump.add(name, entries);
            }
            JsonArray users = new JsonArray();
            for (JsonObject user : event.users.values()) {
                users.add(publicEventUser(user));
            }
            dump.add("Users", users);
            dump.add("Hashtags", hashtags(event));
            return dump;
        });

        backend.route("POST", "/v2/satisfactions/{id}/responses", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            if (!event.collection("Satisfactions").containsKey(call.part(1))) {
                throw new ApiError(404, "No such satisfaction question");
            }
            JsonObject response = call.jsonObject();
            response.addProperty("SatisfactionId", call.part(1));
            response.addProperty("UserId", Backend.string(user, "Id"));
            event.collection("SatisfactionResponses").put(call.part(1) + ":" + Backend.string(user, "Id"), response);
            return TRUE;
        });

        backend.route("POST", "/v2/offers/{id}/redemptions", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            if (!event.collection("TargetedOffers").containsKey(call.part(1))) {
                throw new ApiError(404, "No such offer");
            }
            JsonObject redemption = call.jsonObject();
            redemption.addProperty("OfferId", call.part(1));
            redemption.addProperty("UserId", Backend.string(user, "Id"));
            redemption.addProperty("Created", Backend.now());
            event.collection("Redemptions").put(call.part(1) + ":" + Backend.string(user, "Id"), redemption);
            return TRUE;
        });

        backend.route("POST", "/v2/metrics", call -> {
            JsonElement metrics = call.json();
            JsonArray list = metrics.isJsonArray() ? metrics.getAsJsonArray() : Backend.array(java.util.Collections.singletonList(metrics));
            for (JsonElement metric : list) {
                store.metrics.add(metric.isJsonObject() ? metric.getAsJsonObject() : new JsonObject());
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Received", list.size());
            return answer;
        });

        backend.route("GET", "/v2/images/{id}", call -> {
            byte[] image = store.images.get(call.part(1));
            if (image == null) {
                throw new ApiError(404, "No such image");
            }
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/jpeg", Backend.bytes(image), image.length);
        });

        // ----- activity feed -----

        // A post ("check-in") by the caller, about an item when "ItemId" is given.
        backend.route("POST", "/v2/activities", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject request = call.jsonObject();
            String itemId = Backend.string(request, "ItemId");
            // A check-in's activity id is its check-in id (the MappingId) behind "checkin_"; each
            // post is a group of its own.
            String checkinId = store.newId();
            JsonObject activity = new JsonObject();
            activity.addProperty("ActivityId", "checkin_" + checkinId);
            activity.addProperty("MappingId", checkinId);
            activity.addProperty("ActivityGroupId", "checkin_" + checkinId);
            activity.addProperty("Type", "checkin");
            activity.add("Source", publicEventUser(user));
            if (itemId != null) {
                activity.add("Target", idObject(Backend.string(event.item(itemId), "Id")));
            }
            activity.add("Notes", request.get("Notes"));
            activity.add("MetadataTags", request.get("MetadataTags"));
            activity.addProperty("Created", Backend.now());
            event.collection("Activities").put(Backend.string(activity, "ActivityId"), activity);
            return activity;
        });

        backend.route("GET", "/v2/activities/{id}", call -> {
            Event event = call.requireEvent();
            call.requireEventUser(event);
            return activity(event, call.part(1));
        });

        backend.route("DELETE", "/v2/activities/{id}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject activity = activity(event, call.part(1));
            JsonObject source = activity.getAsJsonObject("Source");
            if (source == null || !Backend.string(user, "Id").equals(Backend.string(source, "Id"))) {
                throw new ApiError(403, "Only the author can delete a post");
            }
            return event.collection("Activities").remove(Backend.string(activity, "ActivityId"));
        });

        backend.route("POST", "/v2/activities/{id}/flags", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject activity = activity(event, call.part(1));
            addOnce(activity, "FlaggedBy", Backend.string(user, "Id"));
            return TRUE;
        });

        backend.route("POST", "/v2/activities/{id}/likes", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject activity = activity(event, call.part(1));
            addOnce(activity, "LikedBy", Backend.string(user, "Id"));
            activity.addProperty("LikeCount", activity.getAsJsonArray("LikedBy").size());
            return activity;
        });

        backend.route("DELETE", "/v2/activities/{id}/likes", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject activity = activity(event, call.part(1));
            if (activity.has("LikedBy")) {
                activity.getAsJsonArray("LikedBy").remove(new JsonPrimitive(Backend.string(user, "Id")));
                activity.addProperty("LikeCount", activity.getAsJsonArray("LikedBy").size());
            }
            return activity;
        });

        backend.route("POST", "/v2/activities/{id}/comments", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject activity = activity(event, call.part(1));
            JsonObject comment = call.jsonObject();
            comment.addProperty("Id", store.newId());
            comment.add("User", publicEventUser(user));
            comment.addProperty("Created", Backend.now());
            if (!activity.has("Comments")) {
                activity.add("Comments", new JsonArray());
            }
            activity.getAsJsonArray("Comments").add(comment);
            return activity;
        });

        backend.route("DELETE", "/v2/activities/{id}/comments/{comment}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject activity = activity(event, call.part(1));
            JsonArray comments = activity.has("Comments") ? activity.getAsJsonArray("Comments") : new JsonArray();
            for (JsonElement element : comments) {
                JsonObject comment = element.getAsJsonObject();
                if (call.part(2).equals(Backend.string(comment, "Id"))) {
                    if (!Backend.string(user, "Id").equals(Backend.string(comment.getAsJsonObject("User"), "Id"))) {
                        throw new ApiError(403, "Only the author can delete a comment");
                    }
                    comments.remove(element);
                    return activity;
                }
            }
            throw new ApiError(404, "No such comment");
        });

        backend.route("POST", "/v2/activities/{id}/photos", call -> {
            Event event = call.requireEvent();
            call.requireEventUser(event);
            JsonObject activity = activity(event, call.part(1));
            JsonObject image = storeImage(backend, call);
            if (!activity.has("Images")) {
                activity.add("Images", new JsonArray());
            }
            activity.getAsJsonArray("Images").add(image);
            return image;
        });

        // ----- polls -----

        backend.route("GET", "/v2/polls", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonArray polls = new JsonArray();
            for (JsonObject poll : event.collection("Polls").values()) {
                if (Backend.string(poll, "ItemId") == null) {
                    polls.add(pollView(event, poll, user));
                }
            }
            return polls;
        });

        // The back-off header tells the app how soon to ask again for the poll's results.
        backend.route("GET", "/v2/polls/{id}", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            Response response = Backend.json(Response.Status.OK,
                    Backend.envelope(pollView(event, poll(event, call.part(1)), user)));
            response.addHeader("X-DDAPI-Backoff", Integer.toString(Backend.POLL_BACKOFF_SECONDS));
            return response;
        });

        backend.route("POST", "/v2/polls/{id}/responses", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject poll = poll(event, call.part(1));
            String optionId = Backend.string(call.jsonObject(), "OptionId");
            boolean known = false;
            for (JsonElement option : poll.getAsJsonArray("Options")) {
                known |= Backend.string(option.getAsJsonObject(), "Id").equals(optionId);
            }
            if (!known) {
                throw new ApiError(400, "No such option: " + optionId);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("PollId", call.part(1));
            answer.addProperty("UserId", Backend.string(user, "Id"));
            answer.addProperty("OptionId", optionId);
            answer.addProperty("Created", Backend.now());
            event.collection("PollAnswers").put(call.part(1) + ":" + Backend.string(user, "Id"), answer);
            JsonObject result = new JsonObject();
            result.add("Poll", pollView(event, poll, user));
            return result;
        });

        Exhibitor.register(backend);
    }

    // ----- helpers -----

    static boolean mayJoin(Event event, JsonObject globalUser) {
        String email = Backend.string(globalUser, "EmailAddress");
        return email != null && event.attendees.contains(email.toLowerCase());
    }

    private static Event joinableEvent(Store store, Call call) throws ApiError {
        JsonObject user = call.requireGlobalUser();
        Event event = store.events.get(call.part(1));
        if (event == null) {
            throw new ApiError(404, "No such event: " + call.part(1));
        }
        if (!mayJoin(event, user)) {
            throw new ApiError(403, "Not invited to this event");
        }
        return event;
    }

    static JsonObject eventUser(Event event, String userId) throws ApiError {
        JsonObject user = event.users.get(userId);
        if (user == null) {
            throw new ApiError(404, "No such user: " + userId);
        }
        return user;
    }

    /** The caller, who must be the user the path names. */
    private static JsonObject ownUser(Call call, Event event) throws ApiError {
        JsonObject user = call.requireEventUser(event);
        if (!call.part(1).equals(Backend.string(user, "Id"))) {
            throw new ApiError(403, "Not the caller's own data");
        }
        return user;
    }

    /**
     * A new event user: the global user's profile, the given fields over it, and a fresh token
     * that signs the event user's calls.
     */
    static JsonObject newEventUser(JsonObject globalUser, JsonObject fields) {
        JsonObject user = new JsonObject();
        for (String key : new String[]{"Id", "UserName", "EmailAddress", "FirstName", "LastName", "Title", "Company"}) {
            if (globalUser.has(key)) {
                user.add(key, globalUser.get(key));
            }
        }
        // The identifier on the attendee's badge: the organiser's ("UserIdentifierId"), else the id.
        String identifier = Backend.string(globalUser, "UserIdentifierId");
        user.addProperty("UserIdentifierId", identifier != null ? identifier : Backend.string(globalUser, "Id"));
        user.addProperty("PasswordToken", Backend.randomToken());
        user.addProperty("IsProfileSetup", false);
        user.addProperty("AllowMessaging", true);
        user.add("Following", new JsonArray());
        user.add("UserGroups", new JsonArray());
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            user.add(field.getKey(), field.getValue());
        }
        return user;
    }

    static JsonObject publicEventUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("PasswordToken");
        copy.remove("MutedUserIds");
        return copy;
    }

    static JsonObject idObject(String id) {
        JsonObject object = new JsonObject();
        object.addProperty("Id", id);
        return object;
    }

    static boolean contains(JsonArray array, String value) {
        return array != null && array.contains(new JsonPrimitive(value));
    }

    static void addOnce(JsonObject object, String arrayName, String value) {
        if (!object.has(arrayName)) {
            object.add(arrayName, new JsonArray());
        }
        if (!contains(object.getAsJsonArray(arrayName), value)) {
            object.getAsJsonArray(arrayName).add(value);
        }
    }

    static JsonArray byField(Map<String, JsonObject> collection, String field, String value) {
        JsonArray result = new JsonArray();
        for (JsonObject entry : collection.values()) {
            if (value.equals(Backend.string(entry, field))) {
                result.add(entry);
            }
        }
        return result;
    }

    private static JsonArray byUser(Map<String, JsonObject> ratings, String userId) {
        JsonArray result = new JsonArray();
        for (JsonObject rating : ratings.values()) {
            if (userId.equals(Backend.string(rating.getAsJsonObject("Source"), "Id"))) {
                result.add(rating);
            }
        }
        return result;
    }

    static JsonObject mail(Store store, String kind, JsonObject to, JsonObject content) {
        JsonObject mail = new JsonObject();
        mail.addProperty("Id", store.newId());
        mail.addProperty("Kind", kind);
        mail.addProperty("To", Backend.string(to, "EmailAddress"));
        mail.add("Content", content);
        mail.addProperty("Created", Backend.now());
        store.outbox.add(mail);
        return mail;
    }

    private static JsonObject storeImage(Backend backend, Call call) throws ApiError {
        if (call.body.length == 0) {
            throw new ApiError(400, "No image");
        }
        String id = backend.store.newId();
        backend.store.images.put(id, call.body);
        JsonObject image = new JsonObject();
        image.addProperty("Id", id);
        image.addProperty("Url", backend.baseUrl() + "/v2/images/" + id);
        return image;
    }

    private static String partnerFlag(String partner) throws ApiError {
        switch (partner) {
            case "linkedin":
                return "IsOAuthConnectedToLinkedIn";
            case "twitter":
                return "IsOAuthConnectedToTwitter";
            case "facebook":
                return "IsOAuthConnectedToFacebook";
            default:
                throw new ApiError(404, "No such partner: " + partner);
        }
    }

    /** A post by its activity id or by its MappingId (the check-in id the likes name). */
    private static JsonObject activity(Event event, String id) throws ApiError {
        JsonObject activity = event.collection("Activities").get(id);
        for (JsonObject post : event.collection("Activities").values()) {
            if (activity == null && id.equals(Backend.string(post, "MappingId"))) {
                activity = post;
            }
        }
        if (activity == null) {
            throw new ApiError(404, "No such post: " + id);
        }
        return activity;
    }

    /** The hashtags ("#" and a word) used in the posts' notes, each {"Name", "Count"}. */
    private static JsonArray hashtags(Event event) {
        Map<String, Integer> counts = new java.util.TreeMap<>();
        for (JsonObject post : event.collection("Activities").values()) {
            java.util.regex.Matcher tag = java.util.regex.Pattern.compile("#(\\w+)").matcher(String.valueOf(Backend.string(post, "Notes")));
            while (tag.find()) {
                counts.merge(tag.group(1), 1, Integer::sum);
            }
        }
        JsonArray hashtags = new JsonArray();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JsonObject hashtag = new JsonObject();
            hashtag.addProperty("Name", count.getKey());
            hashtag.addProperty("Count", count.getValue());
            hashtags.add(hashtag);
        }
        return hashtags;
    }

    private static JsonObject poll(Event event, String id) throws ApiError {
        JsonObject poll = event.collection("Polls").get(id);
        if (poll == null) {
            throw new ApiError(404, "No such poll: " + id);
        }
        return poll;
    }

    /**
     * The poll with its results counted from the answers ("Responses": count, per option count,
     * the latest answerers) and the caller's own answer ("UserResponse").
     */
    static JsonObject pollView(Event event, JsonObject poll, JsonObject user) {
        String pollId = Backend.string(poll, "Id");
        JsonObject view = poll.deepCopy();
        List<JsonObject> answers = new ArrayList<>();
        for (JsonObject answer : event.collection("PollAnswers").values()) {
            if (pollId.equals(Backend.string(answer, "PollId"))) {
                answers.add(answer);
            }
        }
        JsonArray optionCounts = new JsonArray();
        for (JsonElement element : poll.getAsJsonArray("Options")) {
            String optionId = Backend.string(element.getAsJsonObject(), "Id");
            int count = 0;
            for (JsonObject answer : answers) {
                count += optionId.equals(Backend.string(answer, "OptionId")) ? 1 : 0;
            }
            JsonObject optionCount = new JsonObject();
            optionCount.addProperty("Id", optionId);
            optionCount.addProperty("Count", count);
            optionCounts.add(optionCount);
        }
        JsonArray recentUsers = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (int i = answers.size() - 1; i >= 0 && recentUsers.size() < 5; i--) {
            String userId = Backend.string(answers.get(i), "UserId");
            JsonObject answerer = event.users.get(userId);
            if (answerer != null && seen.add(userId)) {
                recentUsers.add(publicEventUser(answerer));
            }
        }
        JsonObject responses = new JsonObject();
        responses.addProperty("Id", pollId);
        responses.addProperty("Count", answers.size());
        responses.add("Options", optionCounts);
        responses.add("RecentUsers", recentUsers);
        view.add("Responses", responses);
        JsonObject own = event.collection("PollAnswers").get(pollId + ":" + Backend.string(user, "Id"));
        view.add("UserResponse", own == null ? null : own.get("OptionId"));
        return view;
    }
}
