/*
 * Declares both worker injector factory maps as multibindings, so Dagger can supply them even when
 * no worker adds an entry.
 */
package com.dalmeza.di.workerInjection;

import androidx.work.Worker;

import dagger.android.AndroidInjector;
import dagger.multibindings.Multibinds;

import java.util.Map;

@dagger.Module
public abstract class AndroidWorkerInjectionModule {
    /**
     * The private constructor blocks subclassing outside this class.
     */
    private AndroidWorkerInjectionModule() {
    }

    @Multibinds
    abstract Map<Class<? extends Worker>, AndroidInjector.Factory<? extends Worker>> workerInjectorFactories();

    @Multibinds
    abstract Map<String, AndroidInjector.Factory<? extends Worker>> workerInjectorFactoriesWithStringKeys();


}
