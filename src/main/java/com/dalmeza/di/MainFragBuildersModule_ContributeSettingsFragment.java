/*
 * Registers the injector for SettingsFragment. SettingsFragmentSubcomponent is attached to this
 * module, and bindAndroidInjectorFactory adds its Builder to the multibound map of AndroidInjector
 * factories for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.SettingsFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributeSettingsFragment.SettingsFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeSettingsFragment {
  /**
   * The private constructor keeps the module uninstantiable; Dagger reads only its declarations.
   */
  private MainFragBuildersModule_ContributeSettingsFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      SettingsFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
    abstract class Builder extends AndroidInjector.Builder<SettingsFragment> {}
  }
}
