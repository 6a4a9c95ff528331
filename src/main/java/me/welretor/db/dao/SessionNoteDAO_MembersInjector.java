/*
 * Sets the database field that SessionNoteDAO reads in saveSessionNote and getSessionNotes. Each
 * injectMembers call asks the stored provider for one database, and the static setter assigns it
 * to the instance.
 */
package me.welretor.db.dao;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.db.DDSquidDatabase;

/**
 * Assigns the shared database after construction; SessionNoteDAO calls the component from its own
 * constructor.
 */
public final class SessionNoteDAO_MembersInjector implements MembersInjector<SessionNoteDAO> {
  private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

  public SessionNoteDAO_MembersInjector(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
  }

  public static MembersInjector<SessionNoteDAO> create(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    return new SessionNoteDAO_MembersInjector(mDDSquidDatabaseProvider);
  }

  @Override
  public void injectMembers(SessionNoteDAO instance) {
    injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
  }

  /**
   * The assignment needs the field's package access, so the setter only works inside
   * me.welretor.db.dao. It overwrites any database set before.
   */
  public static void injectMDDSquidDatabase(SessionNoteDAO instance, DDSquidDatabase mDDSquidDatabase) {
    instance.mDDSquidDatabase = mDDSquidDatabase;
  }
}
