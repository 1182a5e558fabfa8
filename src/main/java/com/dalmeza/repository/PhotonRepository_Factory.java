/*
 * Supplies PhotonRepository instances through the dagger Factory interface. get pulls a PhotonApi
 * from the provider and builds a new repository on every call, with no caching here. create wraps
 * a provider in a factory, and newPhotonRepository builds a repository from an API already in
 * hand.
 */
package com.dalmeza.repository;

import com.dalmeza.api.PhotonApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotonRepository_Factory implements Factory<PhotonRepository> {
  private final Provider<PhotonApi> apiProvider;

  public PhotonRepository_Factory(Provider<PhotonApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public PhotonRepository get() {
    return provideInstance(apiProvider) ;
  }

  public static PhotonRepository provideInstance(Provider<PhotonApi> apiProvider) {
    return new PhotonRepository(apiProvider.get()) ;
  }

  public static PhotonRepository_Factory create(Provider<PhotonApi> apiProvider) {
    return new PhotonRepository_Factory(apiProvider) ;
  }

  public static PhotonRepository newPhotonRepository(PhotonApi api) {
    return new PhotonRepository(api) ;
  }
}
