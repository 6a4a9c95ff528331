/*
 * Hands a CollateralDao its database. The provider is kept from construction, and each
 * injectMembers call takes a database from it and assigns the object's mDDSquidDatabase field
 * through the static helper. The helper can also be called directly with a database already in
 * hand.
 */
package me.welretor.db.dao;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.db.DDSquidDatabase;

/**
 * Assigns the shared database after construction; CollateralDao calls the component from its own
 * constructor.
 */
public final class CollateralDao_MembersInjector implements MembersInjector<CollateralDao> {
  private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

  public CollateralDao_MembersInjector(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
  }

  public static MembersInjector<CollateralDao> create(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    return new CollateralDao_MembersInjector(mDDSquidDatabaseProvider);
  }

  @Override
  public void injectMembers(CollateralDao instance) {
    // Calls get() once per injection; whether that gives the same instance depends on the
    // provider's binding.
    injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
  }

  public static void injectMDDSquidDatabase(CollateralDao instance, DDSquidDatabase mDDSquidDatabase) {
    instance.mDDSquidDatabase = mDDSquidDatabase;
  }
}
