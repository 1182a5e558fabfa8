/*
 * Supplies LocationRepository instances to the injection framework from five providers. Every get
 * call resolves all five providers again and constructs a new repository. provideInstance keeps
 * that construction in one place for get, create wraps providers into a factory, and
 * newLocationRepository builds straight from plain instances. Arguments must follow the
 * constructor's order: application, API client, database, user DAO, then user-location DAO.
 */
package com.dalmeza.repository;

import android.app.Application;

import com.dalmeza.api.LookingBusApi;
import com.dalmeza.common.AppDb;
import com.dalmeza.common.UserDao;
import com.dalmeza.common.UserLocationDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocationRepository_Factory implements Factory<LocationRepository> {
  private final Provider<Application> appProvider;

  private final Provider<LookingBusApi> apiProvider;

  private final Provider<AppDb> databaseProvider;

  private final Provider<UserDao> userDaoProvider;

  private final Provider<UserLocationDao> userLocationDaoProvider;

  public LocationRepository_Factory(
      Provider<Application> appProvider,
      Provider<LookingBusApi> apiProvider,
      Provider<AppDb> databaseProvider,
      Provider<UserDao> userDaoProvider,
      Provider<UserLocationDao> userLocationDaoProvider) {
    this.appProvider = appProvider;
    this.apiProvider = apiProvider;
    this.databaseProvider = databaseProvider;
    this.userDaoProvider = userDaoProvider;
    this.userLocationDaoProvider = userLocationDaoProvider;
  }

  @Override
  public LocationRepository get() {
    // Delegates to the static helper so get and direct callers build in the same order.
    return provideInstance(
        appProvider, apiProvider, databaseProvider, userDaoProvider, userLocationDaoProvider);
  }

  public static LocationRepository provideInstance(
      Provider<Application> appProvider,
      Provider<LookingBusApi> apiProvider,
      Provider<AppDb> databaseProvider,
      Provider<UserDao> userDaoProvider,
      Provider<UserLocationDao> userLocationDaoProvider) {
    // All five values are fetched before construction, so a provider that throws stops the
    // repository from being built.
    return new LocationRepository(
        appProvider.get(),
        apiProvider.get(),
        databaseProvider.get(),
        userDaoProvider.get(),
        userLocationDaoProvider.get());
  }

  public static LocationRepository_Factory create(
      Provider<Application> appProvider,
      Provider<LookingBusApi> apiProvider,
      Provider<AppDb> databaseProvider,
      Provider<UserDao> userDaoProvider,
      Provider<UserLocationDao> userLocationDaoProvider) {
    return new LocationRepository_Factory(
        appProvider, apiProvider, databaseProvider, userDaoProvider, userLocationDaoProvider);
  }

  public static LocationRepository newLocationRepository(
      Application app, LookingBusApi api, AppDb database, UserDao userDao, UserLocationDao userLocationDao) {
    // Takes the same five values as the constructor, in the same order, without any provider.
    return new LocationRepository(app,api,database, userDao, userLocationDao);
  }
}
