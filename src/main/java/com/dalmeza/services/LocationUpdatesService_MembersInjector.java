/*
 * Fills the socketApi, userRepository and googleRepository fields of an already created
 * LocationUpdatesService from providers. injectMembers resolves each provider once per call, in
 * that order, and writes each value straight into the service's field, so those fields must be
 * reachable from this package. The static inject methods each set a single field and can be called
 * without an injector instance.
 */
package com.dalmeza.services;

import com.dalmeza.api.SocketApi;
import com.dalmeza.repository.GoogleRepository;
import com.dalmeza.repository.UserRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LocationUpdatesService_MembersInjector
    implements MembersInjector<LocationUpdatesService> {
  private final Provider<SocketApi> socketApiProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<GoogleRepository> googleRepositoryProvider;

  public LocationUpdatesService_MembersInjector(
      Provider<SocketApi> socketApiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> googleRepositoryProvider) {
    this.socketApiProvider = socketApiProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.googleRepositoryProvider = googleRepositoryProvider;
  }

  public static MembersInjector<LocationUpdatesService> create(
      Provider<SocketApi> socketApiProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> googleRepositoryProvider) {
    return new LocationUpdatesService_MembersInjector(
        socketApiProvider, userRepositoryProvider, googleRepositoryProvider);
  }

  /**
   * Overwrites whatever the fields already hold; a second call replaces them with fresh provider
   * results.
   */
  @Override
  public void injectMembers(LocationUpdatesService instance) {
    injectSocketApi(instance, socketApiProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    injectGoogleRepository(instance, googleRepositoryProvider.get());
  }

  public static void injectSocketApi(
      LocationUpdatesService instance, SocketApi socketApi) {
    instance.socketApi = socketApi;
  }

  public static void injectUserRepository(
      LocationUpdatesService instance, UserRepository userRepository) {
    instance.userRepository = userRepository;
  }

  public static void injectGoogleRepository(
      LocationUpdatesService instance, GoogleRepository googleRepository) {
    instance.googleRepository = googleRepository;
  }
}
