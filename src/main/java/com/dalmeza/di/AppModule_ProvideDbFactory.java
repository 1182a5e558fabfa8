/*
 * Builds the AppDb by passing the Application from appProvider to AppModule.provideDb and refusing
 * a null result. The factory caches nothing, and provideDb runs Room's builder again each time, so
 * a direct call yields a new database object.
 */
package com.dalmeza.di;

import android.app.Application;

import com.dalmeza.common.AppDb;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideDbFactory implements Factory<AppDb> {
  private final AppModule module;

  private final Provider<Application> appProvider;

  public AppModule_ProvideDbFactory(AppModule module, Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AppDb get() {
    return provideInstance(module, appProvider);
  }

  public static AppDb provideInstance(
      AppModule module, Provider<Application> appProvider) {
    return proxyProvideDb(module, appProvider.get());
  }

  public static AppModule_ProvideDbFactory create(
      AppModule module, Provider<Application> appProvider) {
    return new AppModule_ProvideDbFactory(module, appProvider);
  }

  public static AppDb proxyProvideDb(AppModule instance, Application app) {
    // If provideDb returns null, this raises NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideDb(app),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
