/*
 * Installs the CleanupWorker subcomponent and maps CleanupWorker's class to its builder, which
 * acts as the worker's AndroidInjector.Factory.
 */
package com.dalmeza.di.workerInjection;

import androidx.work.Worker;

import com.dalmeza.worker.CleanupWorker;

import dagger.Binds;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = CleanUpWorkerSubcomponent.class)
public abstract class WorkerModule {
    /**
     * Each further worker needs its own subcomponent and an entry like this.
     */
    @Binds
    @IntoMap
    @WorkerKey(CleanupWorker.class)
    abstract AndroidInjector.Factory<? extends Worker> bindCleanupWorkerInjectorFactory(
            CleanUpWorkerSubcomponent.Builder builder);
}
