/*
 * Supplies UserRepository instances through the dagger Factory interface from six providers: the
 * application, LookingBusApi, AppDb and three DAOs. The constructor only stores the providers.
 * Each get resolves all six and passes them by position to a new UserRepository, so this class
 * shares no repository between callers. The static create and newUserRepository helpers build
 * either the factory or the repository directly.
 */
package com.dalmeza.repository;

import android.app.Application;

import com.dalmeza.api.LookingBusApi;
import com.dalmeza.common.AppDb;
import com.dalmeza.common.ReservationDao;
import com.dalmeza.common.UserDao;
import com.dalmeza.common.UserLocationDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<Application> appProvider;

  private final Provider<LookingBusApi> apiProvider;

  private final Provider<AppDb> databaseProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<UserLocationDao> userLocationDaoProvider;

  private final Provider<ReservationDao> reservationDaoProvider;

  /**
   * Only stores the providers without calling them, so nothing is resolved until get; none of them
   * is checked for null here.
   */
  public UserRepository_Factory(
      Provider<Application> appProvider,
      Provider<LookingBusApi> apiProvider,
      Provider<AppDb> databaseProvider,
      Provider<UserDao> userDaoProvider,
      Provider<UserLocationDao> userLocationDaoProvider,
      Provider<ReservationDao> reservationDaoProvider) {
    this.appProvider = appProvider;
    this.apiProvider = apiProvider;
    this.databaseProvider = databaseProvider;
    this.userDaoProvider = userDaoProvider;
    this.userLocationDaoProvider = userLocationDaoProvider;
    this.reservationDaoProvider = reservationDaoProvider;
  }

  /**
   * Delegates to provideInstance with the stored providers, so two calls to get produce two
   * repositories and ask each provider twice.
   */
  @Override
  public UserRepository get() {
    return provideInstance(
        appProvider,
        apiProvider,
        databaseProvider,
        userDaoProvider,
        userLocationDaoProvider,
        reservationDaoProvider);
  }

  /**
   * Calls each provider once, in field order, and passes the values by position in the same order
   * as the UserRepository constructor's parameters.
   */
  public static UserRepository provideInstance(
      Provider<Application> appProvider,
      Provider<LookingBusApi> apiProvider,
      Provider<AppDb> databaseProvider,
      Provider<UserDao> userDaoProvider,
      Provider<UserLocationDao> userLocationDaoProvider,
      Provider<ReservationDao> reservationDaoProvider) {
    return new UserRepository(
        appProvider.get(),
        apiProvider.get(),
        databaseProvider.get(),
        userDaoProvider.get(),
        userLocationDaoProvider.get(),
        reservationDaoProvider.get());
  }

  public static UserRepository_Factory create(
      Provider<Application> appProvider,
      Provider<LookingBusApi> apiProvider,
      Provider<AppDb> databaseProvider,
      Provider<UserDao> userDaoProvider,
      Provider<UserLocationDao> userLocationDaoProvider,
      Provider<ReservationDao> reservationDaoProvider) {
    return new UserRepository_Factory(
        appProvider,
        apiProvider,
        databaseProvider,
        userDaoProvider,
        userLocationDaoProvider,
        reservationDaoProvider);
  }

  /**
   * Builds a repository straight from resolved dependencies, bypassing providers entirely, with
   * the same argument order as provideInstance.
   */
  public static UserRepository newUserRepository(
      Application app,
      LookingBusApi api,
      AppDb database,
      UserDao userDao,
      UserLocationDao userLocationDao,
      ReservationDao reservationDao) {
    return new UserRepository(app, api, database, userDao, userLocationDao, reservationDao);
  }
}
