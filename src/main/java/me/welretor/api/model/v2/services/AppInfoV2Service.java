package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.AppInfo;

/**
 * Fetches the App Info for a given app.
 * 
 */

public class AppInfoV2Service extends BaseService {

	
	protected static final String BASE_BUNDLES_URL = "bundles/";

	/**
	 * Requests the App Info for a given bundle id.
	 * 
	 */
	public void getAppInfo(String bundleId, NetworkRequestCallBack<AppInfo> networkRequestCallBack) {
		// The bundle id is appended unencoded, so it must already be a valid path segment.
		String url = createApiV2Url(BASE_BUNDLES_URL + bundleId);

		// Retry count 0 and no auth: this call can run before any user is signed in, and a failed
		// request is not repeated.
		ApiRequest<AppInfo> apiActionRequest = new ApiRequestBuilder<AppInfo>()//
				.setUrl(url)//
				.setMethod(0)// GET
				.setNetworkRequestCallBack(networkRequestCallBack)//
				.setRetryCount(0)//
				.setIsAuthRequired(false)
				.setParser(createAppInfoParser())//
				.build();

		// start request
		apiActionRequest.execute();
	}

	/**
	 * Parser that takes the first AppInfo of a list response
	 * 
	 */
	protected BaseJsonParser<AppInfo> createAppInfoParser() {
		return new BaseJsonParser<AppInfo>() {
			@Override
			public ApiResponse<AppInfo> parse(InputStream inputStream) throws ResponseException {
				// The response body is a list; parseJSONFirstV2 keeps only its first entry, so a
				// bundle request yields one AppInfo even if several come back.
				return parseJSONFirstV2(inputStream, new TypeToken<ApiResponse<List<AppInfo>>>()
				{}.getType());
			}
		};
	}
}
