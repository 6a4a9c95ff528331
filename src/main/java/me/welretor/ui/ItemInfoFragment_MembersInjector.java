/*
 * Supplies ItemInfoFragment with its job manager. injectMembers takes an instance from the
 * provider and assigns it through the static injectMApiJobManager. Callers can also use that
 * static method directly with a manager they already hold.
 */
package me.welretor.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Injects mApiJobManager into an ItemInfoFragment. The field must stay non-private so this class
 * can assign it.
 */
public final class ItemInfoFragment_MembersInjector implements MembersInjector<ItemInfoFragment> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public ItemInfoFragment_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<ItemInfoFragment> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new ItemInfoFragment_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(ItemInfoFragment instance) {
    // The provider is asked again on every injection. Whether this gives a fresh manager or a
    // shared one depends on how the provider is set up.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(ItemInfoFragment instance, ApiJobManager mApiJobManager) {
    instance.mApiJobManager = mApiJobManager;
  }
}
