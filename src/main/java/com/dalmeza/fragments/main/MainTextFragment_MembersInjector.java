/*
 * Dagger injector for MainTextFragment, a BaseMapFragment subtype. It sets the inherited
 * viewModelFactory through the base injector, then sets the field reached through MainTextFragment
 * itself.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainTextFragment_MembersInjector implements MembersInjector<MainTextFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public MainTextFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MainTextFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new MainTextFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MainTextFragment instance) {
    // Each assignment asks the provider separately, so the two fields receive the same factory
    // only if the provider returns one shared instance.
    BaseMapFragment_MembersInjector.injectViewModelFactory(
        instance, viewModelFactoryProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      MainTextFragment instance, AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
