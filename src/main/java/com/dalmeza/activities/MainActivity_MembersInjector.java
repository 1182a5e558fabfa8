/*
 * Sets MainActivity's two injected members: the fragment DispatchingAndroidInjector, through
 * BaseActivity_MembersInjector, and the AppViewModelFactory field. The constructor and create only
 * store the providers, and each injectMembers call asks each provider for a fresh value with
 * get().
 */
package com.dalmeza.activities;

import androidx.fragment.app.Fragment;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;

  private final Provider<AppViewModelFactory> viewModelFactoryProvider;

  public MainActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<AppViewModelFactory> viewModelFactoryProvider) {
    return new MainActivity_MembersInjector(dispatchingAndroidInjectorProvider, viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The base-class member is set before MainActivity's own field, each through its own static
    // helper.
    BaseActivity_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(MainActivity instance,
      AppViewModelFactory viewModelFactory) {
    // Writes the package-private field directly; the static method can also be called on its own.
    instance.viewModelFactory = viewModelFactory;
  }
}
