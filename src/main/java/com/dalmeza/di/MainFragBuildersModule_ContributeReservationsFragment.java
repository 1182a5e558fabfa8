/*
 * Registers the injector for ReservationsFragment. ReservationsFragmentSubcomponent is named as
 * the module's subcomponent, and the @Binds @IntoMap method adds that subcomponent's Builder to
 * the map of AndroidInjector factories kept for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.ReservationsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributeReservationsFragment.ReservationsFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeReservationsFragment {
  /**
   * The private constructor stops instances being made, since the module's single binding is
   * abstract.
   */
  private MainFragBuildersModule_ContributeReservationsFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      ReservationsFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface ReservationsFragmentSubcomponent extends AndroidInjector<ReservationsFragment> {
    abstract class Builder extends AndroidInjector.Builder<ReservationsFragment> {}
  }
}
