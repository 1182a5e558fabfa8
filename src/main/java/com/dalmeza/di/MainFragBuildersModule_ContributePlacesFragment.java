/*
 * Registers the injector for PlacesFragment. The module declares PlacesFragmentSubcomponent, and
 * bindAndroidInjectorFactory places that subcomponent's Builder in the multibound map of
 * AndroidInjector factories for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.PlacesFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributePlacesFragment.PlacesFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributePlacesFragment {
  /**
   * The private constructor prevents instantiation; only the annotations and abstract binding
   * matter.
   */
  private MainFragBuildersModule_ContributePlacesFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      PlacesFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface PlacesFragmentSubcomponent extends AndroidInjector<PlacesFragment> {
    /**
     * This Builder can be bound as the factory because AndroidInjector.Builder implements
     * AndroidInjector.Factory.
     */
    abstract class Builder extends AndroidInjector.Builder<PlacesFragment> {}
  }
}
