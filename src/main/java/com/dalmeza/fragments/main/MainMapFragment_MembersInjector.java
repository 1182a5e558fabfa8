/*
 * Dagger injector for MainMapFragment. It injects only the viewModelFactory inherited from
 * BaseMapFragment, by delegating to BaseMapFragment_MembersInjector.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainMapFragment_MembersInjector implements MembersInjector<MainMapFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public MainMapFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MainMapFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new MainMapFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MainMapFragment instance) {
    // Delegating to the base injector's static setter writes the field declared in
    // BaseMapFragment, which that class's onCreate uses.
    BaseMapFragment_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
  }
}
