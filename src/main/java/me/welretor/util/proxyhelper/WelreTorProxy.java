/*
 * A ProxyHelper that adds a bearer Authorization header only for https URLs whose host is one of
 * three fixed domains or a subdomain of one. Each URL form is checked by its own static helper,
 * and the String form is parsed into a URL first. Header values are read from the
 * shared-preference credential store on every call, so a token stored later is used without
 * rebuilding this object.
 */
package me.welretor.util.proxyhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.net.MalformedURLException;
import java.net.URL;

import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.util.DDLog;

import okhttp3.Request;

public class WelreTorProxy implements ProxyHelper {

  private static final String AUTH_HEADER = "Authorization";

  // Instead of the below set of domains, this can be done using regex
  private static String[] sWelreTorDomains = new String[]{
          "welretor.me",
          "welretor.io",
          "welretor.net"
  };

  private final Context mContext;

  public WelreTorProxy(Context context) {
    // Keeps the application context, so an Activity passed in is not held.
    mContext = context.getApplicationContext();
  }

  @Override
  public boolean doesUrlRequireAuthorization(URL url) {
    return isUrlWelreTorDomain(url);
  }

  @Override
  public boolean doesUrlRequireAuthorization(Uri url) {
    return isUrlWelreTorDomain(url);
  }

  @Override
  public boolean doesUrlRequireAuthorization(String url) {
    return isUrlWelreTorDomain(url);
  }

  @Nullable
  @Override
  public String getAuthHeaderValue() {
    IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);

    DDLog.d("DD", "returning token");

    // Reads the stored credential on each call and prefixes its access token with Bearer.
    return "Bearer " + identityCredentialStore.get().getAccessToken();
  }

  @Nullable
  @Override
  public Pair<String, String> getAuthorizationHeader() {
    return new Pair<>(AUTH_HEADER, getAuthHeaderValue());
  }

  @Override
  public void addAuthorizationExtraForBrowserIntentIfNeeded(
          Intent intent, String url) {
    // Only matching URLs get the header Bundle; other URLs leave the intent untouched.
    if (isUrlWelreTorDomain(url)) {
      final Bundle headers = new Bundle();

      headers.putString(AUTH_HEADER, getAuthHeaderValue());

      // Pardon this non-public named variable.
      intent.putExtra("com.android.browser"
              + ".headers", headers);
    }
  }

  @Override
  public Request createRequestWithNecessaryAuthorization(String url) {
    Request request = null;
    boolean isUrlWelreTorDomain = isUrlWelreTorDomain(url);
    if (!isUrlWelreTorDomain) {
      request = new Request.Builder()
              .url(url)
              .build();
    } else {
      IdentityCredentialStore identityCredentialStore = new SharedPrefIdentityCrendentialStore(mContext);
      request = new Request.Builder()
              .url(url)
              .addHeader(AUTH_HEADER, identityCredentialStore.get().getAuthHeaderValue())
              .build();
    }

    return request;
  }

  private static boolean isUrlWelreTorDomain(URL url) {
    boolean isUrlWelreTorAnchor = false;
    if (!"https".equalsIgnoreCase(url.getProtocol())) {
      return false;
    }
    for (String welreTorAnchor : sWelreTorDomains) {
      // A missing host ends the loop with false.
      String host = url.getHost();
      if (host == null) {
        break;
      }
      // The dot prefix limits matches to the domain itself or its subdomains: api.welretor.io ends
      // with .welretor.io and matches, while notwelretor.io does not; equals and endsWith compare
      // case-sensitively.
      if (host.equals(welreTorAnchor) || host.endsWith("." + welreTorAnchor)) {
        isUrlWelreTorAnchor = true;
        break;
      }
    }

    return isUrlWelreTorAnchor;
  }

  private static boolean isUrlWelreTorDomain(Uri url) {
    boolean isUrlWelreTorAnchor = false;
    // Same rules as the URL form, applied to the Uri's scheme and host.
    if (!"https".equalsIgnoreCase(url.getScheme())) {
      return false;
    }
    for (String welreTorAnchor : sWelreTorDomains) {

      String host = url.getHost();
      if (host == null) {
        break;
      }
      if (host.equals(welreTorAnchor) || host.endsWith("." + welreTorAnchor)) {
        isUrlWelreTorAnchor = true;
        break;
      }
    }

    return isUrlWelreTorAnchor;
  }

  private static boolean isUrlWelreTorDomain(String url) {
    boolean isUrlWelreTorAnchor = false;
    try {
      URL tempUrl = new URL(url);
      isUrlWelreTorAnchor = isUrlWelreTorDomain(tempUrl);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    return isUrlWelreTorAnchor;
  }
}
