/*
 * Supplies a Retrofit via ApiModule.provideRetrofit, fed by an OkHttpClient and a Gson resolved
 * from their providers. get() delegates to the static provideInstance, which passes both values to
 * the static proxy. The proxy calls the module and insists on a non-null result. Each get()
 * rebuilds through the module.
 */
package com.dalmeza.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> apiGsonProvider;

  public ApiModule_ProvideRetrofitFactory(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> apiGsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.apiGsonProvider = apiGsonProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, okHttpClientProvider, apiGsonProvider);
  }

  public static Retrofit provideInstance(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> apiGsonProvider) {
    // Arguments evaluate left to right, so the client is obtained before the Gson on every call.
    return proxyProvideRetrofit(module, okHttpClientProvider.get(), apiGsonProvider.get());
  }

  public static ApiModule_ProvideRetrofitFactory create(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> apiGsonProvider) {
    // Only stores the module and providers; nothing is resolved until get().
    return new ApiModule_ProvideRetrofitFactory(module, okHttpClientProvider, apiGsonProvider);
  }

  public static Retrofit proxyProvideRetrofit(
      ApiModule instance,
      OkHttpClient okHttpClient,
      Gson apiGson) {
    // Null from provideRetrofit turns into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideRetrofit(okHttpClient, apiGson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
