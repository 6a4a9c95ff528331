/*
 * Builds the app's dependency graph from six module objects and fills fields of activities,
 * fragments, views, adapters, DAOs, jobs and helpers with shared services. The Builder collects
 * the modules, and build() refuses to go on until every one of them is set. The private
 * constructor then wires fourteen cached providers in initialize(). Each public inject method
 * forwards to a private helper that passes provider results to the matching MembersInjector
 * setters, so every object injected through one component receives the same job manager, database,
 * caches and services. Proxy helpers are the exception: they are fetched from the stored
 * ProxyModule on every injection, with no cache in this class.
 */
package me.welretor.module;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.welretor.WelreTorApplication;
import me.welretor.WelreTorApplication_MembersInjector;
import me.welretor.WebOAuthActivity;
import me.welretor.WebOAuthActivity_MembersInjector;
import me.welretor.action.Reviewer;
import me.welretor.action.Reviewer_MembersInjector;
import me.welretor.analytics.DDTrackerService;
import me.welretor.analytics.DDTrackerService_MembersInjector;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.ServiceProvider_MembersInjector;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequest_UtilityDaggerWrapper_MembersInjector;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.json.JsonServiceProvider;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.model.v2.services.channels.ChannelFetcher;
import me.welretor.api.model.v2.services.channels.ChannelFetcher_MembersInjector;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequester;
import me.welretor.api.network.NetworkRequester_MembersInjector;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.ProxyFileDownloader;
import me.welretor.cache.ProxyFileDownloader_MembersInjector;
import me.welretor.cache.UserContextCache;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.cache.channels.MessagingManager_MembersInjector;
import me.welretor.cache.offlinefile.DownloadFileService;
import me.welretor.cache.offlinefile.DownloadFileService_MembersInjector;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.dao.AttendeeScanDAO;
import me.welretor.db.dao.AttendeeScanDAO_MembersInjector;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.CollateralDao_MembersInjector;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.db.dao.MeetingDAO_MembersInjector;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.ProductDao_MembersInjector;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.dao.SessionNoteDAO_MembersInjector;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.db.dao.TargetedOfferDAO_MembersInjector;
import me.welretor.external.ReactSDKImpl;
import me.welretor.external.ReactSDKImpl_MembersInjector;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.DownloadImageTask_MembersInjector;
import me.welretor.job.ApiJobManager;
import me.welretor.job.channels.BlockUserJob;
import me.welretor.job.channels.BlockUserJob_MembersInjector;
import me.welretor.job.channels.ChannelJoinJob;
import me.welretor.job.channels.ChannelJoinJob_MembersInjector;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.job.channels.ChannelSendMessageJob_MembersInjector;
import me.welretor.job.channels.RoomCreationJob;
import me.welretor.job.channels.RoomCreationJob_MembersInjector;
import me.welretor.job.channels.SessionChannelCreationJob;
import me.welretor.job.channels.SessionChannelCreationJob_MembersInjector;
import me.welretor.reactsdk.DDGlobalReactInstanceManager;
import me.welretor.reactsdk.DDGlobalReactInstanceManager_MembersInjector;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.reactsdk.ReactPluginFragment_MembersInjector;
import me.welretor.reactsdk.ReactSDK;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.BaseUserListFragment_MembersInjector;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.CheckinCommentsFragment_MembersInjector;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.ItemDetailsWebViewClient_MembersInjector;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.ItemInfoFragment_MembersInjector;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.LegacyWebsiteFragment;
import me.welretor.ui.LegacyWebsiteFragment_InjectedResources_MembersInjector;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity_MembersInjector;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.MyAgendaAdapter;
import me.welretor.ui.agenda.NestedAgendaAdapter;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity_MembersInjector;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.agenda.details.ContextualButtonManager_MembersInjector;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.FilesAndLinksCard_MembersInjector;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView_MembersInjector;
import me.welretor.ui.channels.BaseChatAdapter;
import me.welretor.ui.channels.BaseChatAdapter_MembersInjector;
import me.welretor.ui.channels.BaseMessagingFragment;
import me.welretor.ui.channels.BaseMessagingFragment_MembersInjector;
import me.welretor.ui.channels.ChannelAdapter;
import me.welretor.ui.channels.ChannelJoinButton;
import me.welretor.ui.channels.ChannelJoinButton_MembersInjector;
import me.welretor.ui.channels.ChannelMessagingFragment;
import me.welretor.ui.channels.ChannelsAttendeeListFragment;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment_MembersInjector;
import me.welretor.ui.channels.ChannelsRoomListFragment;
import me.welretor.ui.channels.ChannelsRoomListFragment_MembersInjector;
import me.welretor.ui.channels.DirectMessagingFragment;
import me.welretor.ui.channels.FollowRecommendationListAdapter;
import me.welretor.ui.channels.FollowRecommendationListAdapter_MembersInjector;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessageComposeLayout_MembersInjector;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.MessagingActivity_MembersInjector;
import me.welretor.ui.channels.SessionMessagingFragment;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.dialog.CommentDialogFragment_MembersInjector;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffListFragment;
import me.welretor.ui.exhibitor.collateral.CollateralItemRow;
import me.welretor.ui.exhibitor.collateral.CollateralItemRow_MembersInjector;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment_MembersInjector;
import me.welretor.ui.exhibitor.details.SendMessageFragment;
import me.welretor.ui.exhibitor.details.SendMessageFragment_MembersInjector;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.image.GalleryImageFragment_MembersInjector;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.FileLinksListFragment_MembersInjector;
import me.welretor.ui.itemlists.SessionFileLinksListFragment;
import me.welretor.ui.itemlists.SessionFileLinksListFragment_MembersInjector;
import me.welretor.ui.map.BoothTileProvider;
import me.welretor.ui.map.BoothTileProvider_MembersInjector;
import me.welretor.ui.map.LocationFocusView;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.notes.NoteCard_MembersInjector;
import me.welretor.ui.poll.PollFragment;
import me.welretor.ui.poll.PollFragment_MembersInjector;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment_MembersInjector;
import me.welretor.ui.user.profilev2.ProfileHeroShotView;
import me.welretor.ui.user.profilev2.ProfileHeroShotView_MembersInjector;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment_MembersInjector;
import me.welretor.util.OldEventPlumber;
import me.welretor.util.OldEventPlumber_MembersInjector;
import me.welretor.util.PicassoHelper;
import me.welretor.util.PicassoHelper_AuthorizationInterceptor_MembersInjector;
import me.welretor.views.SocialAutoCompleteTextView;
import me.welretor.views.SocialAutoCompleteTextView_MembersInjector;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.CheckinInfoView_MembersInjector;
import me.welretor.views.activityfeed.FavoriteActivityInfoView;
import me.welretor.views.activityfeed.FavoriteActivityInfoView_MembersInjector;
import me.welretor.views.activityfeed.FollowingActivityInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView_MembersInjector;

/**
 * Implements AppComponent through field injection only. No method here returns a new object to
 * callers; each one fills fields of an object the caller already created. The provider fields are
 * assigned once during construction and are never reassigned. The cached singletons therefore live
 * exactly as long as this component instance. Calling build() a second time creates another
 * DaggerAppComponent with fresh DoubleCheck wrappers, which calls the module methods again instead
 * of reusing the first component's objects.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Cached API version string. Its factory is also given the ServiceInfo provider, so the value is
   * produced by NetworkModule together with the shared ServiceInfo on first use. After that, every
   * NetworkRequester receives the same string.
   */
  private Provider<String> provideApiVersionProvider;

  /**
   * Cached activity feed service from ApiModule. It is injected, together with the poll service,
   * into both ServiceProvider and JsonServiceProvider.
   */
  private Provider<ActivityFeedV2Service> provideActivityFeedV2ServiceProvider;

  /**
   * Cached channel service, built with the shared ServiceInfo. ChannelFetcher and all five channel
   * jobs (block user, join, send message, room creation, session channel creation) receive this
   * one instance.
   */
  private Provider<ChannelService> provideChannelServiceProvider;

  /**
   * Cached MessagingManager from ApiModule. BaseMessagingFragment and its three subclasses,
   * MessageComposeLayout and ChannelJoinButton store it through setters named for a channel cache.
   * Other targets use setters named for a messaging manager, but all of them get the same object.
   */
  private Provider<MessagingManager> provideMessagingManagerProvider;

  /**
   * Cached poll service from ApiModule, read only by the two ServiceProvider-based injectors.
   */
  private Provider<PollService> providePollServiceProvider;

  /**
   * Cached CacheManager from CacheModule. It is shared by the application object, ChannelFetcher,
   * SocialAutoCompleteTextView and OldEventPlumber.
   */
  private Provider<CacheManager> provideCacheManagerProvider;

  /**
   * Cached database from CacheModule. The application, OldEventPlumber and every DAO injected here
   * get the same instance. For example, injecting AttendeeScanDAO, CollateralDao and MeetingDAO in
   * turn runs the module method once, and all three hold one object.
   */
  private Provider<DDSquidDatabase> provideDDSquidDatabaseProvider;

  /**
   * Cached EventQueueManager, created with the ServiceInfo provider. It goes to the application,
   * ApiRequest.UtilityDaggerWrapper and OldEventPlumber.
   */
  private Provider<EventQueueManager> provideEventQueueManagerProvider;

  /**
   * Cached ProxyModule.ProxyHelperHolder, injected only into the application object. It is kept
   * apart from the uncached proxy helper that the download and web targets receive.
   */
  private Provider<ProxyModule.ProxyHelperHolder> provideProxyHelperHolderProvider;

  /**
   * Cached ApiJobManager from NetworkModule, the most widely injected value. The first injection
   * of any target that needs it triggers the factory, and every later target shares that instance.
   */
  private Provider<ApiJobManager> provideJobManagerProvider;

  /**
   * Cached ReactSDK from ReactModule. DDGlobalReactInstanceManager and ReactPluginFragment get the
   * same one.
   */
  private Provider<ReactSDK> provideReactSDKProvider;

  /**
   * Cached ServiceInfo from AppModule. Besides direct injection into WebOAuthActivity and
   * ReactSDKImpl, four other factories take this provider as an input.
   */
  private Provider<ServiceInfo> provideServiceInfoProvider;

  /**
   * Cached UserContextCache from AppModule. HashtagFeedFragmentActivity and PollFragment share it.
   */
  private Provider<UserContextCache> provideUserContextCacheProvider;

  /**
   * Cached WebSocketManager, built with the ServiceInfo provider. It is handed to
   * BaseMessagingFragment and its direct, channel and session variants.
   */
  private Provider<WebSocketManager> provideWebSocketServiceProvider;

  /**
   * ProxyModule kept from the Builder, because proxy helpers are requested from it at each
   * injection rather than through a cached provider. build() has already rejected a null module,
   * so this is never null.
   */
  private ProxyModule proxyModule;

  /**
   * Private, so a component can only come from Builder.build(), after all six modules have been
   * checked.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Each call returns a new, empty Builder. Modules set on one Builder are not visible to another.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only wraps factories; no module method runs here, because DoubleCheck defers the first factory
   * call until get(). Order still matters. provideServiceInfoProvider must be assigned before the
   * event queue, API version, channel service and web socket factories, because create() receives
   * the field's current value. If it were still unset, those factories would capture null.
   */
  private void initialize(final Builder builder) {
    // The first get() on a DoubleCheck provider calls the factory and stores the result. Later
    // get() calls return that stored object, including calls from different threads.
    this.provideCacheManagerProvider =
        DoubleCheck.provider(
            CacheModule_ProvideCacheManagerFactory.create(builder.cacheModule));

    // The database is created lazily like the rest: nothing opens it until a target that needs it
    // is injected.
    this.provideDDSquidDatabaseProvider =
        DoubleCheck.provider(
            CacheModule_ProvideDDSquidDatabaseFactory.create(builder.cacheModule));

    // Assigned ahead of the four factories below that are given this provider as an argument.
    this.provideServiceInfoProvider =
        DoubleCheck.provider(
            AppModule_ProvideServiceInfoFactory.create(builder.appModule));

    // The factory receives the ServiceInfo provider itself, not a value, so ServiceInfo still
    // stays lazy. The first EventQueueManager request may be what first creates it, and both
    // objects then stay cached.
    this.provideEventQueueManagerProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideEventQueueManagerFactory.create(
                builder.networkModule, provideServiceInfoProvider));

    // Cached in this component, unlike the proxy helper fetched from proxyModule in the inject
    // helpers further down.
    this.provideProxyHelperHolderProvider =
        DoubleCheck.provider(
            ProxyModule_ProvideProxyHelperHolderFactory.create(builder.proxyModule));

    // Needs only NetworkModule, so its position relative to the ServiceInfo assignment does not
    // matter.
    this.provideJobManagerProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideJobManagerFactory.create(builder.networkModule));

    // Depends on ServiceInfo the same way as the event queue factory above.
    this.provideApiVersionProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideApiVersionFactory.create(
                builder.networkModule, provideServiceInfoProvider));

    // Independent of other providers; only ApiModule is passed in.
    this.providePollServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvidePollServiceFactory.create(builder.apiModule));

    this.provideActivityFeedV2ServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideActivityFeedV2ServiceFactory.create(builder.apiModule));

    // The channel service needs ServiceInfo, so this line must stay after the ServiceInfo
    // assignment.
    this.provideChannelServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideChannelServiceFactory.create(
                builder.apiModule, provideServiceInfoProvider));

    // Built from AppModule alone.
    this.provideUserContextCacheProvider =
        DoubleCheck.provider(
            AppModule_ProvideUserContextCacheFactory.create(builder.appModule));

    // The only provider built from ReactModule. The Builder still requires that module even when
    // no React target is ever injected.
    this.provideReactSDKProvider =
        DoubleCheck.provider(
            ReactModule_ProvideReactSDKFactory.create(builder.reactModule));

    // The web socket manager also takes the ServiceInfo provider and must follow its assignment.
    this.provideWebSocketServiceProvider =
        DoubleCheck.provider(
            ApiModule_ProvideWebSocketServiceFactory.create(
                builder.apiModule, provideServiceInfoProvider));

    // The MessagingManager provider takes no other provider.
    this.provideMessagingManagerProvider =
        DoubleCheck.provider(
            ApiModule_ProvideMessagingManagerFactory.create(builder.apiModule));
    // Copied last; it is read directly whenever a proxy-helper target is injected.
    this.proxyModule = builder.proxyModule;
  }

  /**
   * Each public inject override forwards to a private helper and ignores the returned instance.
   * The object is changed in place, so the caller's own reference already sees the filled fields.
   */
  @Override
  public void inject(Reviewer reviewer) {
    injectReviewer(reviewer);
  }

  /**
   * Fills the application's four fields. Call this early, because it is where the cache manager,
   * database, event queue and proxy holder are usually first created.
   */
  @Override
  public void inject(WelreTorApplication welreTorApplication) {
    injectWelreTorApplication(welreTorApplication);
  }

  /**
   * Gives the activity the shared ServiceInfo.
   */
  @Override
  public void inject(WebOAuthActivity webOAuthActivity) {
    injectWebOAuthActivity(webOAuthActivity);
  }

  @Override
  public void inject(DDTrackerService ddTrackerService) {
    injectDDTrackerService(ddTrackerService);
  }

  @Override
  public void inject(ApiRequest.UtilityDaggerWrapper utilityDaggerWrapper) {
    injectUtilityDaggerWrapper(utilityDaggerWrapper);
  }

  /**
   * Makes no change to the instance: nothing is assigned, so its fields keep whatever its own code
   * set.
   */
  @Override
  public void inject(BaseService baseService) {}

  @Override
  public void inject(ChannelFetcher channelFetcher) {
    injectChannelFetcher(channelFetcher);
  }

  @Override
  public void inject(MessagingManager messagingManager) {
    // The MessagingManager passed in here is a target. It receives the shared job manager.
    injectMessagingManager(messagingManager);
  }

  @Override
  public void inject(NetworkRequester networkRequester) {
    injectNetworkRequester(networkRequester);
  }

  /**
   * ServiceProvider and JsonServiceProvider end up with identical service fields.
   */
  @Override
  public void inject(ServiceProvider serviceProvider) {
    injectServiceProvider(serviceProvider);
  }

  @Override
  public void inject(AttendeeScanDAO attendeeScanDAO) {
    injectAttendeeScanDAO(attendeeScanDAO);
  }

  @Override
  public void inject(CollateralDao collateralDao) {
    injectCollateralDao(collateralDao);
  }

  @Override
  public void inject(ProductDao productDao) {
    injectProductDao(productDao);
  }

  @Override
  public void inject(SessionNoteDAO sessionNoteDAO) {
    injectSessionNoteDAO(sessionNoteDAO);
  }

  @Override
  public void inject(TargetedOfferDAO targetedOfferDAO) {
    injectTargetedOfferDAO(targetedOfferDAO);
  }

  /**
   * Each channel job override below supplies only the shared channel service.
   */
  @Override
  public void inject(BlockUserJob blockUserJob) {
    injectBlockUserJob(blockUserJob);
  }

  @Override
  public void inject(ChannelJoinJob channelJoinJob) {
    injectChannelJoinJob(channelJoinJob);
  }

  @Override
  public void inject(ChannelSendMessageJob channelSendMessageJob) {
    injectChannelSendMessageJob(channelSendMessageJob);
  }

  @Override
  public void inject(RoomCreationJob roomCreationJob) {
    injectRoomCreationJob(roomCreationJob);
  }

  @Override
  public void inject(MeetingDAO meetingDAO) {
    injectMeetingDAO(meetingDAO);
  }

  @Override
  public void inject(ReactSDKImpl reactSDKImpl) {
    injectReactSDKImpl(reactSDKImpl);
  }

  @Override
  public void inject(SessionChannelCreationJob sessionChannelCreationJob) {
    injectSessionChannelCreationJob(sessionChannelCreationJob);
  }

  @Override
  public void inject(
      HashtagFeedFragmentActivity hashtagFeedFragmentActivity) {
    injectHashtagFeedFragmentActivity(hashtagFeedFragmentActivity);
  }

  /**
   * Returns without assigning anything to the adapter.
   */
  @Override
  public void inject(AgendaCursorAdapter agendaCursorAdapter) {}

  /**
   * Returns without assigning anything to the adapter.
   */
  @Override
  public void inject(NestedAgendaAdapter nestedAgendaAdapter) {}

  @Override
  public void inject(AttendeeScanActivity attendeeScanActivity) {
    injectAttendeeScanActivity(attendeeScanActivity);
  }

  @Override
  public void inject(
      DDGlobalReactInstanceManager ddGlobalReactInstanceManager) {
    injectDDGlobalReactInstanceManager(ddGlobalReactInstanceManager);
  }

  @Override
  public void inject(ReactPluginFragment reactPluginFragment) {
    injectReactPluginFragment(reactPluginFragment);
  }

  @Override
  public void inject(NoteCard noteCard) {
    injectNoteCard(noteCard);
  }

  @Override
  public void inject(ContextualButtonManager contextualButtonManager) {
    injectContextualButtonManager(contextualButtonManager);
  }

  @Override
  public void inject(BaseMessagingFragment baseMessagingFragment) {
    injectBaseMessagingFragment(baseMessagingFragment);
  }

  @Override
  public void inject(BaseChatAdapter baseChatAdapter) {
    injectBaseChatAdapter(baseChatAdapter);
  }

  @Override
  public void inject(PollFragment pollFragment) {
    injectPollFragment(pollFragment);
  }

  @Override
  public void inject(GalleryImageFragment galleryImageFragment) {
    injectGalleryImageFragment(galleryImageFragment);
  }

  @Override
  public void inject(CheckinInfoView checkinInfoView) {
    injectCheckinInfoView(checkinInfoView);
  }

  @Override
  public void inject(CheckinCommentsFragment checkinCommentsFragment) {
    injectCheckinCommentsFragment(checkinCommentsFragment);
  }

  @Override
  public void inject(FollowingActivityInfoView followingActivityInfoView) {
    injectFollowingActivityInfoView(followingActivityInfoView);
  }

  @Override
  public void inject(ConnectionsListFragmnet connectionsListFragmnet) {
    injectConnectionsListFragmnet(connectionsListFragmnet);
  }

  /**
   * Returns without assigning anything to the view.
   */
  @Override
  public void inject(LocationFocusView locationFocusView) {}

  @Override
  public void inject(SpeakerDetailsFragment speakerDetailsFragment) {
    injectSpeakerDetailsFragment(speakerDetailsFragment);
  }

  @Override
  public void inject(ProfileV2Fragment profileV2Fragment) {
    injectProfileV2Fragment(profileV2Fragment);
  }

  @Override
  public void inject(SendMessageFragment sendMessageFragment) {
    injectSendMessageFragment(sendMessageFragment);
  }

  @Override
  public void inject(
      ChannelsProfileCardDialogFragment channelsProfileCardDialogFragment) {
    injectChannelsProfileCardDialogFragment(channelsProfileCardDialogFragment);
  }

  @Override
  public void inject(
      ChannelsAttendeeListFragment channelsAttendeeListFragment) {
    injectChannelsAttendeeListFragment(channelsAttendeeListFragment);
  }

  @Override
  public void inject(CollateralItemRow collateralItemRow) {
    injectCollateralItemRow(collateralItemRow);
  }

  @Override
  public void inject(
      FollowRecommendationListAdapter followRecommendationListAdapter) {
    injectFollowRecommendationListAdapter(followRecommendationListAdapter);
  }

  /**
   * Returns without assigning anything to the adapter.
   */
  @Override
  public void inject(MyAgendaAdapter myAgendaAdapter) {}

  /**
   * Routed to a helper that reuses the ServiceProvider injector.
   */
  @Override
  public void inject(JsonServiceProvider jsonServiceProvider) {
    injectJsonServiceProvider(jsonServiceProvider);
  }

  @Override
  public void inject(MessageComposeLayout messageComposeLayout) {
    injectMessageComposeLayout(messageComposeLayout);
  }

  /**
   * The direct, channel and session messaging fragments all get the same two values as
   * BaseMessagingFragment.
   */
  @Override
  public void inject(DirectMessagingFragment directMessagingFragment) {
    injectDirectMessagingFragment(directMessagingFragment);
  }

  @Override
  public void inject(ChannelMessagingFragment channelMessagingFragment) {
    injectChannelMessagingFragment(channelMessagingFragment);
  }

  @Override
  public void inject(MessagingActivity messagingActivity) {
    injectMessagingActivity(messagingActivity);
  }

  @Override
  public void inject(ChannelAdapter channelAdapter) {
    injectChannelAdapter(channelAdapter);
  }

  @Override
  public void inject(ChannelJoinButton channelJoinButton) {
    injectChannelJoinButton(channelJoinButton);
  }

  @Override
  public void inject(SessionMessagingFragment sessionMessagingFragment) {
    injectSessionMessagingFragment(sessionMessagingFragment);
  }

  @Override
  public void inject(ChannelsRoomListFragment channelsRoomListFragment) {
    injectChannelsRoomListFragment(channelsRoomListFragment);
  }

  @Override
  public void inject(FavoriteActivityInfoView favoriteActivityInfoView) {
    injectFavoriteActivityInfoView(favoriteActivityInfoView);
  }

  @Override
  public void inject(BaseUserListFragment baseUserListFragment) {
    injectBaseUserListFragment(baseUserListFragment);
  }

  @Override
  public void inject(ItemInfoFragment itemInfoFragment) {
    injectItemInfoFragment(itemInfoFragment);
  }

  @Override
  public void inject(CommentDialogFragment commentDialogFragment) {
    injectCommentDialogFragment(commentDialogFragment);
  }

  @Override
  public void inject(LeaderBoardFragment leaderBoardFragment) {
    injectLeaderBoardFragment(leaderBoardFragment);
  }

  @Override
  public void inject(ProfileHeroShotView profileHeroShotView) {
    injectProfileHeroShotView(profileHeroShotView);
  }

  @Override
  public void inject(
      SatisfactionCardActivityInfoView satisfactionCardActivityInfoView) {
    injectSatisfactionCardActivityInfoView(satisfactionCardActivityInfoView);
  }

  @Override
  public void inject(ExhibitorDetailsFragment exhibitorDetailsFragment) {
    injectExhibitorDetailsFragment(exhibitorDetailsFragment);
  }

  @Override
  public void inject(BoothStaffListFragment boothStaffListFragment) {
    injectBoothStaffListFragment(boothStaffListFragment);
  }

  @Override
  public void inject(SocialAutoCompleteTextView socialAutoCompleteTextView) {
    injectSocialAutoCompleteTextView(socialAutoCompleteTextView);
  }

  @Override
  public void inject(OldEventPlumber oldEventPlumber) {
    injectOldEventPlumber(oldEventPlumber);
  }

  /**
   * The overrides from here to the end of the list supply a proxy helper from ProxyModule, except
   * ProxyFileDownloader's sibling ordering, which makes no difference.
   */
  @Override
  public void inject(DownloadFileService downloadFileService) {
    injectDownloadFileService(downloadFileService);
  }

  @Override
  public void inject(ProxyFileDownloader proxyFileDownloader) {
    injectProxyFileDownloader(proxyFileDownloader);
  }

  @Override
  public void inject(DownloadImageTask downloadImageTask) {
    injectDownloadImageTask(downloadImageTask);
  }

  @Override
  public void inject(ItemDetailsWebViewClient itemDetailsWebViewClient) {
    injectItemDetailsWebViewClient(itemDetailsWebViewClient);
  }

  @Override
  public void inject(FilesAndLinksCard filesAndLinksCard) {
    injectFilesAndLinksCard(filesAndLinksCard);
  }

  @Override
  public void inject(FileLinksListFragment fileLinksListFragment) {
    injectFileLinksListFragment(fileLinksListFragment);
  }

  @Override
  public void inject(
      SessionFileLinksListFragment sessionFileLinksListFragment) {
    injectSessionFileLinksListFragment(sessionFileLinksListFragment);
  }

  @Override
  public void inject(PicassoHelper.AuthorizationInterceptor authorizationInterceptor) {
    injectAuthorizationInterceptor(authorizationInterceptor);
  }

  @Override
  public void inject(BoothTileProvider boothTileProvider) {
    injectBoothTileProvider(boothTileProvider);
  }

  @Override
  public void inject(LegacyWebsiteFragment.InjectedResources injectedResources) {
    injectInjectedResources(injectedResources);
  }

  /**
   * Calls get() at injection time, not at construction. The first target needing the job manager
   * triggers the factory, and later ones reuse the stored object.
   */
  private Reviewer injectReviewer(Reviewer instance) {
    Reviewer_MembersInjector.injectApiJobManager(instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Sets four fields in a fixed order. If a provider's first get() throws, the fields set before
   * it keep their new values and the later ones stay unset.
   */
  private WelreTorApplication injectWelreTorApplication(WelreTorApplication instance) {
    WelreTorApplication_MembersInjector.injectMCacheManager(
        instance, provideCacheManagerProvider.get());
    WelreTorApplication_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    WelreTorApplication_MembersInjector.injectMEventQueueManager(
        instance, provideEventQueueManagerProvider.get());
    WelreTorApplication_MembersInjector.injectMProxyHelperHolder(
        instance, provideProxyHelperHolderProvider.get());
    return instance;
  }

  private WebOAuthActivity injectWebOAuthActivity(WebOAuthActivity instance) {
    WebOAuthActivity_MembersInjector.injectServiceInfo(instance, provideServiceInfoProvider.get());
    return instance;
  }

  private DDTrackerService injectDDTrackerService(DDTrackerService instance) {
    DDTrackerService_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * The target is the nested ApiRequest.UtilityDaggerWrapper type. It receives only the event
   * queue, through the injector named after the nested class.
   */
  private ApiRequest.UtilityDaggerWrapper injectUtilityDaggerWrapper(
      ApiRequest.UtilityDaggerWrapper instance) {
    ApiRequest_UtilityDaggerWrapper_MembersInjector.injectEventQueueManager(
        instance, provideEventQueueManagerProvider.get());
    return instance;
  }

  /**
   * The version string is resolved on first use and then reused for every requester.
   */
  private NetworkRequester injectNetworkRequester(NetworkRequester instance) {
    NetworkRequester_MembersInjector.injectApiVersion(instance, provideApiVersionProvider.get());
    return instance;
  }

  /**
   * Sets the poll and activity feed services. injectJsonServiceProvider repeats these two calls
   * through this same injector.
   */
  private ServiceProvider injectServiceProvider(ServiceProvider instance) {
    ServiceProvider_MembersInjector.injectPollService(instance, providePollServiceProvider.get());
    ServiceProvider_MembersInjector.injectActivityFeedV2Service(
        instance, provideActivityFeedV2ServiceProvider.get());
    return instance;
  }

  /**
   * Receives two cached values. A ChannelFetcher and a channel job injected from one component
   * hold the same channel service.
   */
  private ChannelFetcher injectChannelFetcher(ChannelFetcher instance) {
    ChannelFetcher_MembersInjector.injectMChannelService(
        instance, provideChannelServiceProvider.get());
    ChannelFetcher_MembersInjector.injectCacheManager(
        instance, provideCacheManagerProvider.get());
    return instance;
  }

  /**
   * Only the job manager is set, not any service or cache.
   */
  private MessagingManager injectMessagingManager(MessagingManager instance) {
    MessagingManager_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Each DAO helper from here on sets only the shared database field.
   */
  private AttendeeScanDAO injectAttendeeScanDAO(AttendeeScanDAO instance) {
    AttendeeScanDAO_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    return instance;
  }

  private CollateralDao injectCollateralDao(CollateralDao instance) {
    CollateralDao_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    return instance;
  }

  private ProductDao injectProductDao(ProductDao instance) {
    ProductDao_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    return instance;
  }

  private SessionNoteDAO injectSessionNoteDAO(SessionNoteDAO instance) {
    SessionNoteDAO_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    return instance;
  }

  private TargetedOfferDAO injectTargetedOfferDAO(TargetedOfferDAO instance) {
    TargetedOfferDAO_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    return instance;
  }

  /**
   * Each channel job helper sets only the channel service field.
   */
  private BlockUserJob injectBlockUserJob(BlockUserJob instance) {
    BlockUserJob_MembersInjector.injectMChannelService(
        instance, provideChannelServiceProvider.get());
    return instance;
  }

  private ChannelJoinJob injectChannelJoinJob(ChannelJoinJob instance) {
    ChannelJoinJob_MembersInjector.injectMChannelService(
        instance, provideChannelServiceProvider.get());
    return instance;
  }

  private ChannelSendMessageJob injectChannelSendMessageJob(ChannelSendMessageJob instance) {
    ChannelSendMessageJob_MembersInjector.injectMChannelService(
        instance, provideChannelServiceProvider.get());
    return instance;
  }

  private RoomCreationJob injectRoomCreationJob(RoomCreationJob instance) {
    RoomCreationJob_MembersInjector.injectMChannelService(
        instance, provideChannelServiceProvider.get());
    return instance;
  }

  private MeetingDAO injectMeetingDAO(MeetingDAO instance) {
    MeetingDAO_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    return instance;
  }

  /**
   * ReactSDKImpl receives ServiceInfo, not the ReactSDK provider.
   */
  private ReactSDKImpl injectReactSDKImpl(ReactSDKImpl instance) {
    ReactSDKImpl_MembersInjector.injectServiceInfo(instance, provideServiceInfoProvider.get());
    return instance;
  }

  private SessionChannelCreationJob injectSessionChannelCreationJob(
      SessionChannelCreationJob instance) {
    SessionChannelCreationJob_MembersInjector.injectMChannelService(
        instance, provideChannelServiceProvider.get());
    return instance;
  }

  /**
   * Two cached values are read in sequence, user context first.
   */
  private HashtagFeedFragmentActivity injectHashtagFeedFragmentActivity(
      HashtagFeedFragmentActivity instance) {
    HashtagFeedFragmentActivity_MembersInjector.injectMUserContextCache(
        instance, provideUserContextCacheProvider.get());
    HashtagFeedFragmentActivity_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private AttendeeScanActivity injectAttendeeScanActivity(AttendeeScanActivity instance) {
    AttendeeScanActivity_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Both React targets share one ReactSDK because the provider caches it.
   */
  private DDGlobalReactInstanceManager injectDDGlobalReactInstanceManager(
      DDGlobalReactInstanceManager instance) {
    DDGlobalReactInstanceManager_MembersInjector.injectReactSDK(
        instance, provideReactSDKProvider.get());
    return instance;
  }

  private ReactPluginFragment injectReactPluginFragment(ReactPluginFragment instance) {
    ReactPluginFragment_MembersInjector.injectReactSDK(instance, provideReactSDKProvider.get());
    return instance;
  }

  private NoteCard injectNoteCard(NoteCard instance) {
    NoteCard_MembersInjector.injectMApiJobManager(instance, provideJobManagerProvider.get());
    return instance;
  }

  private ContextualButtonManager injectContextualButtonManager(
      ContextualButtonManager instance) {
    ContextualButtonManager_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * The MessagingManager is stored through a setter named for a channel cache. Subclass helpers
   * below call these same two setters.
   */
  private BaseMessagingFragment injectBaseMessagingFragment(BaseMessagingFragment instance) {
    BaseMessagingFragment_MembersInjector.injectMWebSocketManager(
        instance, provideWebSocketServiceProvider.get());
    BaseMessagingFragment_MembersInjector.injectMChannelCache(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  private BaseChatAdapter injectBaseChatAdapter(BaseChatAdapter instance) {
    BaseChatAdapter_MembersInjector.injectApiJobManager(instance, provideJobManagerProvider.get());
    return instance;
  }

  private PollFragment injectPollFragment(PollFragment instance) {
    PollFragment_MembersInjector.injectMUserContextCache(
        instance, provideUserContextCacheProvider.get());
    return instance;
  }

  private GalleryImageFragment injectGalleryImageFragment(GalleryImageFragment instance) {
    GalleryImageFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private CheckinInfoView injectCheckinInfoView(CheckinInfoView instance) {
    CheckinInfoView_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private CheckinCommentsFragment injectCheckinCommentsFragment(
      CheckinCommentsFragment instance) {
    CheckinCommentsFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Goes through FavoriteActivityInfoView's injector first and then its own. Each call sets a job
   * manager field, and both get() calls return the one cached object, so the two fields hold the
   * same reference.
   */
  private FollowingActivityInfoView injectFollowingActivityInfoView(
      FollowingActivityInfoView instance) {
    FavoriteActivityInfoView_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    FollowingActivityInfoView_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Uses only BaseUserListFragment's injector. ChannelsAttendeeListFragment, LeaderBoardFragment
   * and BoothStaffListFragment are handled the same way.
   */
  private ConnectionsListFragmnet injectConnectionsListFragmnet(
      ConnectionsListFragmnet instance) {
    BaseUserListFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private SpeakerDetailsFragment injectSpeakerDetailsFragment(
      SpeakerDetailsFragment instance) {
    SpeakerDetailsFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private ProfileV2Fragment injectProfileV2Fragment(ProfileV2Fragment instance) {
    ProfileV2Fragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private SendMessageFragment injectSendMessageFragment(SendMessageFragment instance) {
    SendMessageFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Receives both the job manager and the messaging manager. These are two independent cached
   * values.
   */
  private ChannelsProfileCardDialogFragment injectChannelsProfileCardDialogFragment(
      ChannelsProfileCardDialogFragment instance) {
    ChannelsProfileCardDialogFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    ChannelsProfileCardDialogFragment_MembersInjector.injectMMessagingManager(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  private ChannelsAttendeeListFragment injectChannelsAttendeeListFragment(
      ChannelsAttendeeListFragment instance) {
    BaseUserListFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private CollateralItemRow injectCollateralItemRow(CollateralItemRow instance) {
    CollateralItemRow_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private FollowRecommendationListAdapter injectFollowRecommendationListAdapter(
      FollowRecommendationListAdapter instance) {
    FollowRecommendationListAdapter_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Reuses ServiceProvider's injector, so the instance gets exactly the poll and activity feed
   * services that ServiceProvider gets.
   */
  private JsonServiceProvider injectJsonServiceProvider(JsonServiceProvider instance) {
    ServiceProvider_MembersInjector.injectPollService(instance, providePollServiceProvider.get());
    ServiceProvider_MembersInjector.injectActivityFeedV2Service(
        instance, provideActivityFeedV2ServiceProvider.get());
    return instance;
  }

  /**
   * Sets only the messaging manager, through its channel-cache setter.
   */
  private MessageComposeLayout injectMessageComposeLayout(MessageComposeLayout instance) {
    MessageComposeLayout_MembersInjector.injectMChannelCache(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  /**
   * Same two setters and values as injectBaseMessagingFragment, applied through the base class
   * injector.
   */
  private DirectMessagingFragment injectDirectMessagingFragment(
      DirectMessagingFragment instance) {
    BaseMessagingFragment_MembersInjector.injectMWebSocketManager(
        instance, provideWebSocketServiceProvider.get());
    BaseMessagingFragment_MembersInjector.injectMChannelCache(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  private ChannelMessagingFragment injectChannelMessagingFragment(
      ChannelMessagingFragment instance) {
    BaseMessagingFragment_MembersInjector.injectMWebSocketManager(
        instance, provideWebSocketServiceProvider.get());
    BaseMessagingFragment_MembersInjector.injectMChannelCache(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  private MessagingActivity injectMessagingActivity(MessagingActivity instance) {
    MessagingActivity_MembersInjector.injectMMessagingManager(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  /**
   * Relies on BaseChatAdapter's injector for its single job manager field.
   */
  private ChannelAdapter injectChannelAdapter(ChannelAdapter instance) {
    BaseChatAdapter_MembersInjector.injectApiJobManager(instance, provideJobManagerProvider.get());
    return instance;
  }

  private ChannelJoinButton injectChannelJoinButton(ChannelJoinButton instance) {
    ChannelJoinButton_MembersInjector.injectMChannelCache(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  private SessionMessagingFragment injectSessionMessagingFragment(
      SessionMessagingFragment instance) {
    BaseMessagingFragment_MembersInjector.injectMWebSocketManager(
        instance, provideWebSocketServiceProvider.get());
    BaseMessagingFragment_MembersInjector.injectMChannelCache(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  /**
   * Uses this class's own injector rather than a base one.
   */
  private ChannelsRoomListFragment injectChannelsRoomListFragment(
      ChannelsRoomListFragment instance) {
    ChannelsRoomListFragment_MembersInjector.injectMessagingManager(
        instance, provideMessagingManagerProvider.get());
    return instance;
  }

  private FavoriteActivityInfoView injectFavoriteActivityInfoView(
      FavoriteActivityInfoView instance) {
    FavoriteActivityInfoView_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private BaseUserListFragment injectBaseUserListFragment(BaseUserListFragment instance) {
    BaseUserListFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private ItemInfoFragment injectItemInfoFragment(ItemInfoFragment instance) {
    ItemInfoFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private CommentDialogFragment injectCommentDialogFragment(CommentDialogFragment instance) {
    CommentDialogFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private LeaderBoardFragment injectLeaderBoardFragment(LeaderBoardFragment instance) {
    BaseUserListFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private ProfileHeroShotView injectProfileHeroShotView(ProfileHeroShotView instance) {
    ProfileHeroShotView_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private SatisfactionCardActivityInfoView injectSatisfactionCardActivityInfoView(
      SatisfactionCardActivityInfoView instance) {
    SatisfactionCardActivityInfoView_MembersInjector.injectApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private ExhibitorDetailsFragment injectExhibitorDetailsFragment(
      ExhibitorDetailsFragment instance) {
    ExhibitorDetailsFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  private BoothStaffListFragment injectBoothStaffListFragment(BoothStaffListFragment instance) {
    BaseUserListFragment_MembersInjector.injectMApiJobManager(
        instance, provideJobManagerProvider.get());
    return instance;
  }

  /**
   * Receives the cache manager through the setter named as it stands on the injector.
   */
  private SocialAutoCompleteTextView injectSocialAutoCompleteTextView(
      SocialAutoCompleteTextView instance) {
    SocialAutoCompleteTextView_MembersInjector.injectMCacheManger(
        instance, provideCacheManagerProvider.get());
    return instance;
  }

  /**
   * Receives the cache manager, event queue and database. The first get() of any of these may
   * create it here, if the application was not injected first.
   */
  private OldEventPlumber injectOldEventPlumber(OldEventPlumber instance) {
    OldEventPlumber_MembersInjector.injectMCacheManager(
        instance, provideCacheManagerProvider.get());
    OldEventPlumber_MembersInjector.injectMEventQueueManager(
        instance, provideEventQueueManagerProvider.get());
    OldEventPlumber_MembersInjector.injectMDDSquidDatabase(
        instance, provideDDSquidDatabaseProvider.get());
    return instance;
  }

  /**
   * Unlike the other targets, the proxy helper is not read from a cached provider:
   * proxyProvideProxyHelper calls the ProxyModule method each time. Whether two targets share a
   * helper is therefore decided by ProxyModule, not by this component.
   */
  private ProxyFileDownloader injectProxyFileDownloader(ProxyFileDownloader instance) {
    ProxyFileDownloader_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * Takes the same uncached path through proxyModule as ProxyFileDownloader.
   */
  private DownloadFileService injectDownloadFileService(DownloadFileService instance) {
    DownloadFileService_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * Takes the same uncached path as the download service.
   */
  private DownloadImageTask injectDownloadImageTask(DownloadImageTask instance) {
    DownloadImageTask_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * The web view client receives its helper at injection time from proxyModule.
   */
  private ItemDetailsWebViewClient injectItemDetailsWebViewClient(
      ItemDetailsWebViewClient instance) {
    ItemDetailsWebViewClient_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * The card receives a helper from proxyModule and never goes through the ProxyHelperHolder
   * provider.
   */
  private FilesAndLinksCard injectFilesAndLinksCard(FilesAndLinksCard instance) {
    FilesAndLinksCard_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * The fragment receives a helper from proxyModule on every injection.
   */
  private FileLinksListFragment injectFileLinksListFragment(FileLinksListFragment instance) {
    FileLinksListFragment_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * The session variant has its own injector, with the same proxyModule call.
   */
  private SessionFileLinksListFragment injectSessionFileLinksListFragment(
      SessionFileLinksListFragment instance) {
    SessionFileLinksListFragment_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * The target is the nested PicassoHelper.AuthorizationInterceptor type, injected through its
   * nested-class injector.
   */
  private PicassoHelper.AuthorizationInterceptor injectAuthorizationInterceptor(
      PicassoHelper.AuthorizationInterceptor instance) {
    PicassoHelper_AuthorizationInterceptor_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * The tile provider's helper comes from proxyModule like the others.
   */
  private BoothTileProvider injectBoothTileProvider(BoothTileProvider instance) {
    BoothTileProvider_MembersInjector.injectMProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * The target is the nested LegacyWebsiteFragment.InjectedResources type, whose setter name lacks
   * the M prefix used elsewhere.
   */
  private LegacyWebsiteFragment.InjectedResources injectInjectedResources(
      LegacyWebsiteFragment.InjectedResources instance) {
    LegacyWebsiteFragment_InjectedResources_MembersInjector.injectProxyHelper(
        instance, ProxyModule_ProvideProxyHelperFactory.proxyProvideProxyHelper(proxyModule));
    return instance;
  }

  /**
   * Collects the six modules. Setters can be called in any order, and calling one again replaces
   * the module, so the last call wins. build() does not clear the fields, so building twice gives
   * two components that share module objects but not cached instances.
   */
  public static final class Builder {
    /**
     * Each module field stays null until its setter is called. build() treats null as not set.
     */
    private CacheModule cacheModule;

    private AppModule appModule;

    private ApiModule apiModule;

    private NetworkModule networkModule;

    private ReactModule reactModule;

    private ProxyModule proxyModule;

    /**
     * Private, so Builders are only obtained through DaggerAppComponent.builder().
     */
    private Builder() {}

    /**
     * Validates that every module is present, then constructs the component. No provider or module
     * method is invoked here.
     */
    public AppComponent build() {
      // Checks run in a fixed order and stop at the first missing module. For example, with only
      // cacheModule, appModule and networkModule set, the message names ProxyModule, even though
      // ApiModule and ReactModule are missing too.
      if (cacheModule == null) {
        // CacheModule sits in this package, so the message reads "me.welretor.module.CacheModule
        // must be set".
        throw new IllegalStateException(CacheModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      if (proxyModule == null) {
        throw new IllegalStateException(ProxyModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
      }
      if (reactModule == null) {
        throw new IllegalStateException(ReactModule.class.getCanonicalName() + " must be set");
      }
      // Passes itself to the constructor, which reads the module fields once in initialize().
      // Changing this Builder afterwards does not affect the component already built.
      return new DaggerAppComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a null module fails here
     * rather than at build(). Returns this for chaining.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Same null rejection and chaining as appModule.
     */
    public Builder cacheModule(CacheModule cacheModule) {
      this.cacheModule = Preconditions.checkNotNull(cacheModule);
      return this;
    }

    /**
     * Same null rejection and chaining as appModule.
     */
    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    /**
     * Same null rejection and chaining as appModule.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Same null rejection and chaining as appModule.
     */
    public Builder reactModule(ReactModule reactModule) {
      this.reactModule = Preconditions.checkNotNull(reactModule);
      return this;
    }

    /**
     * The module set here is both wrapped in a factory and kept on the component for direct calls.
     */
    public Builder proxyModule(ProxyModule proxyModule) {
      this.proxyModule = Preconditions.checkNotNull(proxyModule);
      return this;
    }
  }
}
