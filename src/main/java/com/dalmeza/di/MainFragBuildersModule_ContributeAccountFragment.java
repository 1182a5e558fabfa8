/*
 * Registers the injector for AccountFragment. The module names AccountFragmentSubcomponent as its
 * subcomponent, and the @Binds @IntoMap method puts that subcomponent's Builder into the
 * multibound map of AndroidInjector factories for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.AccountFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributeAccountFragment.AccountFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeAccountFragment {
  /**
   * The private constructor stops instances from being created; the abstract binding needs none.
   */
  private MainFragBuildersModule_ContributeAccountFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      AccountFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface AccountFragmentSubcomponent extends AndroidInjector<AccountFragment> {
    /**
     * AndroidInjector.Builder implements AndroidInjector.Factory, which is what lets this Builder
     * be bound as the map's factory.
     */
    abstract class Builder extends AndroidInjector.Builder<AccountFragment> {}
  }
}
