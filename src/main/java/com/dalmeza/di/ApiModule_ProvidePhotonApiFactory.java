/*
 * Builds the PhotonApi by resolving a Retrofit and passing it to ApiModule.providePhotonApi. The
 * factory stores only the module and the provider, so every get() repeats the provider lookup and
 * the module call.
 */
package com.dalmeza.di;

import com.dalmeza.api.PhotonApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvidePhotonApiFactory implements Factory<PhotonApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvidePhotonApiFactory(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PhotonApi get() {
    return provideInstance(module, retrofitProvider);
  }

  public static PhotonApi provideInstance(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // The provider is read here, at request time, not when the factory is created.
    return proxyProvidePhotonApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvidePhotonApiFactory create(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvidePhotonApiFactory(module, retrofitProvider);
  }

  public static PhotonApi proxyProvidePhotonApi(ApiModule instance, Retrofit retrofit) {
    // Guards against the module method returning null by throwing NullPointerException with this
    // message.
    return Preconditions.checkNotNull(
        instance.providePhotonApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
