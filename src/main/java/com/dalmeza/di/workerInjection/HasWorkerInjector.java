/*
 * Implemented by the application so AndroidWorkerInjection can fetch the worker injector.
 */
package com.dalmeza.di.workerInjection;

import androidx.work.Worker;

import dagger.android.AndroidInjector;

public interface HasWorkerInjector {
    AndroidInjector<Worker> workerInjector();
}
