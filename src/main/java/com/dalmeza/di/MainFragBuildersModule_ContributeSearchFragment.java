/*
 * Registers the injector for SearchFragment. The module lists SearchFragmentSubcomponent as a
 * subcomponent, and its @Binds @IntoMap method contributes that subcomponent's Builder to the
 * multibound map of Fragment injector factories.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.SearchFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributeSearchFragment.SearchFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeSearchFragment {
  /**
   * The private constructor blocks instantiation; the abstract binding needs no module instance.
   */
  private MainFragBuildersModule_ContributeSearchFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      SearchFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface SearchFragmentSubcomponent extends AndroidInjector<SearchFragment> {
    abstract class Builder extends AndroidInjector.Builder<SearchFragment> {}
  }
}
