/*
 * Registers the injector for VerifySignUpFragment. The module names
 * VerifySignUpFragmentSubcomponent as a subcomponent, and its @Binds @IntoMap method puts that
 * subcomponent's Builder into the multibound map of AndroidInjector factories for Fragment
 * subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.registration.VerifySignUpFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = RegistrationFragBuildersModule_ContributeVerifySignUpFragment.VerifySignUpFragmentSubcomponent.class)
public abstract class RegistrationFragBuildersModule_ContributeVerifySignUpFragment {
  /**
   * The private constructor stops instances being created; Dagger reads the abstract declarations
   * without one.
   */
  private RegistrationFragBuildersModule_ContributeVerifySignUpFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      VerifySignUpFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface VerifySignUpFragmentSubcomponent extends AndroidInjector<VerifySignUpFragment> {
    abstract class Builder extends AndroidInjector.Builder<VerifySignUpFragment> {}
  }
}
