/*
 * Hands an AttendeeScanDAO its database. The provider is kept from construction, and each
 * injectMembers call takes a database from it and assigns the object's mDDSquidDatabase field
 * through the static helper. That helper can also be called directly with a database already in
 * hand.
 */
package me.welretor.db.dao;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.db.DDSquidDatabase;

/**
 * Assigns the shared database after construction; AttendeeScanDAO calls the component from its own
 * constructor.
 */
public final class AttendeeScanDAO_MembersInjector implements MembersInjector<AttendeeScanDAO> {
  private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

  public AttendeeScanDAO_MembersInjector(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
  }

  public static MembersInjector<AttendeeScanDAO> create(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    return new AttendeeScanDAO_MembersInjector(mDDSquidDatabaseProvider);
  }

  @Override
  public void injectMembers(AttendeeScanDAO instance) {
    // Calls get() once per injection; whether that gives the same database each time depends on
    // how the provider is bound.
    injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
  }

  public static void injectMDDSquidDatabase(AttendeeScanDAO instance, DDSquidDatabase mDDSquidDatabase) {
    instance.mDDSquidDatabase = mDDSquidDatabase;
  }
}
