package me.welretor.api.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import me.welretor.R;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;

/**
 * Holds the one Volley queue that every ApiRequest goes through. Its stack authenticates the
 * requests: with the identity service's bearer token when the app is built for it
 * (R.bool.identity_service_authentication), else with OAuth signatures from the bundle
 * credentials.
 */
public class EventQueueManager {

    private static EventQueueManager sInstance;

    private final RequestQueue mRequestQueue;

    /**
     * The stack is chosen only here, so the resource flag and the credentials are read once for
     * the life of the queue.
     */
    private EventQueueManager(Context context, ServiceInfo serviceInfo) {
        HurlStack stack;
        if (context.getResources().getBoolean(R.bool.identity_service_authentication)) {
            stack = new ApiRequestStack(new SharedPrefIdentityCrendentialStore(context), serviceInfo);
        } else {
            stack = new OAuthStack(serviceInfo.getBundleId(), serviceInfo.getBundleSecret());
        }
        mRequestQueue = Volley.newRequestQueue(context, stack);
    }

    /**
     * Only the first call's context and serviceInfo are used; later arguments are ignored. The
     * application context is kept so that no activity is held.
     */
    public static synchronized EventQueueManager getInstance(Context context, ServiceInfo serviceInfo) {
        if (sInstance == null) {
            sInstance = new EventQueueManager(context.getApplicationContext(), serviceInfo);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag is what cancelPendingRequests matches on.
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    /**
     * Cancels only requests still queued with an equal tag; Volley delivers no response for them.
     */
    public void cancelPendingRequests(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
