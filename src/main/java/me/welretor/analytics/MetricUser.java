package me.welretor.analytics;

import android.content.Context;

import java.io.Serializable;

import me.welretor.StateManager;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Who a metric comes from: the signed-in user's id, if any, and the anonymous id that also
 * covers the time before sign-in.
 */
public class MetricUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String anonymousId;

    public MetricUser(Context context) {
        // Null while no user is signed in. The metric is still sent.
        userId = StateManager.getUserId(context);
        anonymousId = StateManager.getAnonymousId(context);
    }

    public boolean isValid() {
        // Only the anonymous id is required, so metrics from before sign-in stay valid.
        return StringUtils.isNotBlank(anonymousId);
    }

    @Override
    public String toString() {
        return "MetricUser{" +
                "userId='" + userId + '\'' +
                ", anonymousId='" + anonymousId + '\'' +
                '}';
    }
}
