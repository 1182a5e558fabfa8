/*
 * Registers the injector for SignUpFragment. SignUpFragmentSubcomponent is this module's
 * subcomponent, and bindAndroidInjectorFactory contributes its Builder to the multibound map of
 * injector factories for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.registration.SignUpFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = RegistrationFragBuildersModule_ContributeSignUpFragment.SignUpFragmentSubcomponent.class)
public abstract class RegistrationFragBuildersModule_ContributeSignUpFragment {
  /**
   * The private constructor keeps the module from being instantiated, since its binding is
   * abstract.
   */
  private RegistrationFragBuildersModule_ContributeSignUpFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      SignUpFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface SignUpFragmentSubcomponent extends AndroidInjector<SignUpFragment> {
    abstract class Builder extends AndroidInjector.Builder<SignUpFragment> {}
  }
}
