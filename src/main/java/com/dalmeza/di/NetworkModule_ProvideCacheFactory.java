/*
 * Supplies an OkHttp Cache by resolving a File from cacheFileProvider and passing it to
 * NetworkModule.provideCache. get goes through provideInstance to proxyProvideCache. The factory
 * stores only the module and the provider, so each get resolves the File again and has the module
 * build a new Cache.
 */
package com.dalmeza.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.io.File;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetworkModule_ProvideCacheFactory implements Factory<Cache> {
  private final NetworkModule module;

  private final Provider<File> cacheFileProvider;

  public NetworkModule_ProvideCacheFactory(NetworkModule module,
      Provider<File> cacheFileProvider) {
    this.module = module;
    this.cacheFileProvider = cacheFileProvider;
  }

  @Override
  public Cache get() {
    return provideInstance(module, cacheFileProvider);
  }

  public static Cache provideInstance(NetworkModule module, Provider<File> cacheFileProvider) {
    // The File is resolved before the module runs, so an exception while building it stops the
    // Cache from being made.
    return proxyProvideCache(module, cacheFileProvider.get());
  }

  public static NetworkModule_ProvideCacheFactory create(NetworkModule module,
      Provider<File> cacheFileProvider) {
    return new NetworkModule_ProvideCacheFactory(module, cacheFileProvider);
  }

  public static Cache proxyProvideCache(NetworkModule instance, File cacheFile) {
    // A null Cache from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideCache(cacheFile), "Cannot return null from a non-@Nullable @Provides method");
  }
}
