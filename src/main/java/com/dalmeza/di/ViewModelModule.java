/*
 * Binds each ViewModel into a Dagger map keyed by its class, and makes AppViewModelFactory the
 * implementation requested as ViewModelProvider.Factory.
 */
package com.dalmeza.di;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dalmeza.common.AppViewModelFactory;
import com.dalmeza.viewModel.TransitViewModel;
import com.dalmeza.viewModel.UserViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;

@dagger.Module
abstract class ViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(UserViewModel.class)
    abstract ViewModel bindUserViewModel(UserViewModel userViewModel);

    @Binds
    @IntoMap
    @ViewModelKey(TransitViewModel.class)
    abstract ViewModel bindTransitViewModel(TransitViewModel transitViewModel);

    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(AppViewModelFactory factory);


}
