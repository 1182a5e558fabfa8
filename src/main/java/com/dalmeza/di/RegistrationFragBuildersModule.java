/*
 * Package-private Dagger module that names three registration fragment types in abstract methods,
 * each matched by a Contribute module here.
 */
package com.dalmeza.di;

import com.dalmeza.fragments.registration.SignInFragment;
import com.dalmeza.fragments.registration.SignUpFragment;
import com.dalmeza.fragments.registration.VerifySignUpFragment;

@dagger.Module
abstract class RegistrationFragBuildersModule {

    abstract SignUpFragment contributeSignUpFragment();

    abstract SignInFragment contributeSignInFragment();

    abstract VerifySignUpFragment contributeVerifySignUpFragment();
}
