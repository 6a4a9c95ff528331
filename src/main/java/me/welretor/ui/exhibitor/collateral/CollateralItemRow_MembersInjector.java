/*
 * Supplies a collateral row's job manager from a Dagger provider when injectMembers is called.
 */
package me.welretor.ui.exhibitor.collateral;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * Dagger members injector that sets mApiJobManager on a collateral row.
 */
public final class CollateralItemRow_MembersInjector implements MembersInjector<CollateralItemRow> {
  private final Provider<ApiJobManager> mApiJobManagerProvider;

  public CollateralItemRow_MembersInjector(Provider<ApiJobManager> mApiJobManagerProvider) {
    this.mApiJobManagerProvider = mApiJobManagerProvider;
  }

  public static MembersInjector<CollateralItemRow> create(
      Provider<ApiJobManager> mApiJobManagerProvider) {
    return new CollateralItemRow_MembersInjector(mApiJobManagerProvider);
  }

  @Override
  public void injectMembers(CollateralItemRow instance) {
    // The provider is asked for a value on every injection, so its own scoping decides whether
    // rows share one manager.
    injectMApiJobManager(instance, mApiJobManagerProvider.get());
  }

  public static void injectMApiJobManager(CollateralItemRow instance, ApiJobManager mApiJobManager) {
    // Assigns the field directly, which is why mApiJobManager in CollateralItemRow is not private.
    instance.mApiJobManager = mApiJobManager;
  }
}
