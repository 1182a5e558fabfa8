/*
 * Map key for worker injector factories; unlike ViewModelKey, it keeps the default retention.
 */
package com.dalmeza.di.workerInjection;

import androidx.work.Worker;

import dagger.MapKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@MapKey
@Target({ElementType.METHOD})
public @interface WorkerKey {
    Class<? extends Worker> value();
}
