package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.Backend.ApiError;
import backend.Backend.Store;
import backend.Backend.Store.Event;

/**
 * What an organiser does before attendees come: the app bundle, the event with its configuration,
 * the people invited (who become users of the identity service), and the event's data by
 * collection ("Items", "Lists", "Polls", "Activities", "Rooms", "Products", "Collateral",
 * "TargetedOffers", "Satisfactions", ...), which the data dump hands to the app.
 *
 * POST /organiser/bundles/{id}                     the bundle's AppInfo
 * POST /organiser/events                           the event (Admin JSON); answers it with its Id
 * POST /organiser/events/{id}/attendees            {"EmailAddress", "Password", "FirstName", ...}
 * POST /organiser/events/{id}/data/{collection}    one entry or a list, each with an "Id"
 * GET  /organiser/outbox                           the mails the backend sent (magic link codes)
 */
class Organiser {

    static void register(final Backend backend) {
        final Store store = backend.store;

        backend.route("POST", "/organiser/bundles/{id}", call -> {
            JsonObject bundle = call.jsonObject();
            bundle.addProperty("Id", call.part(1));
            store.bundles.put(call.part(1), bundle);
            return bundle;
        });

        backend.route("POST", "/organiser/events", call -> {
            JsonObject info = call.jsonObject();
            if (Backend.string(info, "Id") == null) {
                info.addProperty("Id", store.newId());
            }
            if (!info.has("Updated")) {
                info.addProperty("Updated", Backend.now());
            }
            store.events.put(Backend.string(info, "Id"), new Event(info));
            return info;
        });

        backend.route("POST", "/organiser/events/{id}/attendees", call -> {
            Event event = event(store, call.part(1));
            JsonObject attendee = call.jsonObject();
            String email = Backend.string(attendee, "EmailAddress");
            if (email == null) {
                throw new ApiError(400, "An attendee needs an EmailAddress");
            }
            JsonObject user = store.userByEmail(email);
            if (user == null) {
                user = attendee;
                user.addProperty("Id", store.newId());
                user.addProperty("UserName", email);
                user.addProperty("PasswordToken", Backend.randomToken());
                user.addProperty("Updated", Backend.now());
                store.users.put(Backend.string(user, "Id"), user);
            }
            event.attendees.add(email.toLowerCase());
            return Store.publicUser(user);
        });

        backend.route("POST", "/organiser/events/{id}/data/{collection}", call -> {
            Event event = event(store, call.part(1));
            String name = call.part(2);
            JsonElement body = call.json();
            JsonArray entries = body.isJsonArray() ? body.getAsJsonArray() : Backend.array(java.util.Collections.singletonList(body));
            for (JsonElement element : entries) {
                JsonObject entry = element.getAsJsonObject();
                // Posts are keyed by "ActivityId" and offers by "OfferId", as the app reads them.
                String key = name.equals("Activities") ? "ActivityId" : name.equals("TargetedOffers") ? "OfferId" : "Id";
                if (Backend.string(entry, key) == null) {
                    entry.addProperty(key, store.newId());
                }
                if (name.equals("Rooms") && !entry.has("Members")) {
                    entry.add("Members", new JsonArray());
                }
                event.collection(name).put(Backend.string(entry, key), entry);
            }
            event.organiserCollections.add(name);
            return entries;
        });

        backend.route("GET", "/organiser/outbox", call -> Backend.array(store.outbox));
    }

    private static Event event(Store store, String id) throws ApiError {
        Event event = store.events.get(id);
        if (event == null) {
            throw new ApiError(404, "No such event: " + id);
        }
        return event;
    }
}
