/*
 * Declares which activities get their own injector subcomponent and which fragment module each
 * installs. Injecting an activity then also makes the listed fragment injectors available, but
 * only inside that activity's graph.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.activities.AddPlaceActivity;
import com.dalmeza.activities.MainActivity;
import com.dalmeza.activities.NavigationActivity;
import com.dalmeza.activities.RegistrationActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
abstract class ActivityModule {


    @ContributesAndroidInjector(modules = MainFragBuildersModule.class)
    abstract MainActivity contributeMainActivity();


    @ContributesAndroidInjector(modules = Navigation.class)
    abstract NavigationActivity contributeNavigationActivity();


    @ContributesAndroidInjector(modules =AddPlace.class)
    abstract AddPlaceActivity contributeAddPlaceActivity();

    @ContributesAndroidInjector(modules = RegistrationFragBuildersModule.class)
    abstract RegistrationActivity contributeRegistrationActivity();

    /**
     * Installed only into the AddPlaceActivity subcomponent; its one contribution is keyed by the
     * base Fragment class.
     */
    @Module
    abstract class AddPlace {
        @ContributesAndroidInjector
        abstract Fragment contributeFragment();
    }

    /**
     * Same shape as AddPlace, but installed only into the NavigationActivity subcomponent.
     */
    @Module
    abstract class Navigation {
        @ContributesAndroidInjector
        abstract Fragment contributeFragment();
    }

}
