/*
 * Registers the injector for MainMapFragment. The module lists MainMapFragmentSubcomponent as a
 * subcomponent, and its @Binds @IntoMap method contributes that subcomponent's Builder to the map
 * of AndroidInjector factories for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.MainMapFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributeMainMapFragment.MainMapFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeMainMapFragment {
  /**
   * The private constructor keeps the module from being instantiated, since its only binding is
   * abstract.
   */
  private MainFragBuildersModule_ContributeMainMapFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      MainMapFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface MainMapFragmentSubcomponent extends AndroidInjector<MainMapFragment> {
    /**
     * Binding works because AndroidInjector.Builder implements AndroidInjector.Factory, so this
     * Builder is the factory itself.
     */
    abstract class Builder extends AndroidInjector.Builder<MainMapFragment> {}
  }
}
