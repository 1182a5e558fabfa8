/*
 * Root singleton graph: the builder takes the Application, build() assembles the listed modules,
 * and inject() fills LookingBusApp's injected members.
 */
package com.dalmeza.di;

import android.app.Application;

import com.dalmeza.LookingBusApp;
import com.dalmeza.di.workerInjection.AndroidWorkerInjectionModule;
import com.dalmeza.di.workerInjection.WorkerModule;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, AndroidWorkerInjectionModule.class,
    AppModule.class, ActivityModule.class, ServiceModule.class, WorkerModule.class})
public interface AppComponent {
    @Component.Builder
    interface Builder {
        /**
         * Supplies the instance that becomes the Application binding, which AppModule.provideDb
         * consumes; it must be set before build().
         */
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }

    void inject(LookingBusApp app);
}
