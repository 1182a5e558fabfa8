/*
 * Registers the injector for UpdateApkJobService. UpdateApkJobServiceSubcomponent is attached to
 * this module, and bindAndroidInjectorFactory contributes its Builder to the multibound map of
 * AndroidInjector factories for Service subclasses.
 */
package com.dalmeza.di;

import android.app.Service;

import com.dalmeza.services.reminder.UpdateApkJobService;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ServiceModule_ContributeUpdateApkJobService.UpdateApkJobServiceSubcomponent.class)
public abstract class ServiceModule_ContributeUpdateApkJobService {
  /**
   * The private constructor keeps the module uninstantiable, since its single binding is abstract.
   */
  private ServiceModule_ContributeUpdateApkJobService() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      UpdateApkJobServiceSubcomponent.Builder builder);

  @Subcomponent
  public interface UpdateApkJobServiceSubcomponent extends AndroidInjector<UpdateApkJobService> {
    abstract class Builder extends AndroidInjector.Builder<UpdateApkJobService> {}
  }
}
