/*
 * Creates the SocketApi by fetching a Retrofit from retrofitProvider and handing it to
 * ApiModule.provideSocketApi. Nothing is kept between calls, so each get() performs the lookup and
 * module call afresh.
 */
package com.dalmeza.di;

import com.dalmeza.api.SocketApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ApiModule_ProvideSocketApiFactory implements Factory<SocketApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideSocketApiFactory(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SocketApi get() {
    return provideInstance(module, retrofitProvider);
  }

  public static SocketApi provideInstance(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // Which Retrofit arrives is decided entirely by the provider passed to the constructor or
    // create().
    return proxyProvideSocketApi(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideSocketApiFactory create(
      ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideSocketApiFactory(module, retrofitProvider);
  }

  public static SocketApi proxyProvideSocketApi(ApiModule instance, Retrofit retrofit) {
    // A null from the module stops here with a NullPointerException and this message.
    return Preconditions.checkNotNull(
        instance.provideSocketApi(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
