/*
 * A ProxyHelper that never adds authorization: every URL check returns false, both header getters
 * return null, browser intents are left unchanged, and requests carry only the URL.
 */
package me.welretor.util.proxyhelper;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.net.URL;

import okhttp3.Request;

public class DoNothingProxy implements ProxyHelper {
  @Override
  public boolean doesUrlRequireAuthorization(URL url) {
    return false;
  }

  @Override
  public boolean doesUrlRequireAuthorization(Uri url) {
    return false;
  }

  @Override
  public boolean doesUrlRequireAuthorization(String url) {
    return false;
  }

  @Override
  @Nullable
  public String getAuthHeaderValue() {
    return null;
  }

  @Override
  @Nullable
  public Pair<String, String> getAuthorizationHeader() {
    return null;
  }

  @Override
  public void addAuthorizationExtraForBrowserIntentIfNeeded(
          Intent intent, String url) {
    // Do nothing.
  }

  @Override
  public Request createRequestWithNecessaryAuthorization(String url) {
    // A plain OkHttp request; the builder's default method is GET, and no headers are added.
    Request request = new Request.Builder()
            .url(url)
            .build();
    return request;
  }
}
