package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Backend.ApiError;
import backend.Backend.Call;
import backend.Backend.Store;
import backend.Backend.Store.Event;

/**
 * The exhibitor API (/exhibitor): leads and information requests, meetings with exhibitors and
 * attendees, collateral mails, and the exhibitor staff's data dump. Staff of an exhibitor item are
 * the user ids in its "StaffIds".
 */
class Exhibitor {

    static void register(final Backend backend) {
        final Store store = backend.store;

        // The caller's leads: the ones the caller scanned and the information requests sent to
        // the items the caller is staff of.
        backend.route("GET", "/exhibitor/leads", call -> {
            Event event = call.requireEvent();
            return leadsOf(event, call.requireEventUser(event));
        });

        backend.route("POST", "/exhibitor/leads", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject lead = call.jsonObject();
            lead.addProperty("Id", store.newId());
            lead.addProperty("OwnerId", Backend.string(user, "Id"));
            lead.addProperty("Synced", true);
            // The app's own "in flight" mark is not the server's to keep.
            lead.addProperty("Syncing", false);
            if (!lead.has("Created")) {
                lead.addProperty("Created", Backend.now());
            }
            lead.addProperty("Updated", Backend.now());
            event.collection("Leads").put(Backend.string(lead, "Id"), lead);
            // The stored lead comes first, then the caller's others.
            JsonArray leads = new JsonArray();
            leads.add(lead);
            for (JsonElement other : leadsOf(event, user)) {
                if (other != lead) {
                    leads.add(other);
                }
            }
            return leads;
        });

        backend.route("POST", "/exhibitor/items/{id}/informationrequests", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            event.item(call.part(1));
            String key = "request:" + call.part(1) + ":" + Backend.string(user, "Id");
            JsonObject request = event.collection("Leads").get(key);
            if (request == null) {
                request = new JsonObject();
                request.addProperty("Id", store.newId());
                request.addProperty("ItemId", call.part(1));
                request.add("User", Api.publicEventUser(user));
                request.addProperty("Source", 1);
                request.addProperty("Created", Backend.now());
                event.collection("Leads").put(key, request);
            }
            request.add("Notes", call.jsonObject().get("ProductName"));
            request.addProperty("Updated", Backend.now());
            return requestsBy(event, user);
        });

        backend.route("DELETE", "/exhibitor/items/{id}/informationrequests", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            if (event.collection("Leads").remove("request:" + call.part(1) + ":" + Backend.string(user, "Id")) == null) {
                throw new ApiError(404, "No information request for this item");
            }
            return requestsBy(event, user);
        });

        // The user's free times of the given length ("Availability", each with "StartTime" and
        // "EndTime"): from the event's start, or the next whole hour when that is later, to its
        // end, or a day later; a time that overlaps one of the user's meetings is left out.
        backend.route("GET", "/exhibitor/attendees/availability", call -> {
            Event event = call.requireEvent();
            call.requireEventUser(event);
            String userId = String.valueOf(call.query.get("userid"));
            Api.eventUser(event, userId);
            long length;
            try {
                length = Long.parseLong(String.valueOf(call.query.get("slotduration"))) * 60000L;
            } catch (NumberFormatException e) {
                throw new ApiError(400, "The slot duration is a number of minutes");
            }
            long hour = 3600000L;
            long start = Math.max(millis(event.info, "StartDate", 0), (System.currentTimeMillis() / hour + 1) * hour);
            long end = millis(event.info, "EndDate", start + 24 * hour);
            List<long[]> meetings = new ArrayList<>();
            for (JsonObject meeting : event.collection("Meetings").values()) {
                if (involves(meeting, userId) && !"cancelled".equals(Backend.string(meeting, "Status"))) {
                    meetings.add(new long[]{millis(meeting, "StartTime", 0), millis(meeting, "EndTime", 0)});
                }
            }
            JsonArray free = new JsonArray();
            for (long from = start; length > 0 && from + length <= end; from += length) {
                boolean busy = false;
                for (long[] meeting : meetings) {
                    busy |= from < meeting[1] && from + length > meeting[0];
                }
                if (!busy) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("StartTime", Backend.utc().format(new Date(from)));
                    slot.addProperty("EndTime", Backend.utc().format(new Date(from + length)));
                    free.add(slot);
                }
            }
            JsonObject availability = new JsonObject();
            availability.addProperty("UserId", userId);
            availability.addProperty("SlotDuration", call.query.get("slotduration"));
            availability.add("Availability", free);
            return availability;
        });

        // As the app reads them: a list of one model whose "Meetings" are the caller's meetings.
        backend.route("GET", "/exhibitor/meetings", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonArray meetings = new JsonArray();
            for (JsonObject meeting : event.collection("Meetings").values()) {
                if (involves(meeting, userId)) {
                    meetings.add(meetingView(event, meeting, userId));
                }
            }
            JsonObject model = new JsonObject();
            model.add("Meetings", meetings);
            JsonArray models = new JsonArray();
            models.add(model);
            return models;
        });

        backend.route("GET", "/exhibitor/meeting", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonArray meetings = new JsonArray();
            meetings.add(meetingView(event, meetingOf(event, call, userId), userId));
            JsonObject model = new JsonObject();
            model.add("Meetings", meetings);
            return model;
        });

        // {"MemberIDs": [..], "Time": {"StartTime", "EndTime"}, "Location", "Description",
        // "ExhibitorItemID"?, "OfferID"?}
        backend.route("POST", "/exhibitor/meetings", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject request = call.jsonObject();
            JsonObject time = request.getAsJsonObject("Time");
            if (time == null || !request.has("MemberIDs")) {
                throw new ApiError(400, "A meeting needs members and a time");
            }
            JsonObject meeting = new JsonObject();
            String id = store.newId();
            meeting.addProperty("MeetingID", id);
            meeting.addProperty("RequesterId", Backend.string(user, "Id"));
            JsonArray invitees = new JsonArray();
            for (JsonElement memberId : request.getAsJsonArray("MemberIDs")) {
                Api.eventUser(event, memberId.getAsString());
                JsonObject invitee = new JsonObject();
                invitee.addProperty("UserId", memberId.getAsString());
                invitee.addProperty("Status", "pending");
                invitees.add(invitee);
            }
            meeting.add("Invitees", invitees);
            meeting.add("StartTime", time.get("StartTime"));
            meeting.add("EndTime", time.get("EndTime"));
            for (String key : new String[]{"Location", "Description", "ExhibitorItemID", "OfferID"}) {
                if (request.has(key)) {
                    meeting.add(key, request.get(key));
                }
            }
            meeting.addProperty("Status", "pending");
            meeting.addProperty("Created", Backend.now());
            event.collection("Meetings").put(id, meeting);
            JsonObject created = new JsonObject();
            created.addProperty("MeetingID", id);
            created.add("Meeting", meeting);
            return created;
        });

        backend.route("POST", "/exhibitor/meetings/respond", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject meeting = meetingOf(event, call, userId);
            requireNotCancelled(meeting);
            boolean accept = Boolean.parseBoolean(call.query.get("isaccept"));
            boolean invited = false;
            for (JsonElement element : meeting.getAsJsonArray("Invitees")) {
                JsonObject invitee = element.getAsJsonObject();
                if (userId.equals(Backend.string(invitee, "UserId"))) {
                    invitee.addProperty("Status", accept ? "accepted" : "declined");
                    invited = true;
                }
            }
            if (!invited) {
                throw new ApiError(403, "Not invited to this meeting");
            }
            return new JsonPrimitive(true);
        });

        backend.route("POST", "/exhibitor/meetings/cancel", call -> {
            Event event = call.requireEvent();
            String userId = Backend.string(call.requireEventUser(event), "Id");
            JsonObject meeting = meetingOf(event, call, userId);
            requireNotCancelled(meeting);
            JsonObject request = call.jsonObject();
            meeting.addProperty("Status", "cancelled");
            meeting.add("CancelReason", request.get("CancelReason"));
            meeting.addProperty("CancelledBy", userId);
            return new JsonPrimitive(true);
        });

        backend.route("POST", "/exhibitor/exhibitors/{exhibitor}/collateral/{collateral}/email", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            JsonObject collateral = event.collection("Collateral").get(call.part(2));
            if (collateral == null || !call.part(1).equals(Backend.string(collateral, "ExhibitorId"))) {
                throw new ApiError(404, "No such collateral for this exhibitor");
            }
            return Api.mail(store, "Collateral", user, collateral);
        });

        // What the staff of exhibitor items keep: their exhibitors with products, collateral,
        // offers, meetings and leads.
        backend.route("GET", "/exhibitor/dump", call -> {
            Event event = call.requireEvent();
            JsonObject user = call.requireEventUser(event);
            String userId = Backend.string(user, "Id");
            JsonArray exhibitors = new JsonArray();
            JsonArray exhibitorIds = new JsonArray();
            for (JsonObject item : event.collection("Items").values()) {
                if (event.isStaff(item, userId)) {
                    exhibitors.add(item);
                    exhibitorIds.add(Backend.string(item, "Id"));
                }
            }
            JsonObject dump = new JsonObject();
            dump.add("Exhibitors", exhibitors);
            for (String name : new String[]{"Products", "Collateral", "TargetedOffers"}) {
                JsonArray entries = new JsonArray();
                for (JsonObject entry : event.collection(name).values()) {
                    if (Api.contains(exhibitorIds, String.valueOf(Backend.string(entry, "ExhibitorId")))) {
                        entries.add(entry);
                    }
                }
                dump.add(name, entries);
            }
            JsonArray meetings = new JsonArray();
            for (JsonObject meeting : event.collection("Meetings").values()) {
                if (involves(meeting, userId)) {
                    meetings.add(meeting);
                }
            }
            dump.add("Meetings", meetings);
            dump.add("Leads", leadsOf(event, user));
            return dump;
        });
    }

    private static JsonArray leadsOf(Event event, JsonObject user) {
        String userId = Backend.string(user, "Id");
        JsonArray leads = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : event.collection("Leads").entrySet()) {
            JsonObject lead = entry.getValue();
            boolean scannedByUser = userId.equals(Backend.string(lead, "OwnerId"));
            JsonObject item = event.collection("Items").get(String.valueOf(Backend.string(lead, "ItemId")));
            boolean requestToUser = entry.getKey().startsWith("request:") && item != null && event.isStaff(item, userId);
            if (scannedByUser || requestToUser) {
                leads.add(lead);
            }
        }
        return leads;
    }

    private static JsonArray requestsBy(Event event, JsonObject user) {
        String userId = Backend.string(user, "Id");
        JsonArray requests = new JsonArray();
        for (Map.Entry<String, JsonObject> entry : event.collection("Leads").entrySet()) {
            if (entry.getKey().startsWith("request:") && entry.getKey().endsWith(":" + userId)) {
                requests.add(entry.getValue());
            }
        }
        return requests;
    }

    /** The time under the key, in milliseconds; the given default when there is none. */
    private static long millis(JsonObject object, String key, long otherwise) throws ApiError {
        String time = Backend.string(object, key);
        if (time == null) {
            return otherwise;
        }
        try {
            return Backend.utc().parse(time).getTime();
        } catch (ParseException e) {
            throw new ApiError(400, "Not a time: " + time);
        }
    }

    private static boolean involves(JsonObject meeting, String userId) {
        if (userId.equals(Backend.string(meeting, "RequesterId"))) {
            return true;
        }
        for (JsonElement invitee : meeting.getAsJsonArray("Invitees")) {
            if (userId.equals(Backend.string(invitee.getAsJsonObject(), "UserId"))) {
                return true;
            }
        }
        return false;
    }

    /** Error 10005: the meeting was cancelled already, so it can be neither answered nor cancelled. */
    private static void requireNotCancelled(JsonObject meeting) throws ApiError {
        if ("cancelled".equals(Backend.string(meeting, "Status"))) {
            throw new ApiError(409, 10005, "The meeting was cancelled");
        }
    }

    /**
     * A meeting as the app's Meeting reads it: the other person (the requester, or for the
     * requester the first invitee) as MeetingRequestee, the start as Day and Time, the description
     * as Reason, and the caller's InviteStatusID (1 accepted, 2 declined, 3 cancelled, else 0).
     */
    private static JsonObject meetingView(Event event, JsonObject meeting, String userId) throws ApiError {
        JsonArray invitees = meeting.getAsJsonArray("Invitees");
        String otherId = Backend.string(meeting, "RequesterId");
        if (userId.equals(otherId) && invitees.size() > 0) {
            otherId = Backend.string(invitees.get(0).getAsJsonObject(), "UserId");
        }
        int status = 0;
        for (JsonElement element : invitees) {
            JsonObject invitee = element.getAsJsonObject();
            if (userId.equals(Backend.string(invitee, "UserId"))) {
                String answer = Backend.string(invitee, "Status");
                status = "accepted".equals(answer) ? 1 : "declined".equals(answer) ? 2 : 0;
            }
        }
        if ("cancelled".equals(Backend.string(meeting, "Status"))) {
            status = 3;
        }
        JsonObject view = new JsonObject();
        view.add("MeetingID", meeting.get("MeetingID"));
        view.add("MeetingRequestee", Api.publicEventUser(Api.eventUser(event, otherId)));
        view.add("Day", meeting.get("StartTime"));
        view.add("Time", meeting.get("StartTime"));
        view.add("EndTime", meeting.get("EndTime"));
        view.add("Location", meeting.get("Location"));
        view.add("Reason", meeting.get("Description"));
        view.addProperty("InviteStatusID", status);
        return view;
    }

    /** The meeting named by the meetingid parameter, if the caller takes part in it. */
    private static JsonObject meetingOf(Event event, Call call, String userId) throws ApiError {
        JsonObject meeting = event.collection("Meetings").get(String.valueOf(call.query.get("meetingid")));
        if (meeting == null) {
            throw new ApiError(404, "No such meeting");
        }
        if (!involves(meeting, userId)) {
            throw new ApiError(403, "Not part of this meeting");
        }
        return meeting;
    }
}
