/*
 * Registers the injector for MainTextFragment. MainTextFragmentSubcomponent is attached to this
 * module, and the @Binds @IntoMap method adds its Builder to the multibound map of Fragment
 * injector factories.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.MainTextFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributeMainTextFragment.MainTextFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeMainTextFragment {
  private MainFragBuildersModule_ContributeMainTextFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      MainTextFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface MainTextFragmentSubcomponent extends AndroidInjector<MainTextFragment> {
    abstract class Builder extends AndroidInjector.Builder<MainTextFragment> {}
  }
}
