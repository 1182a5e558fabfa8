/*
 * Supplies a File built by NetworkModule.provideCacheFile from the Application that
 * contextProvider resolves. The Cache factory in this package takes a Provider<File> as its input.
 * get delegates through provideInstance to proxyProvideCacheFile. No result is cached, so every
 * get resolves the Application and calls the module method again.
 */
package com.dalmeza.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

public final class NetworkModule_ProvideCacheFileFactory implements Factory<File> {
  private final NetworkModule module;

  private final Provider<Application> contextProvider;

  public NetworkModule_ProvideCacheFileFactory(NetworkModule module,
      Provider<Application> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public File get() {
    return provideInstance(module, contextProvider);
  }

  public static File provideInstance(NetworkModule module, Provider<Application> contextProvider) {
    // The Application is fetched from the provider on each call and passed straight to the module.
    return proxyProvideCacheFile(module, contextProvider.get());
  }

  public static NetworkModule_ProvideCacheFileFactory create(NetworkModule module,
      Provider<Application> contextProvider) {
    return new NetworkModule_ProvideCacheFileFactory(module, contextProvider);
  }

  public static File proxyProvideCacheFile(NetworkModule instance, Application context) {
    // If provideCacheFile returns null, a NullPointerException with this message is thrown.
    return Preconditions.checkNotNull(instance.provideCacheFile(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
