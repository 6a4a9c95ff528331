package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * People to follow.
 */
public class RecommendationService extends BaseService {

    /**
     * People the current user may want to follow after following the given user.
     */
    public void getFollowRecommendations(String userId, NetworkRequestCallBack<List<Recommendation>> networkRequestCallBack) {
        // The id in the path is the user just followed, not the current user.
        execute(GET, createApiV2Url(UserV2Service.USERS_URL + encode(userId) + "/recommendations"), null,
                this.<List<Recommendation>>createParser(listOf(Recommendation.class)), networkRequestCallBack);
    }
}
