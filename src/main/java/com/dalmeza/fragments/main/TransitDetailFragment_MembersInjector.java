/*
 * Injects TransitDetailFragment's dependencies: injectMembers takes a value from each provider on
 * every call, sets the view-model factory through the base fragment's injector, and writes the api
 * field directly.
 */
package com.dalmeza.fragments.main;

import com.dalmeza.api.LookingBusApi;
import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TransitDetailFragment_MembersInjector implements MembersInjector<TransitDetailFragment> {
  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  private final Provider<LookingBusApi> apiProvider;

  public TransitDetailFragment_MembersInjector(Provider<AppViewModelFactory> viewModelFactoryProvider,
      Provider<LookingBusApi> apiProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<TransitDetailFragment> create(
      Provider<AppViewModelFactory> viewModelFactoryProvider, Provider<LookingBusApi> apiProvider) {
    return new TransitDetailFragment_MembersInjector(viewModelFactoryProvider, apiProvider);
  }

  @Override
  public void injectMembers(TransitDetailFragment instance) {
    BaseMapFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectApi(instance, apiProvider.get());
  }

  /**
   * The field is assigned directly, so api has to stay non-private in TransitDetailFragment.
   */
  public static void injectApi(TransitDetailFragment instance, LookingBusApi api) {
    instance.api = api;
  }
}
