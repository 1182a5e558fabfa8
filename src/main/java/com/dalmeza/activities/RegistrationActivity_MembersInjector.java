/*
 * Injects RegistrationActivity's two members: the DispatchingAndroidInjector for fragments through
 * the base-class injector, and the AppViewModelFactory into its field. The providers are kept from
 * construction and queried again on every injectMembers call.
 */
package com.dalmeza.activities;

import androidx.fragment.app.Fragment;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class RegistrationActivity_MembersInjector implements MembersInjector<RegistrationActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public RegistrationActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<RegistrationActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new RegistrationActivity_MembersInjector(dispatchingAndroidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(RegistrationActivity instance) {
    // The base-class member is set first, then the subclass field.
    BaseActivity_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(RegistrationActivity instance,
      AppViewModelFactory viewModelFactory) {
    // Direct field write, so viewModelFactory in RegistrationActivity must be at least
    // package-visible.
    instance.viewModelFactory = viewModelFactory;
  }
}
