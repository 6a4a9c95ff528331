package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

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
 * POST /organiser/events/{id}/users                a person of the event (speaker), or an attendee's event user
 * POST /organiser/events/{id}/grid                 grid entries added to the event's configuration
 * POST /organiser/events/{id}/data/{collection}    one entry or a list, each with an "Id"
 * GET  /organiser/events/{id}/data/{collection}    what the collection holds
 * POST /organiser/events/{id}/assets               the event's assets package, a zip
 * POST /organiser/plugins/{file}                   a React plugin's JS bundle; answers its URL
 * GET  /organiser/outbox                           the mails the backend sent (magic link codes)
 * GET  /organiser/metrics                          the analytics metrics the apps sent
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

        // A person of the event as the organiser enters them, e.g. a speaker {"FirstName", "Bio"...},
        // who is then an event user without signing in; with the "Id" of an invited attendee, the
        // event user the attendee gets on signing in, e.g. {"Id": userId, "IsScanner": true}.
        backend.route("POST", "/organiser/events/{id}/users", call -> {
            Event event = event(store, call.part(1));
            JsonObject fields = call.jsonObject();
            if (Backend.string(fields, "Id") == null) {
                fields.addProperty("Id", store.newId());
            }
            JsonObject globalUser = store.users.get(Backend.string(fields, "Id"));
            JsonObject user = Api.newEventUser(globalUser != null ? globalUser : new JsonObject(), fields);
            event.users.put(Backend.string(user, "Id"), user);
            return Api.publicEventUser(user);
        });

        // Adds entries (one or a list, {"Title", "Url": {"Android": "dd://agenda/12"}}) to the
        // event's grid of micro apps, which the app reads from the configuration.
        backend.route("POST", "/organiser/events/{id}/grid", call -> {
            Event event = event(store, call.part(1));
            JsonElement body = call.json();
            JsonArray grid = event.info.getAsJsonObject("Configuration").getAsJsonArray("Grid");
            if (body.isJsonArray()) {
                grid.addAll(body.getAsJsonArray());
            } else {
                grid.add(body);
            }
            return grid;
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
                // A room always has its creation time, which the app stores with it.
                if (name.equals("Rooms") && !entry.has("Created")) {
                    entry.addProperty("Created", Backend.now());
                }
                // A post is its own group and record (MappingId) unless told otherwise.
                if (name.equals("Activities")) {
                    for (String field : new String[]{"MappingId", "ActivityGroupId"}) {
                        if (!entry.has(field)) {
                            entry.addProperty(field, Backend.string(entry, key));
                        }
                    }
                    if (!entry.has("Created")) {
                        entry.addProperty("Created", Backend.now());
                    }
                }
                event.collection(name).put(Backend.string(entry, key), entry);
            }
            event.organiserCollections.add(name);
            return entries;
        });

        // What the event holds in a collection, the organiser's and what users sent ("Scans", ...).
        backend.route("GET", "/organiser/events/{id}/data/{collection}", call ->
                Backend.array(event(store, call.part(1)).collection(call.part(2)).values()));

        // The body, a zip, is kept as it is and becomes the event's AssetPackageUrl.
        backend.route("POST", "/organiser/events/{id}/assets", call -> {
            Event event = event(store, call.part(1));
            store.assetPackages.put(event.id(), call.body);
            event.info.addProperty("AssetPackageUrl", backend.baseUrl() + "/assets/" + event.id() + ".zip");
            return event.info;
        });

        backend.route("GET", "/assets/{id}.zip", call -> {
            byte[] zip = store.assetPackages.get(call.part(1));
            if (zip == null) {
                throw new ApiError(404, "No assets package");
            }
            // Each download is kept, as "AssetDownloads".
            JsonObject download = new JsonObject();
            download.addProperty("Time", Backend.now());
            event(store, call.part(1)).collection("AssetDownloads").put(store.newId(), download);
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/zip", Backend.bytes(zip), zip.length);
        });

        // A venue map tile, as a map level's BaseUrl "http://.../tiles/%s/%s" (event, level) names
        // it: "<level>_<zoom>_<x>_<y>.png"; the organiser's "Tiles" entry of that Id holds it as
        // base64 "Png".
        backend.route("GET", "/tiles/{event}/{tile}.png", call -> {
            JsonObject tile = event(store, call.part(1)).collection("Tiles").get(call.part(2));
            if (tile == null) {
                throw new ApiError(404, "No such tile");
            }
            byte[] png = java.util.Base64.getDecoder().decode(Backend.string(tile, "Png"));
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "image/png", Backend.bytes(png), png.length);
        });

        // A React plugin's JS bundle, e.g. "polls.android.bundle", kept as posted and served to
        // the app from /plugins/{file} (a plugin route is that URL followed by "#plugin").
        final java.util.Map<String, byte[]> plugins = new java.util.HashMap<>();
        backend.route("POST", "/organiser/plugins/{file}", call -> {
            plugins.put(call.part(1), call.body);
            return new com.google.gson.JsonPrimitive(backend.baseUrl() + "/plugins/" + call.part(1));
        });
        backend.route("GET", "/plugins/{file}", call -> {
            byte[] bundle = plugins.get(call.part(1));
            if (bundle == null) {
                throw new ApiError(404, "No such plugin");
            }
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/javascript", Backend.bytes(bundle), bundle.length);
        });

        backend.route("GET", "/organiser/outbox", call -> Backend.array(store.outbox));
        backend.route("GET", "/organiser/metrics", call -> Backend.array(store.metrics));
    }

    private static Event event(Store store, String id) throws ApiError {
        Event event = store.events.get(id);
        if (event == null) {
            throw new ApiError(404, "No such event: " + id);
        }
        return event;
    }
}
