/*
 * Fills a ProductDao's injected database field. The injector keeps the provider given to create or
 * the constructor, and on each injectMembers call it takes one database from it and hands it to
 * the static setter.
 */
package me.welretor.db.dao;

import dagger.MembersInjector;

import javax.inject.Provider;

import me.welretor.db.DDSquidDatabase;

/**
 * Assigns the shared database after construction; ProductDao calls the component from its own
 * constructor.
 */
public final class ProductDao_MembersInjector implements MembersInjector<ProductDao> {
  private final Provider<DDSquidDatabase> mDDSquidDatabaseProvider;

  public ProductDao_MembersInjector(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    this.mDDSquidDatabaseProvider = mDDSquidDatabaseProvider;
  }

  public static MembersInjector<ProductDao> create(Provider<DDSquidDatabase> mDDSquidDatabaseProvider) {
    return new ProductDao_MembersInjector(mDDSquidDatabaseProvider);
  }

  @Override
  public void injectMembers(ProductDao instance) {
    injectMDDSquidDatabase(instance, mDDSquidDatabaseProvider.get());
  }

  /**
   * This direct assignment depends on the field's package access. A database passed here replaces
   * whatever the field held before.
   */
  public static void injectMDDSquidDatabase(ProductDao instance, DDSquidDatabase mDDSquidDatabase) {
    instance.mDDSquidDatabase = mDDSquidDatabase;
  }
}
