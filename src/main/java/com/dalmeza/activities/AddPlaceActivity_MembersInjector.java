/*
 * Fills AddPlaceActivity's injected fields. Each injectMembers call takes one value from each
 * Provider, first setting the base activity's dispatching injector and then the view model
 * factory. It has to run before onCreate reads viewModelFactory.
 */
package com.dalmeza.activities;

import androidx.fragment.app.Fragment;

import com.dalmeza.common.AppViewModelFactory;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AddPlaceActivity_MembersInjector implements MembersInjector<AddPlaceActivity> {
    /**
     * Providers are kept rather than values, so each injection fetches whatever the provider
     * supplies at that moment.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;
    private final Provider<AppViewModelFactory> viewModelFactoryProvider;

    public AddPlaceActivity_MembersInjector(Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider, Provider<AppViewModelFactory> viewModelFactoryProvider) {
        this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<AddPlaceActivity> create(Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider, Provider<AppViewModelFactory> viewModelFactoryProvider) {
        return new AddPlaceActivity_MembersInjector(dispatchingAndroidInjectorProvider, viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(AddPlaceActivity instance) {
        // The base activity's fragment injector is set through its own injector first.
        BaseActivity_MembersInjector.injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }

    /**
     * Writes the package-visible field directly, which is why the field cannot be private.
     */
    public static void injectViewModelFactory(AddPlaceActivity instance, AppViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
