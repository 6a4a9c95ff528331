/*
 * Supplies TargetedOfferDAO with its database. The provider passed to create is stored, and each
 * injectMembers call obtains one database from it and hands it to the static setter, which assigns
 * the package-private field.
 */
package me.welretor.db.dao;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.db.DDSquidDatabase;

/**
 * Assigns the shared database after construction; TargetedOfferDAO calls the component from its own
 * constructor.
 */
public final class TargetedOfferDAO_MembersInjector implements MembersInjector<TargetedOfferDAO> {
  private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

  public TargetedOfferDAO_MembersInjector(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
  }

  public static MembersInjector<TargetedOfferDAO> create(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    return new TargetedOfferDAO_MembersInjector(mDDSquidDatabaseProvider);
  }

  @Override
  public void injectMembers(TargetedOfferDAO instance) {
    injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
  }

  /**
   * This setter only works inside me.welretor.db.dao because of the field's package access. It
   * replaces any database set earlier, including the one set by the DAO's own constructor.
   */
  public static void injectMDDSquidDatabase(TargetedOfferDAO instance, DDSquidDatabase mDDSquidDatabase) {
    instance.mDDSquidDatabase = mDDSquidDatabase;
  }
}
