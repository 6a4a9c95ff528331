/*
 * Declares one object graph over AppModule, CacheModule, ApiModule, NetworkModule, ReactModule and
 * ProxyModule, plus one members-injection method per class that receives dependencies. Each inject
 * overload takes an object that already exists and fills its @Inject fields and methods from the
 * module bindings. Bindings cross module borders: the ServiceInfo from AppModule feeds
 * ChannelService and WebSocketManager in ApiModule, and EventQueueManager and the named api
 * version in NetworkModule.
 */
package me.welretor.module;

import dagger.Component;

import javax.inject.Singleton;

import me.welretor.WelreTorApplication;
import me.welretor.WebOAuthActivity;
import me.welretor.action.Reviewer;
import me.welretor.analytics.DDTrackerService;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.JsonServiceProvider;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.api.network.NetworkRequester;
import me.welretor.cache.ProxyFileDownloader;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.db.dao.AttendeeScanDAO;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.external.ReactSDKImpl;
import me.welretor.image.DownloadImageTask;
import me.welretor.job.channels.BlockUserJob;
import me.welretor.job.channels.ChannelJoinJob;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.job.channels.RoomCreationJob;
import me.welretor.job.channels.SessionChannelCreationJob;
import me.welretor.reactsdk.DDGlobalReactInstanceManager;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.LegacyWebsiteFragment;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.MyAgendaAdapter;
import me.welretor.ui.agenda.NestedAgendaAdapter;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.channels.BaseChatAdapter;
import me.welretor.ui.channels.BaseMessagingFragment;
import me.welretor.ui.channels.ChannelAdapter;
import me.welretor.ui.channels.ChannelJoinButton;
import me.welretor.ui.channels.ChannelMessagingFragment;
import me.welretor.ui.channels.ChannelsAttendeeListFragment;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment;
import me.welretor.ui.channels.ChannelsRoomListFragment;
import me.welretor.ui.channels.DirectMessagingFragment;
import me.welretor.ui.channels.FollowRecommendationListAdapter;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.SessionMessagingFragment;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffListFragment;
import me.welretor.ui.exhibitor.collateral.CollateralItemRow;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.exhibitor.details.SendMessageFragment;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SessionFileLinksListFragment;
import me.welretor.ui.map.BoothTileProvider;
import me.welretor.ui.map.LocationFocusView;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.poll.PollFragment;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;
import me.welretor.ui.user.profilev2.ProfileHeroShotView;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.util.OldEventPlumber;
import me.welretor.util.PicassoHelper;
import me.welretor.views.SocialAutoCompleteTextView;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.FavoriteActivityInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView;

@Singleton
@Component(modules = {AppModule.class, CacheModule.class, ApiModule.class, NetworkModule.class, ReactModule.class, ProxyModule.class})
public interface AppComponent {
    // Locations where injection can take place

    /* Bootstrap */
    void inject(WelreTorApplication welreTorApplication);
    // Overloads are chosen by the static type of the argument. Each one injects only members
    // declared on its parameter type and that type's superclasses, so a subclass that reaches an
    // overload for a supertype keeps its own @Inject members unset.
    void inject(WebOAuthActivity webOAuthActivity);
    /* Action */
    void inject(Reviewer reviewer);
    /* Analytics */
    void inject(DDTrackerService ddTrackerService);
    /* API */
    void inject(ServiceProvider serviceProvider);
    // The parameter is a nested class, so only that wrapper object is filled; the enclosing
    // ApiRequest receives nothing from this call.
    void inject(ApiRequest.UtilityDaggerWrapper utilityDaggerWrapper);

    // A subclass of BaseService passed here without an overload of its own gets only BaseService's
    // @Inject members. Adding a subclass overload changes which method existing calls with that
    // static type resolve to.
    void inject(BaseService baseService);
    void inject(JsonServiceProvider jsonServiceProvider);
    void inject(ChannelFetcher channelFetcher);
    /* Cache */
    void inject(NetworkRequester networkRequester);
    void inject(ProxyFileDownloader proxyFileDownloader);
    // ApiModule obtains MessagingManager from getInstance, and Dagger does not run members
    // injection on objects returned by @Provides methods. Its @Inject members are therefore not
    // filled by the provider; this overload fills them when the instance is passed in.
    void inject(MessagingManager messagingManager);

    /* OfflineFile */
    void inject(DownloadFileService downloadFileService);
    /*DB*/
    void inject(AttendeeScanDAO attendeeScanDAO);
    void inject(CollateralDao collateralDao);

    // A DAO made with new has no injected fields until it is passed to its overload. Any DAO that
    // asks for DDSquidDatabase receives the single instance that CacheModule provides for this
    // component.
    void inject(MeetingDAO meetingDAO);
    void inject(ProductDao productDao);
    void inject(SessionNoteDAO sessionNoteDAO);
    void inject(TargetedOfferDAO targetedOfferDAO);
    /* External */
    void inject(ReactSDKImpl reactSDK);
    void inject(DownloadImageTask downloadImageTask);
    /*jobs.channels*/
    void inject(BlockUserJob blockUserJob);
    // Jobs use the same component as the UI classes, so any @Singleton binding they request, such
    // as ApiJobManager or MessagingManager, is the same instance the UI classes get.
    void inject(ChannelJoinJob channelJoinJob);
    void inject(ChannelSendMessageJob channelSendMessageJob);
    void inject(RoomCreationJob roomCreationJob);
    void inject(SessionChannelCreationJob sessionChannelCreationJob);

    /* React */
    void inject(DDGlobalReactInstanceManager ddGlobalReactInstanceManager);
    void inject(ReactPluginFragment reactPluginFragment);

    /* UI */
    void inject(BaseUserListFragment baseUserListFragment);
    void inject(CheckinCommentsFragment checkinCommentsFragment);
    void inject(ItemDetailsWebViewClient itemDetailsWebViewClient);
    void inject(ItemInfoFragment itemInfoFragment);
    void inject(LeaderBoardFragment leaderBoardFragment);
    // Injection targets the nested holder, so the InjectedResources object, not the fragment,
    // receives the bindings.
    void inject(LegacyWebsiteFragment.InjectedResources injectedResources);
    /* HashtagFeedFragmentActivity */
    void inject(HashtagFeedFragmentActivity hashtagFeedFragmentActivity);
    /* AgendaAdapter */
    void inject(AgendaCursorAdapter agendaCursorAdapter);
    void inject(MyAgendaAdapter myAgendaAdapter);
    void inject(NestedAgendaAdapter nestedAgendaAdapter);
    /* ui.agenda */
    void inject(AttendeeScanActivity attendeeScanActivity);
    /* ui.agenda.details*/
    void inject(ContextualButtonManager contextualButtonManager);
    /* ui.cards */
    void inject(FilesAndLinksCard filesAndLinksCard);
    void inject(SatisfactionCardActivityInfoView satisfactionCardActivityInfoView);
    /* ui.channels */
    void inject(BaseChatAdapter baseChatAdapter);
    // Base classes such as BaseMessagingFragment and BaseChatAdapter sit beside concrete channel
    // classes that have their own overloads. An object injected through its own overload also
    // receives members declared in its superclasses, so it needs no second call with a base type.
    void inject(BaseMessagingFragment baseMessagingFragment);
    void inject(ChannelAdapter channelAdapter);
    void inject(ChannelJoinButton channelJoinButton);
    void inject(ChannelMessagingFragment channelMessagingFragment);
    void inject(ChannelsAttendeeListFragment channelsAttendeeListFragment);
    void inject(ChannelsProfileCardDialogFragment channelsProfileCardDialogFragment);
    void inject(ChannelsRoomListFragment channelsRoomListFragment);
    void inject(DirectMessagingFragment directMessagingFragment);
    void inject(FollowRecommendationListAdapter followRecommendationListAdapter);
    void inject(MessageComposeLayout messageComposeLayout);
    void inject(MessagingActivity messagingActivity);
    void inject(SessionMessagingFragment sessionMessagingFragment);
    /* ui.dialog */
    void inject(CommentDialogFragment commentDialogFragment);
    /* ui.exhibitor.boothstaff */
    void inject(BoothStaffListFragment boothStaffListFragment);
    /* ui.exhibitor.coleteral */
    void inject(CollateralItemRow collateralItemRow);
    /* ui.exhibitor.details */
    void inject(ExhibitorDetailsFragment exhibitorDetailsFragment);
    void inject(SendMessageFragment sendMessageFragment);
    /* ui.image */
    void inject(GalleryImageFragment galleryImageFragment);
    /* ui.itemlists */
    void inject(ConnectionsListFragmnet connectionsListFragmnet);
    void inject(FileLinksListFragment fileLinksListFragment);
    void inject(SessionFileLinksListFragment sessionFileLinksListFragment);
    /* ui.map */
    void inject(BoothTileProvider boothTileProvider);
    void inject(LocationFocusView locationFocusView);
    /* ui.notes */
    void inject(NoteCard noteCard);
    /* ui.poll */
    void inject(PollFragment pollFragment);
    /* ui.speaker.details */
    void inject(SpeakerDetailsFragment speakerDetailsFragment);
    /* ui.user.profilev2 */
    void inject(ProfileHeroShotView profileHeroShotView);
    void inject(ProfileV2Fragment profileV2Fragment);
    // Util
    void inject(OldEventPlumber oldEventPlumber);
    /* Util.PicassoHelper */
    void inject(PicassoHelper.AuthorizationInterceptor authorizationInterceptor);
    /* views */
    void inject(SocialAutoCompleteTextView socialAutoCompleteTextView);
    /* views.activityfeed */
    void inject(CheckinInfoView checkinInfoView);
    void inject(FavoriteActivityInfoView favoriteActivityInfoView);
    // A new class that needs injection needs its own overload here. Passing an object whose type
    // and supertypes match no overload does not compile, and Dagger checks at compile time that
    // every @Inject member of each listed type has a binding in the listed modules.
    void inject(FollowingActivityInfoView followingActivityInfoView);
}
