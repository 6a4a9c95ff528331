/*
 * Turns a Grid entry into a MicroApp that names the screen class to open, whether it is a fragment
 * or an activity, and the arguments to pass. Every MicroApp starts as a fragment carrying the grid
 * title under TITLE; the switch on the grid's MicroApps value then sets the class, adds
 * screen-specific arguments such as the property id or the signed-in user's id, and turns a few
 * entries into activities. Values without a case get an error fragment, and WEB entries are handed
 * to WebMicroAppHelper.
 */
package me.welretor.ui.util;

import android.content.Context;

import org.apache.commons.lang3.repacked.StringUtils;

import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Grid;
import me.welretor.model.MicroAppsProperty;
import me.welretor.notifications.NotificationFragment;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.ItemRouterFragment;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.UpdateFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.bookmarks.BookmarksListFragment;
import me.welretor.ui.channels.ChannelsRoomFragment;
import me.welretor.ui.channels.topicchannel.TopicListFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SubjectListFragment;
import me.welretor.ui.map.MapsFragment;
import me.welretor.ui.meetings.MeetingListFragment;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.photofeed.PhotoFeedFragment;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.targetedoffers.TargetedOfferListFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

public class MicroAppBuilder {
    // build MicroApp object from Grid object
    public static MicroApp createMicroApp(Context context, Grid grid){
        // The grid must carry a micro-app property, since both this line and the next dereference
        // it.
        MicroAppsProperty microAppsProperty = grid.getMicroAppsProperty();
        MicroApps microApps = microAppsProperty.getMicroApps();
        String title = grid.getTitle();

        // The enum constant name becomes the MicroApp's name, and FRAGMENT is the starting type;
        // the LEADS, SETTINGS and QRCODESCANNER cases below set ACTIVITY instead.
        MicroApp microApp = new MicroApp(grid,microApps.name(),title, MicroApp.TYPE.FRAGMENT);
        microApp.addArgument("TITLE",title);

        // assign the appropriate class and arguments to the microapp
        switch(microApps)
        {
            case ABOUT:             microApp.setMicroAppClass(AboutFragment.class);break;
            // Both feed kinds open the same fragment, pointed at the activity group content URI
            // passed as a string.
            case ACTIVITYFEED: case UNIVERSALFEED:
                microApp.addArgument("ARGS", ActivityGroupTable.CONTENT_URI.toString());
                microApp.setMicroAppClass(ActivityFeedFragment.class);break;
            case AGENDA:            microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(MainAgendaFragment.class);break;
            case MAP:               microApp.setMicroAppClass(MapsFragment.class);break;
            case LEADS:             microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(LeadScannerActivity.class);
                microApp.setType(MicroApp.TYPE.ACTIVITY);break;
            case BADGES:
                microApp.addArgument("SHOW_LOCKED", false);
                microApp.addArgument("USER_ID", StateManager.getUserId(context));
                microApp.setMicroAppClass(BadgesFragment.class);break;
            // ITEM passes the property id under ARGS together with a true flag under ARGS2.
            case ITEM:          microApp.addArgument("ARGS2", true);
                microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(ItemRouterFragment.class);
                break;
            case FAVORITES:     microApp.setMicroAppClass(BookmarksListFragment.class);break;
            // FRIENDS opens the connections tabs at index 0 for the signed-in user.
            case FRIENDS:       microApp.addArgument("index", 0);
                microApp.addArgument("ARGS", StateManager.getUserId(context));
                microApp.setMicroAppClass(ConnectionsTabFragment.class);break;
            // PROFILE always shows the signed-in user's own profile, located by a user table URI
            // built from that id.
            case PROFILE:       microApp.addArgument("ARGS", UserTable.buildGetByUserId(StateManager.getUserId(context)).toString());
                microApp.setMicroAppClass(ProfileV2Fragment.class);break;
            case AGENDAGROUP: case SUBJECTS:
                microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(SubjectListFragment.class);break;
            case SETTINGS: microApp.setMicroAppClass(DDPreferencesFragmentActivity.class);
                microApp.setType(MicroApp.TYPE.ACTIVITY);break;
            case LEADERBOARD:   microApp.setMicroAppClass(LeaderBoardFragment.class);break;
            case MORE_MENU:     microApp.setMicroAppClass(MoreMenuFragment.class);break;
            case SURVEY:        microApp.setMicroAppClass(SurveyListFragment.class);break;
            case TOPIC:         microApp.addArgument("ARGS", microAppsProperty.getId());
                // TOPIC picks the agenda view only when the title equals agenda or schedule
                // ignoring case, for example Schedule; any other title, including a null one, gets
                // the list router.
                if(StringUtils.equalsIgnoreCase(title, "agenda") || StringUtils.equalsIgnoreCase(title, "schedule")){
                    microApp.setMicroAppClass(AgendaViewFragment.class);
                }else{
                    microApp.setMicroAppClass(ListRouterFragment.class);
                }break;

            case TOPICINFO:     microApp.addArgument("ARGS", microAppsProperty.getId());
                microApp.setMicroAppClass(FileLinksListFragment.class);break;
            case UPDATE:        microApp.setMicroAppClass(UpdateFragment.class);break;
            case USERS:         microApp.setMicroAppClass(CUsersListFragment.class);break;
            case PHOTOFEED:     microApp.setMicroAppClass(PhotoFeedFragment.class);break;
            case QRCODESCANNER: microApp.setType(MicroApp.TYPE.ACTIVITY);
                microApp.setMicroAppClass(QRCodeActivity.class);
                break;
            case NOTIFICATIONS:  microApp.setMicroAppClass(NotificationFragment.class);break;
            case POLL:  microApp.setMicroAppClass(PollListFragment.class);break;
            case CHANNELS:  microApp.setMicroAppClass(TopicListFragment.class);break;
            case MESSAGES:      microApp.setMicroAppClass(ChannelsRoomFragment.class);break;
            case MEETINGS:  microApp.setMicroAppClass(MeetingListFragment.class);break;
            case TARGETEDOFFERS: microApp.setMicroAppClass(TargetedOfferListFragment.class);break;
            // The default label sits above WEB, but case labels match by value, so WEB still
            // reaches its own case; unmatched values get the error fragment, and this break keeps
            // them out of the WEB code.
            default: microApp.setMicroAppClass(MicroAppErrorFragment.class);break;

            // WEB is the last case, so nothing follows it without a break; the helper receives the
            // Android URL from the grid, whose URL object must therefore be non-null.
            case WEB: WebMicroAppHelper.initMicroApp(grid.getUrl().getAndroid(),microAppsProperty, microApp);
        }
        return microApp;
    }
}
