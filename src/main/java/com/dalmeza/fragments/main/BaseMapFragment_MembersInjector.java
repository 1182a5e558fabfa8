/*
 * Dagger injector that fills BaseMapFragment's viewModelFactory from a provider. The injectors for
 * its subclasses reuse the static injectViewModelFactory to set this inherited field.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseMapFragment_MembersInjector implements MembersInjector<BaseMapFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public BaseMapFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BaseMapFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new BaseMapFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BaseMapFragment instance) {
    // The provider is called on every injection, so each fragment gets whatever instance the
    // provider hands out at that moment.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      BaseMapFragment instance, AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
