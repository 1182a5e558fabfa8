/*
 * Provides a Retrofit built from an OkHttpClient alone through ApiModule.provideSocketRetrofit; no
 * Gson is passed, unlike provideRetrofit. get() resolves the client and calls the module on every
 * request, since the factory holds no result.
 */
package com.dalmeza.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideSocketRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApiModule_ProvideSocketRetrofitFactory(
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
    // The client is fetched from its provider at call time, so the factory never holds one itself.
    return proxyProvideSocketRetrofit(module, okHttpClientProvider.get());
  }

  public static ApiModule_ProvideSocketRetrofitFactory create(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ApiModule_ProvideSocketRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit proxyProvideSocketRetrofit(
      ApiModule instance,
      OkHttpClient okHttpClient) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(
        instance.provideSocketRetrofit(okHttpClient),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
