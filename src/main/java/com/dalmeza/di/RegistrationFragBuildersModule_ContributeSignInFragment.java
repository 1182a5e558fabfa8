/*
 * Registers the injector for SignInFragment. The module declares SignInFragmentSubcomponent, and
 * the @Binds @IntoMap method adds that subcomponent's Builder to the multibound map of
 * AndroidInjector factories for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.registration.SignInFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = RegistrationFragBuildersModule_ContributeSignInFragment.SignInFragmentSubcomponent.class)
public abstract class RegistrationFragBuildersModule_ContributeSignInFragment {
  /**
   * The private constructor prevents instantiation; the abstract binding needs no module instance.
   */
  private RegistrationFragBuildersModule_ContributeSignInFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      SignInFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface SignInFragmentSubcomponent extends AndroidInjector<SignInFragment> {
    /**
     * Since AndroidInjector.Builder implements AndroidInjector.Factory, this Builder can be bound
     * directly as the factory.
     */
    abstract class Builder extends AndroidInjector.Builder<SignInFragment> {}
  }
}
