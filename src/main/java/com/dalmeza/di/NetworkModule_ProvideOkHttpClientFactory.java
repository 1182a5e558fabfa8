/*
 * Supplies an OkHttpClient built by NetworkModule.provideOkHttpClient from an
 * HttpLoggingInterceptor and a Cache, each resolved from its own provider on every get. The Cache
 * input can come from NetworkModule_ProvideCacheFactory, which needs a File from
 * NetworkModule_ProvideCacheFileFactory. A request for a client can therefore walk the chain from
 * Application to File to Cache to client. Nothing is stored beyond the module and the two
 * providers.
 */
package com.dalmeza.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, loggingInterceptorProvider, cacheProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Cache> cacheProvider) {
    // Java evaluates the arguments left to right, so the interceptor is resolved before the cache.
    // An exception from either provider stops the client from being built.
    return proxyProvideOkHttpClient(module, loggingInterceptorProvider.get(), cacheProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
      Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, loggingInterceptorProvider, cacheProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(NetworkModule instance,
      HttpLoggingInterceptor loggingInterceptor, Cache cache) {
    // A null client from the module is rejected here with NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(loggingInterceptor, cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
