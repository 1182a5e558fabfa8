/*
 * Builds the LookingBusApi by passing a Retrofit from retrofitProvider to
 * ApiModule.provideLookingBusApi. get(), provideInstance and the proxy form one chain, and the
 * static forms let callers skip creating a factory object.
 */
package com.dalmeza.di;

import com.dalmeza.api.LookingBusApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideLookingBusApiFactory implements Factory<LookingBusApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideLookingBusApiFactory(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LookingBusApi get() {
    return provideInstance(module, retrofitProvider);
  }

  public static LookingBusApi provideInstance(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // The Retrofit is requested anew on each call; whether the same instance comes back depends on
    // how that provider is bound.
    return proxyProvideLookingBusApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideLookingBusApiFactory create(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideLookingBusApiFactory(module, retrofitProvider);
  }

  public static LookingBusApi proxyProvideLookingBusApi(ApiModule instance, Retrofit retrofit) {
    // Fails with NullPointerException if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideLookingBusApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
