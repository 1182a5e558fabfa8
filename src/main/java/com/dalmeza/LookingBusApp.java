package com.dalmeza;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.dalmeza.di.DaggerAppComponent;
import com.facebook.FacebookSdk;
import com.dalmeza.di.workerInjection.HasWorkerInjector;
import com.dalmeza.worker.CleanupWorker;

import java.util.UUID;

import javax.inject.Inject;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.HasServiceInjector;

/**
 * Builds the Dagger graph at start-up. Activities, services and workers are injected through the
 * three dispatching injectors it holds.
 */
public class LookingBusApp extends Application implements HasActivityInjector, HasServiceInjector,
        HasWorkerInjector, Configuration.Provider {
    private static final String PREFS = "installation";
    private static final String INSTALLATION_ID = "installation_id";

    private static LookingBusApp app;

    @Inject
    DispatchingAndroidInjector<Activity> dispatchingAndroidInjector;

    @Inject
    DispatchingAndroidInjector<Service> dispatchingServiceAndroidInjector;

    @Inject
    DispatchingAndroidInjector<Worker> workerDispatchingAndroidInjector;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // SignInFragment's LoginButton needs the Facebook SDK set up before it is inflated.
        FacebookSdk.sdkInitialize(this);
        DaggerAppComponent.builder()
                .application(this)
                .build()
                .inject(this);

        // scheduleCleanUp uses WorkManager.getInstance(), which only returns an instance already
        // initialised; getInstance(Context) initialises it from getWorkManagerConfiguration() if
        // nothing has yet.
        WorkManager.getInstance(this);
        CleanupWorker.scheduleCleanUp();
    }

    /**
     * A random UUID made on first use and kept in SharedPreferences, so it stays the same for
     * this installation.
     */
    public static synchronized String getInstance() {
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALLATION_ID, id).apply();
        }
        return id;
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return dispatchingAndroidInjector;
    }

    @Override
    public AndroidInjector<Service> serviceInjector() {
        return dispatchingServiceAndroidInjector;
    }

    @Override
    public AndroidInjector<Worker> workerInjector() {
        return workerDispatchingAndroidInjector;
    }

    // Workers are made by WorkManager's default factory; CleanupWorker injects itself in doWork.
    // The app runs in one process, named after the package. Naming it here lets WorkManager know
    // it is the main process even when ApplicationInfo.processName is unset (as under
    // Robolectric), where it would otherwise never run work itself.
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setDefaultProcessName(getPackageName())
                .build();
    }
}
