/*
 * Fluent builder that collects request settings and turns them into an ApiRequest. Defaults are
 * JSON content type, USER_PASSWORD_TOKEN signing, auth required, no client credentials and one
 * retry; method stays 0 unless setMethod is called. Each setter returns this so calls chain.
 * build() rejects a missing url or parser and passes every field to the ApiRequest constructor,
 * which appends the application id.
 */
package me.welretor.api.impl.base;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;

public class ApiRequestBuilder<V> {

	public static final String APPLICATION_JSON = "Application/Json";
	public static final String CONTENT_TYPE_FORM_ENCODED = "application/x-www-form-urlencoded";
	public static final String CONTENT_TYPE_JPEG = "image/jpeg";
	private static final String CHARSET_NAME = "utf-8";

	/**
	 * Declares no members, retention or target; it only marks the parameter of setContentType and
	 * restricts nothing.
	 */
	public @interface ContentType {

	};

	private String url;
	private int method;
	private byte[] body = null;
	private BaseJsonParser parser;
	private SigningMethod signingMethod = SigningMethod.USER_PASSWORD_TOKEN; //Default set on email/password login
	private NetworkRequestCallBack<V> networkRequestCallBack = null;
	private boolean isClientCrendentialOk = false;
	private String contentType = APPLICATION_JSON; //Default set of application JSon
	private String tag;
	private HashMap<String, String> headers;
	private int retryCount = 1;
	private boolean isAuthRequired = true;

	public ApiRequestBuilder(){}

	public ApiRequestBuilder<V> setMethod(int method){
		this.method = method;
		return this;
	}

	public ApiRequestBuilder<V> setUrl(String url){
		this.url = url;
		return this;
	}

	public ApiRequestBuilder<V> setBody(byte[] body){
		this.body = body;
		return this;
	}

	/**
	 * Encodes as UTF-8; if encoding fails the body keeps its previous value and the error is only
	 * logged. A null string throws NullPointerException from getBytes.
	 */
	public ApiRequestBuilder<V> setBody(String body){
		try {
			this.body = body.getBytes(CHARSET_NAME);
		} catch (UnsupportedEncodingException e) {
			DDLog.e(DDLog.DEFAULT_TAG, "Unsupported Encoding while trying to get the bytes of " + body);
		}
		return this;
	}

	/**
	 * A non-blank tag makes ApiRequest.execute cancel queued requests with the same tag.
	 */
	public ApiRequestBuilder<V> setTag(String tag){
		this.tag = tag;
		return this;
	}

	public ApiRequestBuilder<V> setSigningMethod(SigningMethod signingMethod){
		this.signingMethod = signingMethod;
		return this;
	}

	public ApiRequestBuilder<V> setNetworkRequestCallBack(NetworkRequestCallBack<V> networkRequestCallBack){
		this.networkRequestCallBack = networkRequestCallBack;
		return this;
	}

	public ApiRequestBuilder<V> setParser(BaseJsonParser parser){
		this.parser = parser;
		return this;
	}

	public ApiRequestBuilder<V> setContentType(@ContentType String contentType){
		this.contentType = contentType;
		return this;
	}

	public ApiRequestBuilder<V> setHeaders(HashMap<String, String> headers){
		this.headers = headers;
		return this;
	}

	/**
	 * Becomes the Volley max retry count in ApiRequest.execute.
	 */
	public ApiRequestBuilder<V> setRetryCount(int retryCount){
		this.retryCount = retryCount;
		return this;
	}

	public ApiRequestBuilder<V> setIsAuthRequired(boolean isAuthRequired){
		this.isAuthRequired = isAuthRequired;
		return this;
	}

	public ApiRequestBuilder<V> setIsClientCrendentialOk(boolean isClientCrendentialOk){
		this.isClientCrendentialOk = isClientCrendentialOk;
		return this;
	}

	public ApiRequest<V> build() {

		// Only url and parser are checked; body, callback, headers and tag may still be null.
		if (url == null || parser == null) {
			throw new IllegalArgumentException("Missing required parameters to build this request");
		}

		// Argument order must match the ApiRequest constructor; isClientCrendentialOk feeds
		// isClientCredentialAllowed.
		return new ApiRequest<>(method, url, body, signingMethod, networkRequestCallBack, parser, contentType, isClientCrendentialOk, headers, tag, isAuthRequired, retryCount);
	}

}
