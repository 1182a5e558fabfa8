/*
 * Supplies a UserLocationDao. get passes the held AppModule and AppDb provider to provideInstance,
 * which resolves the database and hands it to proxyProvideUserLocationDao. The factory stores only
 * those two references, so each get resolves an AppDb and calls AppModule.provideUserLocationDao
 * again.
 */
package com.dalmeza.di;

import com.dalmeza.common.AppDb;
import com.dalmeza.common.UserLocationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUserLocationDaoFactory implements Factory<UserLocationDao> {
  private final AppModule module;

  private final Provider<AppDb> dbProvider;

  public AppModule_ProvideUserLocationDaoFactory(AppModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public UserLocationDao get() {
    return provideInstance(module, dbProvider);
  }

  public static UserLocationDao provideInstance(AppModule module, Provider<AppDb> dbProvider) {
    // dbProvider.get() runs before the module method, so a failure while building the database
    // surfaces here.
    return proxyProvideUserLocationDao(module, dbProvider.get());
  }

  public static AppModule_ProvideUserLocationDaoFactory create(AppModule module,
      Provider<AppDb> dbProvider) {
    return new AppModule_ProvideUserLocationDaoFactory(module, dbProvider);
  }

  public static UserLocationDao proxyProvideUserLocationDao(AppModule instance, AppDb db) {
    // Rejects a null DAO from the module with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideUserLocationDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
