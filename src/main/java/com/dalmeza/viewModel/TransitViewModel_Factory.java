/*
 * Builds TransitViewModel instances for Dagger. A factory instance holds three providers and asks
 * each one for a repository on every get call, so each call yields a new view model. The static
 * helpers do the same construction from providers or from repositories already obtained, or create
 * the factory itself. The class sits in the same package because the view model's constructor is
 * package-private.
 */
package com.dalmeza.viewModel;

import com.dalmeza.repository.GoogleRepository;
import com.dalmeza.repository.PhotonRepository;
import com.dalmeza.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransitViewModel_Factory implements Factory<TransitViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<GoogleRepository> googleRepositoryProvider;

  private final Provider<PhotonRepository> photonRepositoryProvider;

  public TransitViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> googleRepositoryProvider,
      Provider<PhotonRepository> photonRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.googleRepositoryProvider = googleRepositoryProvider;
    this.photonRepositoryProvider = photonRepositoryProvider;
  }

  @Override
  public TransitViewModel get() {
    // Delegates to provideInstance, so both paths build the object the same way.
    return provideInstance(userRepositoryProvider, googleRepositoryProvider, photonRepositoryProvider);
  }

  public static TransitViewModel provideInstance(Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> googleRepositoryProvider,
      Provider<PhotonRepository> photonRepositoryProvider) {
    // Providers are read in constructor-argument order: user, then Google, then Photon.
    return new TransitViewModel(userRepositoryProvider.get(), googleRepositoryProvider.get(), photonRepositoryProvider.get());
  }

  public static TransitViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> googleRepositoryProvider,
      Provider<PhotonRepository> photonRepositoryProvider) {
    return new TransitViewModel_Factory(userRepositoryProvider, googleRepositoryProvider, photonRepositoryProvider);
  }

  /**
   * Skips the providers entirely and wires the given repositories straight in.
   */
  public static TransitViewModel newTransitViewModel(UserRepository userRepository,
      GoogleRepository googleRepository, PhotonRepository photonRepository) {
    return new TransitViewModel(userRepository, googleRepository, photonRepository);
  }
}
