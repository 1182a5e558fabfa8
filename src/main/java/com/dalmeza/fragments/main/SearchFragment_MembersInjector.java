/*
 * Fills SearchFragment's view model factory fields from a single provider. injectMembers sets the
 * field handled by BaseMapFragment_MembersInjector first and then SearchFragment's own field.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchFragment_MembersInjector implements MembersInjector<SearchFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public SearchFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<SearchFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new SearchFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(SearchFragment instance) {
    // The provider's get is called separately for each field, so each one receives whatever the
    // provider returns on that call.
    BaseMapFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(SearchFragment instance,
      AppViewModelFactory viewModelFactory) {
    // Direct field assignment, so the field must be visible within this package.
    instance.viewModelFactory = viewModelFactory;
  }
}
