/*
 * Builds and starts signed network requests for meeting scheduling: looking up an exhibitor's
 * availability, listing or fetching meetings, creating a meeting, responding to a request and
 * cancelling one. Each public method turns its arguments into an exhibitor API URL with
 * Uri.Builder query parameters, builds a JSON body from one of the two private builders when the
 * call needs one, and hands these to ApiRequestBuilder with a parser from the protected factory
 * methods before calling execute. Every request method returns void, so results reach the caller
 * only through the supplied NetworkRequestCallBack. The class holds only static final constants
 * and keeps no instance state, so calls may be made in any order.
 */
package me.welretor.api.model.v2.services;

import android.net.Uri;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseService for createExhibitorApiUrl, parseJSONv2 and the boolean parser it
 * overrides; every request here is signed with GLOBAL_USER_PASSWORD_TOKEN.
 */
public class RequestMeetingService  extends BaseService {


    /**
     * Relative paths given to createExhibitorApiUrl; BASE_MEETINGS_URL serves both listing and
     * creating meetings, which differ only in HTTP method, while SINGLE_MEETING_GET_URL is the
     * singular path.
     */
    public static final String BASE_AVAILABILITY_URL = "attendees/availability";
    public static final String BASE_MEETINGS_URL = "meetings";
    public static final String SINGLE_MEETING_GET_URL = "meeting";
    public static final String MEETINGS_RESPOND_URL = "meetings/respond";
    public static final String MEETINGS_CANCEL_URL = "meetings/cancel";

    /**
     * Lowercase query parameter names appended by Uri.Builder; MEETING_ID is shared by the fetch,
     * respond and cancel calls.
     */
    public static final String EXHIBITOR_USER_ID_QUERY_PARAM = "userid";
    public static final String EXHIBITOR_SLOT_DURATION_QUERY_PARAM = "slotduration";
    public static final String MEETING_ID = "meetingid";
    public static final String MEETING_IS_ACCEPT = "isaccept";
    /**
     * Capitalised keys of the JSON request bodies built by createMeetingJson and
     * createCancelMeetingBody.
     */
    public static final String MEMBER_IDS = "MemberIDs";
    public static final String JSON_KEY_EXHIBITOR_ITEM_ID = "ExhibitorItemID";
    public static final String JSON_KEY_TARGETED_OFFER_ID = "OfferID";
    public static final String JSON_KEY_MEETING_ID = "MeetingID";
    public static final String JSON_KEY_IS_EVENT_ORGANIZER = "IsEventOrganizer";
    public static final String JSON_KEY_CANCEL_REASON = "CancelReason";
    /**
     * TIME names the nested object that holds the START_TIME and END_TIME strings.
     */
    public static final String TIME = "Time";
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";
    public static final String LOCATION = "Location";
    /**
     * Not a JSON key: the zone id passed to DateUtils when the start and end times are formatted.
     */
    public static final String TIME_ZONE = "GMT";
    public static final String DESCRIPTION = "Description";


    /**
     * Service to get availability for a given exhibitor.
     * <p/>
     * Supply userId and slotDuration so we can tell how long the time frame should be.
     *
     * @param userId                 exhibitor userid
     * @param slotDuration           length of slot
     * @param networkRequestCallBack callback
     */
    public void getMeetingAvailability(String userId, String slotDuration, NetworkRequestCallBack<MeetingRequestResponse> networkRequestCallBack) {
        // Both values are appended as given, without parsing, so the slot duration reaches the
        // server in whatever form the caller supplies.
        Uri.Builder builder = Uri.parse(createExhibitorApiUrl(BASE_AVAILABILITY_URL)).buildUpon();
        builder.appendQueryParameter(EXHIBITOR_USER_ID_QUERY_PARAM, userId);
        builder.appendQueryParameter(EXHIBITOR_SLOT_DURATION_QUERY_PARAM, slotDuration);
        String url = builder.build().toString();

        ApiRequest<MeetingRequestResponse> apiActionRequest = new ApiRequestBuilder<MeetingRequestResponse>()//
                .setMethod(0)// GET
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)//
                .setUrl(url)//
                .setParser(createAvailabilityListParser())//
                .build();

        // start request
        apiActionRequest.execute();
    }

    /**
     * Parser that can parse MeetingRequestResponse object
     */
    protected BaseJsonParser<MeetingRequestResponse> createAvailabilityListParser() {

        return new BaseJsonParser<MeetingRequestResponse>() {
            @Override
            public ApiResponse<MeetingRequestResponse> parse(InputStream inputStream)
                    throws ResponseException {
                // Stays null when Gson reports a malformed or unreadable stream, so the parser
                // returns null instead of throwing and the failure shows only in the log.
                ApiResponse<MeetingRequestResponse> meetingResponse = null;
                try {
                    meetingResponse = parseJSONv2(inputStream, new TypeToken<ApiResponse<MeetingRequestResponse>>() {
                    }.getType());
                } catch (JsonIOException | JsonSyntaxException e) {
                    DDLog.e("Problems parsing Meeting Request", e);
                }
                return meetingResponse;
            }
        };
    }


    /**
     * Service to get all meetings of the user.
     *
     * @param networkRequestCallBack callback
     */
    public void getAllMeetings(NetworkRequestCallBack<MeetingModel> networkRequestCallBack) {
        // No query parameters are needed; the list is fetched for the user identified by the
        // signed request.
        Uri.Builder builder = Uri.parse(createExhibitorApiUrl(BASE_MEETINGS_URL)).buildUpon();
        String url = builder.build().toString();

        ApiRequest<MeetingModel> apiRequest = new ApiRequestBuilder<MeetingModel>() //
                .setMethod(0) // GET
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN) //
                .setNetworkRequestCallBack(networkRequestCallBack) //
                .setUrl(url) //
                .setParser(createMeetingListParser()) //
                .build();

        // start request
        apiRequest.execute();
    }


    /**
     * To get the details of a single Meeting.
     *
     * @param meetingId              Unique ID of the meeting
     * @param networkRequestCallBack callback
     */
    public void getMeeting(String meetingId, NetworkRequestCallBack<MeetingModel> networkRequestCallBack) {
        Uri.Builder builder = Uri.parse(createExhibitorApiUrl(SINGLE_MEETING_GET_URL)).buildUpon();
        // The id is sent only as a query parameter on the singular meeting path.
        builder.appendQueryParameter(MEETING_ID, meetingId);
        String url = builder.build().toString();

        ApiRequest<MeetingModel> apiRequest = new ApiRequestBuilder<MeetingModel>() //
                .setMethod(0) // GET
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN) //
                .setNetworkRequestCallBack(networkRequestCallBack) //
                .setUrl(url) //
                .setParser(createMeetingParser()) //
                .build();

        // start request
        apiRequest.execute();
    }


    /**
     * Service to accept or decline a new Meeting request.
     *
     * @param meetingId              Unique ID of the meeting
     * @param isAccept               true if user accepts meeting
     * @param networkRequestCallBack callback
     */
    public void acceptOrDeclineMeetingRequest(String meetingId, boolean isAccept, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        Uri.Builder builder = Uri.parse(createExhibitorApiUrl(MEETINGS_RESPOND_URL)).buildUpon();
        builder.appendQueryParameter(MEETING_ID, meetingId);
        // String.valueOf writes the flag as the text true or false.
        builder.appendQueryParameter(MEETING_IS_ACCEPT, String.valueOf(isAccept));
        String url = builder.build().toString();

        ApiRequest<Boolean> apiActionRequest = new ApiRequestBuilder<Boolean>()//
                .setMethod(1)// POST
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)//
                .setUrl(url)//
                .setParser(createBooleanParser())//
                .build();

        // start request
        apiActionRequest.execute();
    }


    /**
     * Service to request a cancellation
     *
     * @param meetingId              Unique ID of the meeting
     * @param isEventOrganizer       Will be true if event organizer is cancelling the meeting
     * @param networkRequestCallBack callback
     */
    public void cancelMeetingRequest(String meetingId, String reason, boolean isEventOrganizer, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
        Uri.Builder builder = Uri.parse(createExhibitorApiUrl(MEETINGS_CANCEL_URL)).buildUpon();
        // The meeting id is sent twice, once in the query string here and once inside the JSON
        // body.
        builder.appendQueryParameter(MEETING_ID, meetingId);
        // Holds null when createCancelMeetingBody hits a JSONException.
        String body = createCancelMeetingBody(meetingId, reason, isEventOrganizer);
        String url = builder.build().toString();

        ApiRequest<Boolean> apiActionRequest = new ApiRequestBuilder<Boolean>()//
                .setMethod(1)// POST
                .setBody(body)
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)//
                .setUrl(url)//
                .setParser(createBooleanParser())//
                .build();

        // start request
        apiActionRequest.execute();
    }


    /**
     * Parser that can parse MeetingModel list object
     */
    protected BaseJsonParser<List<MeetingModel>> createMeetingListParser() {

        // Unlike the single-meeting parser, Gson errors are not caught here and propagate out of
        // parse.
        return new BaseJsonParser<List<MeetingModel>>() {
            @Override
            public ApiResponse<List<MeetingModel>> parse(InputStream inputStream) throws ResponseException {
                return parseJSONv2(inputStream, new TypeToken<ApiResponse<List<MeetingModel>>>() {
                }.getType());
            }
        };
    }

    /**
     * Parser that can parse MeetingModel object
     */
    protected BaseJsonParser<MeetingModel> createMeetingParser() {

        return new BaseJsonParser<MeetingModel>() {
            @Override
            public ApiResponse<MeetingModel> parse(InputStream inputStream) throws ResponseException {
                ApiResponse<MeetingModel> meetingResponse = null;
                try {
                    meetingResponse = parseJSONv2(inputStream, new TypeToken<ApiResponse<MeetingModel>>() {
                    }.getType());
                } catch (JsonIOException | JsonSyntaxException e) {
                    DDLog.e("Problems parsing GET Meeting Request", e);
                }
                return meetingResponse;
            }
        };
    }

    /**
     * Service to creates a new meeting request.
     *
     * @param meeting                meeting to create.
     * @param networkRequestCallBack callback
     */
    public void createMeeting(Meeting meeting, NetworkRequestCallBack<CreateMeetingResponse> networkRequestCallBack) {
        Uri.Builder builder = Uri.parse(createExhibitorApiUrl(BASE_MEETINGS_URL)).buildUpon();
        String url = builder.build().toString();
        // Null when the meeting is null or JSON building fails; that value is passed to setBody
        // unchanged.
        String body = createMeetingJson(meeting);

        ApiRequest<CreateMeetingResponse> apiActionRequest = new ApiRequestBuilder<CreateMeetingResponse>()//
                .setMethod(1)// POST
                .setBody(body)
                .setSigningMethod(SigningMethod.GLOBAL_USER_PASSWORD_TOKEN)
                .setNetworkRequestCallBack(networkRequestCallBack)//
                .setUrl(url)//
                .setParser(createCreateMeetingParser())//
                .build();

        // start request
        apiActionRequest.execute();
    }

    /**
     * Util to create a generic boolean parser.
     *
     * @return parser
     */
    @Override
    protected BaseJsonParser<Boolean> createBooleanParser() {

        // Overrides the BaseService version so the Boolean result is read through parseJSONv2;
        // Gson errors are not caught and propagate out of parse.
        return new BaseJsonParser<Boolean>() {
            @Override
            public ApiResponse<Boolean> parse(InputStream inputStream) throws ResponseException {
                return parseJSONv2(inputStream, new TypeToken<ApiResponse<Boolean>>() {
                }.getType());
            }
        };
    }

    /**
     * Util to create a CreateMeeting parser
     *
     * @return parser
     */
    protected BaseJsonParser<CreateMeetingResponse> createCreateMeetingParser() {

        return new BaseJsonParser<CreateMeetingResponse>() {
            @Override
            public ApiResponse<CreateMeetingResponse> parse(InputStream inputStream) throws ResponseException {
                ApiResponse<CreateMeetingResponse> meetingResponse = null;
                try {
                    meetingResponse = parseJSONv2(inputStream, new TypeToken<ApiResponse<CreateMeetingResponse>>() {
                    }.getType());
                } catch (JsonIOException | JsonSyntaxException e) {
                    DDLog.e("Problems parsing Meeting Request", e);
                }
                return meetingResponse;
            }
        };
    }

    /**
     * Util to create a JSON body for a meeting object.
     *
     * @param meeting meeting object
     * @return JSON object string
     */
    private String createMeetingJson(Meeting meeting) {
        // A null meeting is rejected before any getter is called.
        if (meeting == null) {
            DDLog.e("Meeting object is found to be NULL. Problems creating Meeting JSON");
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The member list always holds exactly one id, the requestee's, converted with
            // Long.valueOf so it is written as a JSON number.
            JSONArray jsonMembersIds = new JSONArray();
            jsonMembersIds.put(Long.valueOf(meeting.getMeetingRequestee().getUserId()));
            jsonObject.put(MEMBER_IDS, jsonMembersIds);

            JSONObject jsonTimeObj = new JSONObject();
            // The exhibitor item id is written only for exhibitor meetings; an id that
            // Integer.parseInt rejects is logged and sent as 0.
            if (meeting.isExhibitor()) {
                int exhibitorItemId = 0;
                try {
                    exhibitorItemId = Integer.parseInt(meeting.getExhibitorItemID());
                } catch (NumberFormatException e) {
                    DDLog.e(e.getLocalizedMessage());
                }
                jsonObject.put(JSON_KEY_EXHIBITOR_ITEM_ID, exhibitorItemId);
            }
            // The offer key is left out when the id is null or empty, since isNotEmpty rejects
            // both.
            String offerId = meeting.getTargetedOfferID();
            if (StringUtils.isNotEmpty(offerId)) {
                jsonObject.put(JSON_KEY_TARGETED_OFFER_ID, offerId);

            }

            // The date comes from getDay and the clock time from getTime, both read in the
            // device's default zone; only hour and minute are copied over, so seconds and
            // milliseconds of the day value remain. Example: a day value at 00:00 and a time value
            // at 14:30 give a start of 14:30 on that day.
            Calendar startTimeCal = Calendar.getInstance();
            startTimeCal.setTime(meeting.getDay());
            Calendar timeCal = Calendar.getInstance();
            timeCal.setTime(meeting.getTime());

            startTimeCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
            startTimeCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));

            // The end is the start plus getMinutes; Calendar.add rolls over days, so a 23:30 start
            // with 45 minutes ends at 00:15 on the next day, and with 45 minutes a 14:30 start
            // ends at 15:15.
            Calendar endTimeCal = Calendar.getInstance();
            endTimeCal.setTime(startTimeCal.getTime());
            endTimeCal.add(Calendar.MINUTE, meeting.getMinutes());


            // Both times use the same UTC_DATE_FORMAT and TIME_ZONE, so start and end are
            // expressed in one zone.
            jsonTimeObj.put(START_TIME,
                    DateUtils.getDateString(DateUtils.DATE_FORMAT.UTC_DATE_FORMAT, startTimeCal.getTime(), TIME_ZONE));

            jsonTimeObj.put(END_TIME,
                    DateUtils.getDateString(DateUtils.DATE_FORMAT.UTC_DATE_FORMAT, endTimeCal.getTime(), TIME_ZONE));
            jsonObject.put(TIME, jsonTimeObj);
            // A null location or reason leaves that key out, because JSONObject.put with a null
            // value removes the key.
            jsonObject.put(LOCATION, meeting.getLocation());
            jsonObject.put(DESCRIPTION, meeting.getReason());
        } catch (JSONException e) {
            DDLog.e("Problems creating Meeting JSON", e);
            return null;
        }
        return jsonObject.toString();
    }


    /**
     * Util to create a JSON body for the cancel meeting call.
     *
     * @param meetingId        meeting ID
     * @param reason           reason for cancel
     * @param isEventOrganizer is event organizer canceling.
     * @return JSON object string
     */
    private String createCancelMeetingBody(String meetingId, String reason, boolean isEventOrganizer) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null meetingId or reason drops that key, since put removes keys whose value is
            // null; isEventOrganizer is always written as a JSON boolean.
            jsonObject.put(JSON_KEY_MEETING_ID, meetingId);
            jsonObject.put(JSON_KEY_CANCEL_REASON, reason);
            jsonObject.put(JSON_KEY_IS_EVENT_ORGANIZER, isEventOrganizer);
        } catch (JSONException e) {
            DDLog.e("Problems creating Cancel Meeting JSON", e);
            return null;
        }
        return jsonObject.toString();
    }
}
