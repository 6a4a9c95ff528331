/*
 * Fills the injected database field of a MeetingDAO: create wraps a provider in an injector, and
 * injectMembers takes one database from that provider and passes it to the static setter, which
 * writes the field directly.
 */
package me.welretor.db.dao;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.db.DDSquidDatabase;

/**
 * Assigns the shared database after construction; MeetingDAO calls the component from its own
 * constructor.
 */
public final class MeetingDAO_MembersInjector implements MembersInjector<MeetingDAO> {
  private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

  public MeetingDAO_MembersInjector(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
  }

  public static MembersInjector<MeetingDAO> create(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    return new MeetingDAO_MembersInjector(mDDSquidDatabaseProvider);
  }

  @Override
  public void injectMembers(MeetingDAO instance) {
    injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
  }

  /**
   * The field has package access, so this setter only works from within me.welretor.db.dao. A
   * caller that already holds a database can use it without a provider.
   */
  public static void injectMDDSquidDatabase(MeetingDAO instance, DDSquidDatabase mDDSquidDatabase) {
    instance.mDDSquidDatabase = mDDSquidDatabase;
  }
}
