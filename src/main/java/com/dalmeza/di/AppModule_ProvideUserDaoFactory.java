/*
 * Supplies a UserDao by resolving an AppDb from dbProvider and passing it to
 * AppModule.provideUserDao. get, provideInstance and proxyProvideUserDao form one chain. Nothing
 * is cached here, so each get calls the module method again.
 */
package com.dalmeza.di;

import com.dalmeza.common.AppDb;
import com.dalmeza.common.UserDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideUserDaoFactory implements Factory<UserDao> {
  private final AppModule module;

  private final Provider<AppDb> dbProvider;

  public AppModule_ProvideUserDaoFactory(AppModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public UserDao get() {
    return provideInstance(module, dbProvider);
  }

  public static UserDao provideInstance(AppModule module, Provider<AppDb> dbProvider) {
    // The AppDb is resolved on every call, so the provider's own scoping decides whether DAOs
    // share a database.
    return proxyProvideUserDao(module, dbProvider.get());
  }

  public static AppModule_ProvideUserDaoFactory create(AppModule module,
      Provider<AppDb> dbProvider) {
    return new AppModule_ProvideUserDaoFactory(module, dbProvider);
  }

  public static UserDao proxyProvideUserDao(AppModule instance, AppDb db) {
    // A null DAO from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideUserDao(db), "Cannot return null from a non-@Nullable @Provides method");
  }
}
