/*
 * Sets the activity's fragment injector field from a provider. injectMembers reads the provider on
 * each call and passes the value to the static setter, which other injectors also use to fill the
 * same field.
 */
package com.dalmeza.activities;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
    private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;

    public BaseActivity_MembersInjector(Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider) {
        this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    }

    public static MembersInjector<BaseActivity> create(Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider) {
        return new BaseActivity_MembersInjector(dispatchingAndroidInjectorProvider);
    }

    @Override
    public void injectMembers(BaseActivity instance) {
        injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    }

    public static void injectDispatchingAndroidInjector(BaseActivity instance, DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector) {
        // Writes the package-private field directly, so this class has to stay in the same package
        // as BaseActivity.
        instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
    }
}
