/*
 * Fills a SignUpFragment's viewModelFactory field: the provider is held at construction, and each
 * injectMembers call takes one AppViewModelFactory from it and writes it into the fragment.
 */
package com.dalmeza.fragments.registration;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpFragment_MembersInjector implements MembersInjector<SignUpFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public SignUpFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SignUpFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new SignUpFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SignUpFragment instance) {
    // The provider is queried on every injection, so its scoping decides whether fragments share
    // one factory.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      SignUpFragment instance, AppViewModelFactory viewModelFactory) {
    // A direct field write, so viewModelFactory must not be private in SignUpFragment.
    instance.viewModelFactory = viewModelFactory;
  }
}
