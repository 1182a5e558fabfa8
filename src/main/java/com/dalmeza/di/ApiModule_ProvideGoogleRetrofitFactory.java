/*
 * Supplies a Retrofit through ApiModule.provideGoogleRetrofit. get() forwards to provideInstance,
 * which pulls an OkHttpClient and a Gson from their providers, hands both to the module, and
 * rejects a null result. The factory holds no built instance, so each get() calls the module
 * method again.
 */
package com.dalmeza.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiModule_ProvideGoogleRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> apiGsonProvider;

  public ApiModule_ProvideGoogleRetrofitFactory(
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
    // Both providers are resolved on every call, client first and then Gson, by Java's
    // left-to-right argument order.
    return proxyProvideGoogleRetrofit(module, okHttpClientProvider.get(), apiGsonProvider.get());
  }

  public static ApiModule_ProvideGoogleRetrofitFactory create(
      ApiModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> apiGsonProvider) {
    return new ApiModule_ProvideGoogleRetrofitFactory(module, okHttpClientProvider, apiGsonProvider);
  }

  public static Retrofit proxyProvideGoogleRetrofit(
      ApiModule instance,
      OkHttpClient okHttpClient,
      Gson apiGson) {
    // A null from the module method becomes a NullPointerException carrying this message, instead
    // of a null being injected downstream.
    return Preconditions.checkNotNull(
        instance.provideGoogleRetrofit(okHttpClient, apiGson),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
