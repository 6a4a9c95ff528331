/*
 * Describes where a navigation should lead: a RouteType plus optional item, survey, room and
 * meeting ids and the link's query parameters. The type can be set directly, or from its name,
 * which a static read-only map resolves to a RouteType. A new Route starts as ERROR with all ids
 * null and no parameters.
 */
package me.welretor.model;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Route {

    public static final String CHANNELS = "channels";
    public static final String MEETINGS = "meetings";

    private static final String ITEM = "item";
    private static final String SURVEY = "survey";
    private static final String CHECKIN = "checkin";
    private static final String PROFILE = "profile";
    private static final String AGENDA = "agenda";
    /**
     * The key for RouteType.WEB is the scheme string "http", while "web" maps to DD_WEB.
     */
    private static final String WEB = "http";
    private static final String ERROR = "error";
    private static final String ACTIVITY_FEED = "activityfeed";
    private static final String ACTIVITY = "activity";
    private static final String TOPICINFO = "topicinfo";
    private static final String UPDATE = "update";
    private static final String SHOWUP = "showup";
    private static final String ABOUT = "about";
    private static final String MAP = "map";
    private static final String LEADERBOARD = "leaderboard";
    private static final String FRIENDS = "friends";
    private static final String QRCODESCANNER = "qrcodescanner";
    private static final String USERS = "users";
    private static final String TOPIC = "topic";
    private static final String LEADS = "leads";
    private static final String FAVORITES = "favorites";
    private static final String PHOTOFEED = "photofeed";
    private static final String HASHTAG = "hashtag";
    private static final String POLL = "poll";
    private static final String MESSAGES = "messages";
    private static final String REACT = "react";
    private static final String DD_WEB = "web";
    private static final String DIGITAL_ATTENDEE_BADGE = "digital_attendee_badge";

    private String itemId = null;
    private RouteType type = RouteType.ERROR;
    private String surveyId = null;
    private String roomId = null;
    private String meetingId = null;
    private Map<String, String> queryParameters = new HashMap<>();

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public static enum RouteType {
        WEB,
        SURVEY,
        ITEM,
        ERROR,
        CHECKIN,
        PROFILE,
        AGENDA,
        ACTIVITY_FEED,
        ACTIVITY,
        TOPICINFO,
        SHOWUP,
        UPDATE,
        ABOUT,
        LEADERBOARD,
        MAP,
        FRIENDS,
        LEADS,
        QRCODESCANNER,
        USERS,
        TOPIC,
        FAVORITES,
        PHOTOFEED,
        HASHTAG,
        POLL,
        MESSAGES,
        CHANNELS,
        MEETINGS,
        REACT,
        DD_WEB,
        DIGITAL_ATTENDEE_BADGE,
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public RouteType getType() {
        return type;
    }

    public void setType(RouteType type) {
        this.type = type;
    }

    /**
     * Lowercases the name and looks it up, so "Channels" becomes "channels" and gives CHANNELS. A
     * name not in the map sets the type to null rather than ERROR, and a null name throws.
     * Lowercasing uses the default locale.
     */
    public void setType(String type) {
        this.type = routeTypeMap.get(type.toLowerCase());
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    /**
     * Non-hierarchical URIs such as "mailto:a@b" make getQueryParameterNames throw
     * UnsupportedOperationException. That exception is swallowed, leaving the map as it was.
     * Otherwise, existing entries are kept and equal keys are overwritten.
     */
    public void setQueryParameters(Uri uri) {
        try {
            Set<String> keys = uri.getQueryParameterNames();
            for(String key : keys) {
                queryParameters.put(key, uri.getQueryParameter(key));
            }
        } catch (UnsupportedOperationException uoe) {
            //do nothing
        }
    }

    /**
     * Each of the 30 RouteType constants has exactly one key here. A new constant needs its own
     * put, or setType(String) cannot reach it.
     */
    private static final Map<String, RouteType> routeTypeMap;
    static
    {
        Map<String, RouteType> routeMap = new HashMap<>();
        routeMap.put(ITEM, RouteType.ITEM);
        routeMap.put(SURVEY, RouteType.SURVEY);
        routeMap.put(ERROR, RouteType.ERROR);
        routeMap.put(WEB, RouteType.WEB);
        routeMap.put(CHECKIN, RouteType.CHECKIN);
        routeMap.put(PROFILE, RouteType.PROFILE);
        routeMap.put(AGENDA, RouteType.AGENDA);
        routeMap.put(ACTIVITY_FEED, RouteType.ACTIVITY_FEED);
        routeMap.put(ACTIVITY, RouteType.ACTIVITY);
        routeMap.put(TOPICINFO, RouteType.TOPICINFO);
        routeMap.put(UPDATE, RouteType.UPDATE);
        routeMap.put(SHOWUP, RouteType.SHOWUP);
        routeMap.put(ABOUT, RouteType.ABOUT);
        routeMap.put(MAP, RouteType.MAP);
        routeMap.put(LEADERBOARD, RouteType.LEADERBOARD);
        routeMap.put(FRIENDS, RouteType.FRIENDS);
        routeMap.put(QRCODESCANNER, RouteType.QRCODESCANNER);
        routeMap.put(USERS, RouteType.USERS);
        routeMap.put(TOPIC, RouteType.TOPIC);
        routeMap.put(LEADS, RouteType.LEADS);
        routeMap.put(FAVORITES, RouteType.FAVORITES);
        routeMap.put(PHOTOFEED, RouteType.PHOTOFEED);
        routeMap.put(HASHTAG, RouteType.HASHTAG);
        routeMap.put(POLL, RouteType.POLL);
        routeMap.put(MESSAGES, RouteType.MESSAGES);
        routeMap.put(CHANNELS, RouteType.CHANNELS);
        routeMap.put(MEETINGS, RouteType.MEETINGS);
        routeMap.put(REACT, RouteType.REACT);
        routeMap.put(DD_WEB, RouteType.DD_WEB);
        routeMap.put(DIGITAL_ATTENDEE_BADGE, RouteType.DIGITAL_ATTENDEE_BADGE);
        // Wrapped as unmodifiable, so no code can change the lookups after the class is loaded.
        routeTypeMap = Collections.unmodifiableMap(routeMap);
    }
}
