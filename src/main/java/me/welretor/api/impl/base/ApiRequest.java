/*
 * Holds everything one HTTP call needs and puts it on the shared request queue. The constructor
 * copies its arguments and appends an applicationid query parameter taken from the event config.
 * It then injects an EventQueueManager into a nested holder. execute() relies on that holder: it
 * wraps this request in a NetworkRequester, cancels queued requests that share its tag, sets a
 * Volley retry policy and enqueues the request under the tag, or under the url when there is no
 * tag.
 */
package me.welretor.api.impl.base;

import com.android.volley.DefaultRetryPolicy;

import java.io.Serializable;
import java.util.HashMap;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.NetworkRequester;

import org.apache.commons.lang3.repacked.StringUtils;

public class ApiRequest<V> implements Serializable {

	public int method;
	public String url;
	public byte[] body;
	public BaseJsonParser baseJsonParser;
	public boolean isClientCredentialAllowed = false;
	public HashMap<String, String> headers;
	public NetworkRequestCallBack networkRequestCallBack;
	public String contentType;
	public SigningMethod signingMethod;
	private final String tag;
	public boolean isAuthRequired = true; //by Default should require auth
	public int retryCount = 1;

	/**Dagger 2**/
	private UtilityDaggerWrapper daggerWrapper = new UtilityDaggerWrapper();

	/**
	 * Field-injection target whose eventQueueManager is filled by the constructor's inject call;
	 * execute() dereferences it, so it must run after construction.
	 */
	public static class UtilityDaggerWrapper {
		@Inject EventQueueManager eventQueueManager;
	}

	public ApiRequest(int method, String url, byte[] body, SigningMethod signingMethod, NetworkRequestCallBack<V> networkRequestCallBack,BaseJsonParser baseJsonParser,String contentType, boolean isClientCredentialAllowed, HashMap<String, String> headers, String tag, boolean isAuthRequired, int retryCount) {
		// Read on every construction; when the id is blank the url is stored exactly as passed.
		String appId = EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId();
		this.method = method;
		this.url = url;
		if (StringUtils.isNotBlank(appId)){
			if (url.contains("?")) {
				this.url = url + "&applicationid=" + appId;
			} else {
				this.url = url + "?applicationid=" + appId;
			}
		}
		this.body = body;
		this.signingMethod = signingMethod;
		this.baseJsonParser = baseJsonParser;
		this.networkRequestCallBack = networkRequestCallBack;
		this.contentType= contentType;
		this.isClientCredentialAllowed = isClientCredentialAllowed;
		this.tag = tag;
		this.headers = headers;
		this.isAuthRequired = isAuthRequired;
		this.retryCount = retryCount;

		/**Dagger 2**/
		WelreTorApplication.getInstance().appComponent().inject(daggerWrapper);
	}

	public void execute(){
        NetworkRequester request = new NetworkRequester(this);
		// Only tagged requests cancel earlier ones with the same tag, so just the newest stays
		// pending; untagged requests never cancel anything.
		if(!StringUtils.isBlank(tag)){
			daggerWrapper.eventQueueManager.cancelPendingRequests(tag);
		}
		// Volley timeout of 50000 ms with retryCount retries; each retry grows the timeout by 2.5
		// times itself, so 50000 ms then 175000 ms.
		request.setRetryPolicy(new DefaultRetryPolicy(50000, retryCount, 2.5f));
		// The queue key is the tag, or else the url including the appended applicationid.
		daggerWrapper.eventQueueManager.addToRequestQueue(request, StringUtils.isBlank(tag) ? url : tag);
    }
}
