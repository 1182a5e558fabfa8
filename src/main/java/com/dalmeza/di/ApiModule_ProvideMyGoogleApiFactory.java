/*
 * Produces MyGoogleApi from a Retrofit that retrofitProvider resolves, by calling
 * ApiModule.provideMyGoogleApi. Each get() resolves the Retrofit and invokes the module again,
 * because nothing is stored in the factory.
 */
package com.dalmeza.di;

import com.dalmeza.api.MyGoogleApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideMyGoogleApiFactory implements Factory<MyGoogleApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideMyGoogleApiFactory(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MyGoogleApi get() {
    return provideInstance(module, retrofitProvider);
  }

  public static MyGoogleApi provideInstance(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideMyGoogleApi(module, retrofitProvider.get());
  }

  /**
   * Static creation keeps the module and provider as given; neither is called until get().
   */
  public static ApiModule_ProvideMyGoogleApiFactory create(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideMyGoogleApiFactory(module, retrofitProvider);
  }

  public static MyGoogleApi proxyProvideMyGoogleApi(ApiModule instance, Retrofit retrofit) {
    // A null service from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideMyGoogleApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
