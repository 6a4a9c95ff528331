/*
 * Concrete ServiceProvider whose factory overrides each return a newly constructed, argument-free
 * service. The constructor only forwards the request executor and service info to the superclass,
 * and the factories pass neither on. PollService and ActivityFeedV2Service have no factory here;
 * they reach this class through field injection by its members injector.
 */
package me.welretor.api.impl.json;

import me.welretor.api.RequestExecutor;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.model.v2.services.AdminV2Service;
import me.welretor.api.model.v2.services.AppInfoV2Service;
import me.welretor.api.model.v2.services.BoothV2Service;
import me.welretor.api.model.v2.services.CollateralService;
import me.welretor.api.model.v2.services.ItemsV2Service;
import me.welretor.api.model.v2.services.MetadataTagsV2Service;
import me.welretor.api.model.v2.services.NotificationService;
import me.welretor.api.model.v2.services.ProductService;
import me.welretor.api.model.v2.services.RecommendationService;
import me.welretor.api.model.v2.services.RequestMeetingService;
import me.welretor.api.model.v2.services.SurveysV2Service;
import me.welretor.api.model.v2.services.TargetedOfferService;
import me.welretor.api.model.v2.services.UserV2Service;
import me.welretor.api.model.v2.services.UtilitiesService;

public class JsonServiceProvider extends ServiceProvider {

	public JsonServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
		super(requestExecutor, serviceInfo);
	}

	@Override
	protected AdminV2Service createAdminV2Service() {
		return new AdminV2Service();
	}


	/**
	 * The survey factory returns SurveysV2Service.
	 */
	@Override
	protected SurveysV2Service createSurveyService() {
		return new SurveysV2Service();
	}

	/**
	 * LeadBaseService is the only service here taken from the base package rather than the v2
	 * services package.
	 */
	@Override
	protected LeadBaseService createLeadBaseService() {
		return new LeadBaseService();
	}

	@Override
	protected UserV2Service createUserV2Service() {
		return new UserV2Service();
	}

	@Override
	protected ItemsV2Service createItemsV2Service() {
		return new ItemsV2Service();
	}
	@Override
	protected UtilitiesService createUtilitiesService() {
		return new UtilitiesService();
	}

	@Override
	protected NotificationService createNotificationService() {
		return new NotificationService();
	}

	@Override
	protected BoothV2Service createBoothV2Service() {
		return new BoothV2Service();
	}

	/**
	 * Despite the factory name, the instance returned is a MetadataTagsV2Service.
	 */
	@Override
	protected MetadataTagsV2Service createSocialV2Service() {
		return new MetadataTagsV2Service();
	}

	@Override
	protected CollateralService createCollateralService() {
		return new CollateralService();
	}

	@Override
	protected ProductService createProductService() {
		return new ProductService();
	}

	@Override
	protected RecommendationService createRecommendationService() {
		return new RecommendationService();
	}

	@Override
	protected RequestMeetingService createRequestMeetingService() {
		return new RequestMeetingService();
	}

	@Override
	protected TargetedOfferService createTargetedOfferService() {
		return new TargetedOfferService();
	}

	@Override
	protected AppInfoV2Service createAppInfoV2Service() {
		return new AppInfoV2Service();
	}

}
