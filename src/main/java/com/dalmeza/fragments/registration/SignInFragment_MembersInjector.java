/*
 * Dagger member injector that fills the package-private viewModelFactory field of SignInFragment.
 * injectMembers fetches a factory from the Provider on each call and passes it to the static
 * injectViewModelFactory, which writes the field directly. This must happen before onCreateView,
 * which reads the factory.
 */
package com.dalmeza.fragments.registration;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignInFragment_MembersInjector implements MembersInjector<SignInFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public SignInFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SignInFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new SignInFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SignInFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      SignInFragment instance, AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
