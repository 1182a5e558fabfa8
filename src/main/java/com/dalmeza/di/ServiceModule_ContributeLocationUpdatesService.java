/*
 * Registers the injector for LocationUpdatesService. The module declares
 * LocationUpdatesServiceSubcomponent, and the @Binds @IntoMap method adds that subcomponent's
 * Builder to the multibound map of AndroidInjector factories for android.app.Service subclasses,
 * not Fragment ones.
 */
package com.dalmeza.di;

import android.app.Service;

import com.dalmeza.services.LocationUpdatesService;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ServiceModule_ContributeLocationUpdatesService.LocationUpdatesServiceSubcomponent.class)
public abstract class ServiceModule_ContributeLocationUpdatesService {
  /**
   * The private constructor prevents instantiation; the abstract binding needs no instance.
   */
  private ServiceModule_ContributeLocationUpdatesService() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      LocationUpdatesServiceSubcomponent.Builder builder);

  @Subcomponent
  public interface LocationUpdatesServiceSubcomponent extends AndroidInjector<LocationUpdatesService> {
    /**
     * AndroidInjector.Builder implements AndroidInjector.Factory, letting this Builder be bound as
     * the map's factory.
     */
    abstract class Builder extends AndroidInjector.Builder<LocationUpdatesService> {}
  }
}
