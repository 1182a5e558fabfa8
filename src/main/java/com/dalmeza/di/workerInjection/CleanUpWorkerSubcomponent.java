/*
 * Subcomponent whose builder makes the injector for CleanupWorker; WorkerModule registers that
 * builder as the worker's factory.
 */
package com.dalmeza.di.workerInjection;

import com.dalmeza.worker.CleanupWorker;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface CleanUpWorkerSubcomponent extends AndroidInjector<CleanupWorker> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<CleanupWorker> {
    }
}
