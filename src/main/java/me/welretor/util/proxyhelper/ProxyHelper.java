/*
 * Contract for deciding which URLs need authorization and for supplying it as a header value, a
 * name-value pair, a browser intent extra, or a ready-built OkHttp request.
 */
package me.welretor.util.proxyhelper;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.net.URL;

import okhttp3.Request;

public interface ProxyHelper {

  boolean doesUrlRequireAuthorization(URL url);

  boolean doesUrlRequireAuthorization(Uri url);

  boolean doesUrlRequireAuthorization(String url);

  @Nullable
  String getAuthHeaderValue();

  @Nullable
  Pair<String,String> getAuthorizationHeader();

  void addAuthorizationExtraForBrowserIntentIfNeeded (
          Intent intent, String url);

  Request createRequestWithNecessaryAuthorization(String url);
}
