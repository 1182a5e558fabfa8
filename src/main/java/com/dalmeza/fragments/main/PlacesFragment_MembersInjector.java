/*
 * Dagger injector that sets PlacesFragment's viewModelFactory, which onCreateView uses to build
 * the UserViewModel.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlacesFragment_MembersInjector implements MembersInjector<PlacesFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public PlacesFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PlacesFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new PlacesFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PlacesFragment instance) {
    // The provider is asked again on each injection, so every new fragment instance gets the
    // result of its own call.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static setter that can be used on its own when the factory is already at hand.
   */
  public static void injectViewModelFactory(
      PlacesFragment instance, AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
