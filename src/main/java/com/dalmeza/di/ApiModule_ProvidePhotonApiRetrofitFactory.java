/*
 * Builds a Retrofit from an OkHttpClient alone through ApiModule.providePhotonApiRetrofit. Unlike
 * the Retrofit factories that also take a Gson, only the client is passed, so any converter setup
 * rests inside the module method. get() repeats the lookup and module call each time.
 */
package com.dalmeza.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvidePhotonApiRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApiModule_ProvidePhotonApiRetrofitFactory(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, okHttpClientProvider);
  }

  public static Retrofit provideInstance(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    // The client is resolved from its provider on every request; the factory caches nothing.
    return proxyProvidePhotonApiRetrofit(module, okHttpClientProvider.get());
  }

  public static ApiModule_ProvidePhotonApiRetrofitFactory create(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ApiModule_ProvidePhotonApiRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit proxyProvidePhotonApiRetrofit(
      ApiModule instance,
      OkHttpClient okHttpClient) {
    // A null Retrofit from the module raises NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.providePhotonApiRetrofit(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
