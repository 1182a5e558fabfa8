/*
 * Obtains the ReservationDao by taking an AppDb from dbProvider and calling
 * AppModule.provideReservationDao, which simply asks that database for its reservation DAO.
 */
package com.dalmeza.di;

import com.dalmeza.common.AppDb;
import com.dalmeza.common.ReservationDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideReservationDaoFactory implements Factory<ReservationDao> {
  private final AppModule module;

  private final Provider<AppDb> dbProvider;

  public AppModule_ProvideReservationDaoFactory(AppModule module, Provider<AppDb> dbProvider) {
    this.module = module;
    this.dbProvider = dbProvider;
  }

  @Override
  public ReservationDao get() {
    return provideInstance(module, dbProvider);
  }

  public static ReservationDao provideInstance(
      AppModule module, Provider<AppDb> dbProvider) {
    // The database is requested on each call, so the DAO belongs to whichever AppDb instance
    // dbProvider returns.
    return proxyProvideReservationDao(module, dbProvider.get());
  }

  public static AppModule_ProvideReservationDaoFactory create(
      AppModule module, Provider<AppDb> dbProvider) {
    return new AppModule_ProvideReservationDaoFactory(module, dbProvider);
  }

  public static ReservationDao proxyProvideReservationDao(AppModule instance, AppDb db) {
    // A null DAO fails here with NullPointerException rather than reaching the consumer.
    return Preconditions.checkNotNull(
        instance.provideReservationDao(db),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
