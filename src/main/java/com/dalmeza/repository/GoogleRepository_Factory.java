/*
 * Builds GoogleRepository for the injection framework; each get call asks both providers again and
 * constructs a new repository. Because it sits in the same package, it can reach
 * GoogleRepository's package-private constructor.
 */
package com.dalmeza.repository;

import com.dalmeza.api.LookingBusApi;
import com.dalmeza.api.MyGoogleApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GoogleRepository_Factory implements Factory<GoogleRepository> {
  private final Provider<LookingBusApi> myApiProvider;

  private final Provider<MyGoogleApi> myGoogleApiProvider;

  public GoogleRepository_Factory(
      Provider<LookingBusApi> myApiProvider, Provider<MyGoogleApi> myGoogleApiProvider) {
    this.myApiProvider = myApiProvider;
    this.myGoogleApiProvider = myGoogleApiProvider;
  }

  @Override
  public GoogleRepository get() {
    // Shares one construction path with the static helper, so get and provideInstance always build
    // the same way.
    return provideInstance(myApiProvider, myGoogleApiProvider);
  }

  public static GoogleRepository provideInstance(
      Provider<LookingBusApi> myApiProvider, Provider<MyGoogleApi> myGoogleApiProvider) {
    return new GoogleRepository(myApiProvider.get(), myGoogleApiProvider.get());
  }

  public static GoogleRepository_Factory create(
      Provider<LookingBusApi> myApiProvider, Provider<MyGoogleApi> myGoogleApiProvider) {
    return new GoogleRepository_Factory(myApiProvider, myGoogleApiProvider);
  }

  /**
   * Skips the providers; the caller passes the two clients directly.
   */
  public static GoogleRepository newGoogleRepository(
      LookingBusApi myApi, MyGoogleApi myGoogleApi) {
    return new GoogleRepository(myApi, myGoogleApi);
  }
}
