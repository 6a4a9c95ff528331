/*
 * Turns a route string into a Route model and then into an Android Intent for the screen that
 * route names. getRouteModelFromRoute parses the string with Uri. Http links become REACT,
 * DIGITAL_ATTENDEE_BADGE or WEB routes that carry the full URL. Dd links take their type from the
 * host and their ids from the path segments, and anything unparsed or failing ends as ERROR.
 * getIntentFromRoute calls the parser first and switches on the resulting type, so every input
 * yields some intent, and ERROR routes open an error screen that receives the raw string.
 */
package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.crashmanager.CrashManager;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.image.Utils;
import me.welretor.model.ListConfig;
import me.welretor.model.Route;
import me.welretor.ui.AboutConfirmationFragmentActivity;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragmentActivity;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.meetings.MeetingTabActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.ReactPluginFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.ui.util.WebMicroAppHelper;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

public class RouteHelper {

    /**
     * Never returns null: a null or empty string, a Uri with no host, a tt link, or any exception
     * while parsing leaves or sets the type to ERROR. Query parameters are handed to the route
     * before the scheme is checked, so they are available for every type; the DD_WEB case in
     * getIntentFromRoute reads them.
     */
    public static Route getRouteModelFromRoute(String inRoute) {
        Route route = new Route();
        if (inRoute != null && inRoute.length() > 0) {
            Uri uri = Uri.parse(inRoute);
            route.setQueryParameters(uri);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host != null) {
                try {

                    // Only the scheme prefix is tested, so both http and https match. Branch order
                    // matters: a URL ending in #plugin that is also a badge URL becomes REACT.
                    if (scheme.startsWith("http")) {
                        if (inRoute.endsWith("#plugin")) {
                            route.setType(Route.RouteType.REACT);
                            route.setItemId(inRoute);
                        } else if(WebMicroAppHelper.isAttendeeBadgeUrl(inRoute)) {
                            route.setType(Route.RouteType.DIGITAL_ATTENDEE_BADGE);
                            route.setItemId(inRoute);
                        } else {
                            route.setType(Route.RouteType.WEB);
                            route.setItemId(inRoute);
                        }
                    } else if (scheme.startsWith("tt")) {
                        // A tt link is only reported and gets no type, so the null check after the
                        // try turns it into ERROR.
                        Exception e = new Exception("Received tt route " + inRoute);
                        CrashManager.logException(e);
                    } else if (scheme.startsWith("dd")) {
                        //Set the type always
                        route.setType(host);
                        List<String> pathSegments = uri.getPathSegments();
                        if (pathSegments.size() > 0) {
                            String objectId = pathSegments.get(0);
                            // survey routes need a valid survey id
                            if ("survey".equals(host.toLowerCase(Locale.US))) {
                                if (StringUtils.isBlank(objectId) || "0".equalsIgnoreCase(objectId))
                                    throw new MalformedDDUrlException();
                                // routes containing "v2" are rejected
                                if (StringUtils.containsIgnoreCase(inRoute, "v2"))
                                    throw new MalformedDDUrlException();

                                route.setSurveyId(objectId);

                                if (pathSegments.size() == 2 && !"0".equalsIgnoreCase(pathSegments.get(1))) {
                                    route.setItemId(pathSegments.get(1));
                                } else {
                                    route.setItemId(null);
                                }
                            }

                            else if (pathSegments.size() >= 1) {
                                if ("channels".equals(host.toLowerCase(Locale.US))) {
                                    // getIntentFromRoute opens this room when the id is non-blank
                                    // and otherwise shows the topic list.
                                    route.setRoomId(objectId);
                                } else if ("meetings".contains(host.toLowerCase(Locale.US))) {
                                    // The type is reset to the fixed string meetings, so the
                                    // host's spelling or case does not decide it.
                                    route.setType("meetings");
                                    route.setMeetingId(objectId);
                                } else {
                                    route.setItemId(objectId);
                                }
                            }

                        }

                    }

                } catch (Exception e) {
                    // Any exception thrown above, including the malformed survey checks, is logged
                    // and forces ERROR, even over a type that setType(host) had already set.
                    DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                    route.setType(Route.RouteType.ERROR);
                }
            }
        }

        // Covers empty input, a missing host, tt links and schemes matched by no branch, so
        // callers can switch on the type without a null check.
        if (route.getType() == null) {
            route.setType(Route.RouteType.ERROR);
        }
        return route;
    }

    /**
     * inGUID is passed only to the survey and item screens. Types without a case fall back to the
     * activity feed.
     */
    public static Intent getIntentFromRoute(String inRoute, Context context, String inGUID) {
        final Intent intent;

        Route route = getRouteModelFromRoute(inRoute);

        switch (route.getType()) {

            case DIGITAL_ATTENDEE_BADGE:
                String url = route.getItemId();
                intent = AttendeeBadgeFragmentActivity.createIntent(context, url);
                break;
            case REACT:
                url = route.getItemId();
                intent = ReactPluginFragmentActivity.createIntent(context, url);
                break;

            case WEB:
                url = route.getItemId();
                intent = Utils.getIntentTypeForUrl(context, url);
                // setFlags replaces any flags the helper put on the intent instead of adding to
                // them, leaving only FLAG_ACTIVITY_CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case DD_WEB:
                // Built from the route's query parameters, not from its path.
                WebMicroAppHelper.WebProperty webProperty = new WebMicroAppHelper.WebProperty(route.getQueryParameters());
                intent = Utils.getIntentTypeForWebProperty(context, webProperty);
                break;
            case SURVEY:
                // The item id may be null here when the survey link had no second segment or had 0
                // there.
                intent = StartSurveyFragmentActivity.createIntent(context, route.getSurveyId(), route.getItemId(), inGUID);
                break;
            case POLL:
                intent = PollFragmentActivity.createIntent(context, route.getItemId());
                break;
            case AGENDA:
                intent = AgendaListFragmentActivity.createIntent(context, route.getItemId());
                break;
            case ITEM:
                intent = ItemDetailsFragmentActivity.createItemDetailsIntent(route.getItemId(), context, inGUID);
                break;
            case PROFILE:

                intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(route.getItemId(), context);
                break;
            case CHECKIN:

                // CHECKIN and ACTIVITY open the same screen, with the item id in the same argument
                // position.
                intent = CheckinCommentsFragmentActivity.createIntent(context, null, route.getItemId(), null, false);
                break;
            case ACTIVITY_FEED:
                intent = ActivityFeedFragmentActivity.createIntent(context);
                break;
            case ACTIVITY:
                intent = CheckinCommentsFragmentActivity.createIntent(context, null, route.getItemId(), null, false);

                break;
            case TOPICINFO:
                intent = FileLinksListFragmentActivity.createIntent(context, route.getItemId());

                break;

            case UPDATE:
                intent = UpdateFragmentActivity.createIntent(context, route.getItemId());
                break;
            case SHOWUP:
                intent = ShowupAndShowItemActionActivity.createIntent(context, route.getItemId());
                break;
            case HASHTAG:
                intent = HashtagFeedFragmentActivity.createIntent(context, route.getItemId());
                break;
            case ERROR:
                // Receives the original route string, not a parsed field, so the screen gets it
                // even when parsing produced no ids.
                intent = MicroAppErrorFragmentActivity.createIntent(context, inRoute);
                break;
            case ABOUT:
                intent = AboutConfirmationFragmentActivity.createIntent(context);
                break;
            case MAP:
                intent = MapsActivity.createIntent(context, route.getItemId());
                break;
            case LEADERBOARD:
                intent = LeaderboardActivity.createIntent(context);
                break;
            case FRIENDS:
                // Uses the user id that StateManager holds; the route's ids are ignored.
                intent = ConnectionsFragmentActivity.createConnectionsActivityIntent(StateManager.getUserId(context), context);
                break;
            case LEADS:
                intent = new Intent(context, LeadListFragmentActivity.class);
                break;
            case QRCODESCANNER:
                intent = new Intent(context, QRCodeActivity.class);
                break;
            case USERS:
                intent = UsersFragmentActivity.createUserListIntent(context);
                break;
            case TOPIC:
                ListConfig promptConfig = new ListConfig();
                promptConfig.setId(route.getItemId());

                intent = ItemsWithDescriptionFragmentActivity.createIntent(context, promptConfig, null);
                break;
            case PHOTOFEED:
                intent = new Intent(context, PhotoFeedFragmentActivity.class);
                break;
            case FAVORITES:
                intent = BookmarksFragmentActivity.createIntent(context);
                break;
            case MESSAGES:
                intent = ChannelsRoomListActivity.createIntent(context);
                break;
            case CHANNELS:
                // A room id of only whitespace counts as absent here.
                if (StringUtils.isNotBlank(route.getRoomId())) {
                    intent = MessagingActivity.createIntentChannelRoom(context, route.getRoomId());
                } else {
                    intent = TopicListActivity.createIntent(context);
                }
                break;
            case MEETINGS:
                // This check uses isNotEmpty, so unlike the room check, a whitespace-only meeting
                // id still opens the details screen.
                if (StringUtils.isNotEmpty(route.getMeetingId())) {
                    intent = MeetingDetailsFragmentActivity.createIntent(context, route.getMeetingId(), true);
                } else {
                    intent = new Intent(context,MeetingTabActivity.class);
                }
                // Gives each meetings intent a distinct action string, so Intent.filterEquals
                // treats two of them as different intents.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                break;
            default:
                intent = ActivityFeedFragmentActivity.createIntent(context);
                break;
        }

        return intent;
    }
}
