/*
 * Writes the API version string from its provider into the apiVersion field of NetworkRequester.
 * create builds the injector, and injectMembers calls the provider once for each instance it
 * fills.
 */
package me.welretor.api.network;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NetworkRequester_MembersInjector implements MembersInjector<NetworkRequester> {
  private final Provider<String> apiVersionProvider;

  public NetworkRequester_MembersInjector(Provider<String> apiVersionProvider) {  
    this.apiVersionProvider = apiVersionProvider;
  }

  public static MembersInjector<NetworkRequester> create(Provider<String> apiVersionProvider) {  
      return new NetworkRequester_MembersInjector(apiVersionProvider);
  }

  @Override
  public void injectMembers(NetworkRequester instance) {  
    injectApiVersion(instance, apiVersionProvider.get());
  }

  public static void injectApiVersion(NetworkRequester instance, String apiVersion) {
    instance.apiVersion = apiVersion;
  }
}
