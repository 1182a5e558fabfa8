package com.dalmeza.viewModel;

import com.dalmeza.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds UserViewModel for Dagger from a UserRepository provider.
 */
public final class UserViewModel_Factory implements Factory<UserViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public UserViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Each call creates a new UserViewModel with the repository the provider gives at that moment.
   */
  @Override
  public UserViewModel get() {
    return provideInstance(userRepositoryProvider);
  }

  public static UserViewModel provideInstance(Provider<UserRepository> userRepositoryProvider) {
    return new UserViewModel(userRepositoryProvider.get());
  }

  public static UserViewModel_Factory create(Provider<UserRepository> userRepositoryProvider) {
    return new UserViewModel_Factory(userRepositoryProvider);
  }

  public static UserViewModel newUserViewModel(UserRepository userRepository) {
    return new UserViewModel(userRepository);
  }
}
