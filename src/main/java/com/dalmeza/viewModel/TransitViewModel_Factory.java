package com.dalmeza.viewModel;

import com.dalmeza.repository.GoogleRepository;
import com.dalmeza.repository.PhotonRepository;
import com.dalmeza.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds TransitViewModel for Dagger from three repository providers.
 */
public final class TransitViewModel_Factory implements Factory<TransitViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<GoogleRepository> resRepositoryProvider;

  private final Provider<PhotonRepository> photonRepositoryProvider;

  public TransitViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> resRepositoryProvider,
      Provider<PhotonRepository> photonRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.resRepositoryProvider = resRepositoryProvider;
    this.photonRepositoryProvider = photonRepositoryProvider;
  }

  /**
   * Each call creates a new TransitViewModel and asks every provider for its repository at that
   * moment, not when the factory is built.
   */
  @Override
  public TransitViewModel get() {
    return provideInstance(userRepositoryProvider, resRepositoryProvider, photonRepositoryProvider);
  }

  public static TransitViewModel provideInstance(Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> resRepositoryProvider,
      Provider<PhotonRepository> photonRepositoryProvider) {
    return new TransitViewModel(userRepositoryProvider.get(), resRepositoryProvider.get(), photonRepositoryProvider.get());
  }

  public static TransitViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<GoogleRepository> resRepositoryProvider,
      Provider<PhotonRepository> photonRepositoryProvider) {
    return new TransitViewModel_Factory(userRepositoryProvider, resRepositoryProvider, photonRepositoryProvider);
  }

  /**
   * Builds the view model directly from ready repositories, skipping the providers.
   */
  public static TransitViewModel newTransitViewModel(UserRepository userRepository,
      GoogleRepository resRepository, PhotonRepository photonRepository) {
    return new TransitViewModel(userRepository, resRepository, photonRepository);
  }
}
