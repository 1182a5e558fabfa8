/*
 * Dagger injector for FeedBackFragment that sets the fragment's viewModelFactory, which
 * onCreateView needs, from the supplied provider.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FeedBackFragment_MembersInjector implements MembersInjector<FeedBackFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public FeedBackFragment_MembersInjector(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<FeedBackFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new FeedBackFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(FeedBackFragment instance) {
    // Each call to injectMembers asks the provider again, so the factory given depends on how the
    // provider is bound.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  /**
   * Static, so it can be called directly with a factory that is already at hand.
   */
  public static void injectViewModelFactory(
      FeedBackFragment instance, AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
