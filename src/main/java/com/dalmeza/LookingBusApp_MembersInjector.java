/*
 * Copies three dispatching injectors from their providers into a LookingBusApp's package-visible
 * fields. A caller builds one through create, passing one provider per injector. injectMembers
 * then asks each provider for a value, in activity, service, worker order, and hands each value to
 * a static setter. The setters can also be called on their own to fill a single field.
 */
package com.dalmeza;

import android.app.Activity;
import android.app.Service;

import androidx.work.Worker;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Fills LookingBusApp's three dispatching injectors: activities, services, then workers.
 */
public final class LookingBusApp_MembersInjector implements MembersInjector<LookingBusApp> {
  /**
   * The constructor only stores these providers. None is asked for a value until injectMembers
   * runs.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Service>>
      dispatchingServiceAndroidInjectorProvider;

  private final Provider<DispatchingAndroidInjector<Worker>>
      workerDispatchingAndroidInjectorProvider;

  public LookingBusApp_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> dispatchingServiceAndroidInjectorProvider,
      Provider<DispatchingAndroidInjector<Worker>> workerDispatchingAndroidInjectorProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.dispatchingServiceAndroidInjectorProvider = dispatchingServiceAndroidInjectorProvider;
    this.workerDispatchingAndroidInjectorProvider = workerDispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<LookingBusApp> create(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider,
      Provider<DispatchingAndroidInjector<Service>> dispatchingServiceAndroidInjectorProvider,
      Provider<DispatchingAndroidInjector<Worker>> workerDispatchingAndroidInjectorProvider) {
    return new LookingBusApp_MembersInjector(dispatchingAndroidInjectorProvider, dispatchingServiceAndroidInjectorProvider, workerDispatchingAndroidInjectorProvider);
  }

  /**
   * A second call asks all three providers again and overwrites all three fields.
   */
  @Override
  public void injectMembers(LookingBusApp instance) {
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectDispatchingServiceAndroidInjector(instance, dispatchingServiceAndroidInjectorProvider.get());
    injectWorkerDispatchingAndroidInjector(instance, workerDispatchingAndroidInjectorProvider.get());
  }

  /**
   * This writes the field directly, so the field must stay non-private and this class must stay in
   * package com.dalmeza.
   */
  public static void injectDispatchingAndroidInjector(LookingBusApp instance,
      DispatchingAndroidInjector<Activity> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }

  public static void injectDispatchingServiceAndroidInjector(LookingBusApp instance,
      DispatchingAndroidInjector<Service> dispatchingServiceAndroidInjector) {
    instance.dispatchingServiceAndroidInjector = dispatchingServiceAndroidInjector;
  }

  public static void injectWorkerDispatchingAndroidInjector(LookingBusApp instance,
      DispatchingAndroidInjector<Worker> workerDispatchingAndroidInjector) {
    instance.workerDispatchingAndroidInjector = workerDispatchingAndroidInjector;
  }
}
