/*
 * Each time the Builder is used as the map's factory, create seeds the TransitDetailFragment and
 * builds a fresh TransitDetailFragmentSubcomponent. That subcomponent then injects the fragment's
 * members, so no instance is shared between two fragments.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.TransitDetailFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Adds the TransitDetailFragment injector factory to the multibound map of Fragment injector
 * factories.
 */
@dagger.Module(subcomponents = MainFragBuildersModule_ContributeTransitDetailFragment.TransitDetailFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeTransitDetailFragment {
  private MainFragBuildersModule_ContributeTransitDetailFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      TransitDetailFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface TransitDetailFragmentSubcomponent extends AndroidInjector<TransitDetailFragment> {
    abstract class Builder extends AndroidInjector.Builder<TransitDetailFragment> {}
  }
}
