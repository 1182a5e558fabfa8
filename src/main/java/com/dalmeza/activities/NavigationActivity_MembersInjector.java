/*
 * Fills four members of NavigationActivity: the fragment injector held by its base class, plus its
 * view-model factory, UserRepository and LookingBusApi fields. create and the constructor only
 * store the providers. Each injectMembers run calls get() once per provider, setting the
 * base-class member first and then the activity's own fields. Each static inject method assigns
 * one field and can be used by itself.
 */
package com.dalmeza.activities;

import androidx.fragment.app.Fragment;

import com.dalmeza.api.LookingBusApi;
import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.repository.UserRepository;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class NavigationActivity_MembersInjector implements MembersInjector<NavigationActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<LookingBusApi> apiProvider;

  /**
   * Only keeps references; no value is requested from any provider until injectMembers runs.
   */
  public NavigationActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<LookingBusApi> apiProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.apiProvider = apiProvider;
  }

  /**
   * Same result as calling the constructor with the same four providers.
   */
  public static MembersInjector<NavigationActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<LookingBusApi> apiProvider) {
    return new NavigationActivity_MembersInjector(dispatchingAndroidInjectorProvider, viewModelFactoryProvider, userRepositoryProvider, apiProvider);
  }

  @Override
  public void injectMembers(NavigationActivity instance) {
    BaseActivity_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectUserRepository(instance, userRepositoryProvider.get());
    // The last of the four steps; each earlier field is already set when the api field is
    // assigned.
    injectApi(instance, apiProvider.get());
  }

  public static void injectViewModelFactory(NavigationActivity instance,
      AppViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectUserRepository(NavigationActivity instance,
      UserRepository userRepository) {
    // Like the other inject methods, this writes a NavigationActivity field directly, so that
    // field must be visible within this package.
    instance.userRepository = userRepository;
  }

  public static void injectApi(NavigationActivity instance, LookingBusApi api) {
    instance.api = api;
  }
}
