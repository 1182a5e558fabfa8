/*
 * Injects a Worker's dependencies by asking its application context for a worker injector and
 * applying it; the application must implement HasWorkerInjector.
 */
package com.dalmeza.di.workerInjection;

import android.content.Context;

import androidx.work.Worker;

import dagger.android.AndroidInjector;
import dagger.internal.Preconditions;

public class AndroidWorkerInjection {
    public static void inject(Worker worker) {
        // A null worker fails here with a clear message, before its context is read.
        Preconditions.checkNotNull(worker, "worker");
        Context context = worker.getApplicationContext();
        if (context instanceof HasWorkerInjector) {
            AndroidInjector<Worker> workerInjector = ((HasWorkerInjector)context).workerInjector();
            // Catches an application that implements the interface but returns null, naming its
            // class.
            Preconditions.checkNotNull(workerInjector, "%s.workerInjector() returned null", context.getClass());
            workerInjector.inject(worker);
        } else {
            // An application without HasWorkerInjector cannot inject workers, so this throws,
            // naming both classes.
            throw new RuntimeException(String.format("%s does not implement %s", context.getClass().getCanonicalName(), HasWorkerInjector.class.getCanonicalName()));
        }
    }


}
