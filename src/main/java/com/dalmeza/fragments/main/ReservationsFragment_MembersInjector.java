/*
 * Fills ReservationsFragment's viewModelFactory field from a provider. injectMembers must run
 * before the fragment's onCreate, which reads that field to build its view model.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ReservationsFragment_MembersInjector implements MembersInjector<ReservationsFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public ReservationsFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  /**
   * Static factory that is equivalent to calling the constructor.
   */
  public static MembersInjector<ReservationsFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new ReservationsFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(ReservationsFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Assigns the package-private field directly, which is why this class lives in the same package
   * as the fragment.
   */
  public static void injectViewModelFactory(ReservationsFragment instance,
      AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
