/*
 * Holds one instance of each API service and shares a single ServiceInfo across them all. The
 * constructor first runs dependency injection, which fills the activity feed and poll fields. It
 * then calls each abstract factory once and passes the result the same ServiceInfo. The URL
 * helpers add the application id, the SDK query flags and OAuth signatures by delegating to the
 * RequestExecutor. Subclass factories run inside this constructor, before the subclass's own field
 * initialisers.
 */
package me.welretor.api.impl;

import android.support.annotation.NonNull;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.api.RequestExecutor;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.AppInfoV2Service;
import me.welretor.api.model.v2.services.BoothV2Service;
import me.welretor.api.model.v2.services.CollateralService;
import me.welretor.api.model.v2.services.ItemsV2Service;
import me.welretor.api.model.v2.services.MetadataTagsV2Service;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.model.v2.services.ProductService;
import me.welretor.api.model.v2.services.RecommendationService;
import me.welretor.api.model.v2.services.RequestMeetingService;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.model.v2.services.TargetedOfferService;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.model.v2.services.UtilitiesService;
import me.welretor.image.Utils;

import org.apache.commons.lang3.repacked.StringUtils;

public abstract class ServiceProvider {

	/**
	 * A reference to the {@link RequestExecutor} used for credentials and signing
	 */
	private RequestExecutor requestExecutor;
	
	/**
	 * The ServiceInfo passed to every service
	 */
	private ServiceInfo serviceInfo;

    private SurveysV2Service surveyService;

    private LeadBaseService leadBaseService;

    private AdminV2Service adminV2Service;

    @Inject
    ActivityFeedV2Service activityFeedV2Service;


    private UserV2Service userV2Service;

    private ItemsV2Service itemsV2Service;

	private UtilitiesService utilitiesService;

	private NotificationService notificationService;

	private BoothV2Service boothV2Service;

	/**
	 * Like activityFeedV2Service, this is filled by the injector rather than a factory method.
	 */
	@Inject
	PollService pollService;

	private MetadataTagsV2Service metadataTagsV2Service;

	private CollateralService collateralService;

	private ProductService productService;

	private RequestMeetingService requestMeetingService;

	private RecommendationService recommendationService;

	private TargetedOfferService targetedOfferService;

	private AppInfoV2Service appInfoV2Service;

	public ServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
        // Injection has to come before the setServiceInfo calls at the activity feed and poll
        // services, which would otherwise act on null fields.
        WelreTorApplication.getInstance().appComponent().inject(this);
		this.requestExecutor = requestExecutor;
		this.serviceInfo = serviceInfo;

		// Each factory result is used immediately, so a factory that returns null fails the
		// constructor with a NullPointerException.
		surveyService = createSurveyService();
		surveyService.setServiceInfo(serviceInfo);
        activityFeedV2Service.setServiceInfo(serviceInfo);
		leadBaseService = createLeadBaseService();
		leadBaseService.setServiceInfo(serviceInfo);
		adminV2Service = createAdminV2Service();
		adminV2Service.setServiceInfo(serviceInfo);
		userV2Service = createUserV2Service();
		userV2Service.setServiceInfo(serviceInfo);
		itemsV2Service = createItemsV2Service();
		itemsV2Service.setServiceInfo(serviceInfo);
		utilitiesService = createUtilitiesService();
		utilitiesService.setServiceInfo(serviceInfo);
		notificationService = createNotificationService();
		notificationService.setServiceInfo(serviceInfo);
		metadataTagsV2Service = createSocialV2Service();
		metadataTagsV2Service.setServiceInfo(serviceInfo);
		collateralService = createCollateralService();
		collateralService.setServiceInfo(serviceInfo);
		productService = createProductService();
		productService.setServiceInfo(serviceInfo);
        requestMeetingService = createRequestMeetingService();
        requestMeetingService.setServiceInfo(serviceInfo);
		// Uses the setter and getter instead of direct field access, so an overriding setter or
		// getter in a subclass takes part here.
		setBoothV2Service(createBoothV2Service());
		getBoothV2Service().setServiceInfo(serviceInfo);
        recommendationService = createRecommendationService();
        recommendationService.setServiceInfo(serviceInfo);
        targetedOfferService = createTargetedOfferService();
        targetedOfferService.setServiceInfo(serviceInfo);
		appInfoV2Service = createAppInfoV2Service();
		appInfoV2Service.setServiceInfo(serviceInfo);
		pollService.setServiceInfo(serviceInfo);
	}

    public RecommendationService getRecommendationService() {
        return recommendationService;
    }

    /**
     * A replacement passed in here is not given the ServiceInfo; the caller must call
     * setServiceInfo on it.
     */
    public void setRecommendationService(RecommendationService recommendationService) {
        this.recommendationService = recommendationService;
    }

    /**
     * Affects only USER_PASSWORD_TOKEN signing, such as createSignedJavaScriptSDKUrl, not
     * signWithOauth.
     */
    public void setCredentials(String userId, String passwordToken) {
		this.requestExecutor.setCredentials(userId, passwordToken);
	}

	/**
	 * Unlike RequestExecutor, this skips blank ids as well as null ones. With id "7", "/feed"
	 * becomes "/feed?applicationid=7" and "/feed?a=1" becomes "/feed?a=1&applicationid=7". With no
	 * usable id the URL is returned unchanged.
	 */
	public String appendAppId(String url) {
		EventConfigManager eventConfigManager = EventConfigManager.getInstance(WelreTorApplication.getInstance());
		if (eventConfigManager != null && eventConfigManager.getEventConfig() != null) {
			String applicationId = eventConfigManager.getEventConfig().getId();
			if (StringUtils.isNotBlank(applicationId)) {
				if (url.contains("?"))
					url += "&";
				else
					url += "?";
				url += "applicationid=" + applicationId;
			}
		}
		return url;
	}

	/**
	 * Signs with the global user's token via the one-argument RequestExecutor overload.
	 */
	public String signWithOauth(String newUrl) {
		return this.requestExecutor.signWithOAuth(newUrl);
	}
	
	/**
	 * Create a URL for the JavaScript SDK
	 * @param apiFragment The API resource fragment
	 * @return The full, signed URL.
	 */
	public String createSignedJavaScriptSDKUrl(String apiFragment) {
		// Signs with the stored user credentials. After clearCredentials no token is set, so only
		// the consumer key signs.
		String url = createJavaScriptUrl(apiFragment);
		return this.requestExecutor.signWithOAuth(url, SigningMethod.USER_PASSWORD_TOKEN);
	}
	
	@NonNull
    public String createJavaScriptUrl(String apiFragment) {
		// The separator depends only on apiFragment, because the base API URL is assumed to have
		// no query. For "items?id=3" the result is the API v2 base, then
		// "/items?id=3&allowhtml=true&binaryVersion=", the app version and "&sdk=true".
		String url = "";
		if (apiFragment.contains("?"))
			url = serviceInfo.getApiV2Url() + "/" + apiFragment + "&allowhtml=true";
		else
			url = serviceInfo.getApiV2Url() + "/" + apiFragment + "?allowhtml=true";

		String appVersion = Utils.getAppVersion(WelreTorApplication.getInstance());
		url+="&binaryVersion=" + appVersion;
		url+="&sdk=true";
		return url;
	}
	
	/**
	 * Nulls the user id, which is exactly the case that signRequest treats as "no token".
	 */
	public void clearCredentials() {
		this.requestExecutor.setCredentials(null, null);
	}

	/**
	 * Each factory below is called exactly once, from the constructor, and its result receives
	 * setServiceInfo right away.
	 */
	protected abstract SurveysV2Service createSurveyService();

    protected abstract LeadBaseService createLeadBaseService();

    protected abstract AdminV2Service createAdminV2Service();

    protected abstract UserV2Service createUserV2Service();

    protected abstract ItemsV2Service createItemsV2Service();

	protected abstract UtilitiesService createUtilitiesService();

	protected abstract NotificationService createNotificationService();

	protected abstract MetadataTagsV2Service createSocialV2Service();

	protected abstract CollateralService createCollateralService();

	protected abstract ProductService createProductService();

    protected abstract RequestMeetingService createRequestMeetingService();

	protected abstract BoothV2Service createBoothV2Service();

    protected abstract RecommendationService createRecommendationService();

    protected abstract TargetedOfferService createTargetedOfferService();


    public SurveysV2Service getSurveyService() {
        return surveyService;
    }

    public LeadBaseService getLeadBaseService() {
		return leadBaseService;
	}

	public AdminV2Service getAdminV2Service() {
		return adminV2Service;
	}

	public void setAdminV2Service(AdminV2Service adminV2Service) {
		this.adminV2Service = adminV2Service;
	}
	
	public ActivityFeedV2Service getActivityFeedV2Service() {
		return activityFeedV2Service;
	}

	public void setActivityFeedV2Service(ActivityFeedV2Service activityFeedV2Service) {
		this.activityFeedV2Service = activityFeedV2Service;
	}

	public UserV2Service getUserV2Service() {
		return userV2Service;
	}

	public void setUserV2Service(UserV2Service userV2Service) {
		this.userV2Service = userV2Service;
	}

	public ItemsV2Service getItemsV2Service() {
		return itemsV2Service;
	}

	public void setItemsV2Service(ItemsV2Service itemsV2Service) {
		this.itemsV2Service = itemsV2Service;
	}

	public UtilitiesService getUtilitiesService() {
		return utilitiesService;
	}

	public void setUtilitiesService(UtilitiesService utilitiesService) {
		this.utilitiesService = utilitiesService;
	}

	public NotificationService getNotificationService() {
		return notificationService;
	}

	public void setNotificationService(NotificationService notificationService) {
		this.notificationService = notificationService;
	}

	public BoothV2Service getBoothV2Service() {
		return boothV2Service;
	}

	public void setBoothV2Service(BoothV2Service boothV2Service) {
		this.boothV2Service = boothV2Service;
	}

	public PollService getPollService() {
		return pollService;
	}
	
	public CollateralService getCollateralService() {
		return collateralService;
	}

	public ProductService getProductService() {
		return productService;
	}
	
	public RequestMeetingService getRequestMeetingService() {
		return requestMeetingService;
	}
	
	public TargetedOfferService getTargetedOfferService() {
		return targetedOfferService;
	}

	/**
	 * Despite its name, this creates nothing; it returns the injected instance, the same one
	 * getActivityFeedV2Service returns.
	 */
	public ActivityFeedV2Service createActivityV2Service() {
		return activityFeedV2Service;
	}

	public MetadataTagsV2Service getMetadataTagsV2Service() {
		return metadataTagsV2Service;
	}

	public AppInfoV2Service getAppInfoV2Service() {
		return appInfoV2Service;
	}

	protected abstract AppInfoV2Service createAppInfoV2Service();

	/**
	 * The same object every service received in the constructor, so changes to it are seen by all
	 * of them.
	 */
	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}
}
