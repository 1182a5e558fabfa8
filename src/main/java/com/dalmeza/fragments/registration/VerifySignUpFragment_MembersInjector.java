/*
 * Dagger members injector that fills the view-model factory field of a VerifySignUpFragment.
 * create wraps a provider, and each injectMembers call fetches a factory from it and assigns it
 * through injectViewModelFactory.
 */
package com.dalmeza.fragments.registration;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerifySignUpFragment_MembersInjector implements MembersInjector<VerifySignUpFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public VerifySignUpFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<VerifySignUpFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new VerifySignUpFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(VerifySignUpFragment instance) {
    // get() is called on every injection, so whether fragments share one factory depends on the
    // provider's scope.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(VerifySignUpFragment instance,
      AppViewModelFactory viewModelFactory) {
    // The field is written directly, so it must stay non-private and visible from this package.
    instance.viewModelFactory = viewModelFactory;
  }
}
