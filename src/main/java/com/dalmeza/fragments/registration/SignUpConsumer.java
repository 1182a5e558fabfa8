package com.dalmeza.fragments.registration;

import com.dalmeza.model.User;

import io.reactivex.functions.Consumer;

/**
 * Holds the six sign-up strings and passes them, with the emitted User, to the fragment's sign-up
 * callback.
 */
public final class SignUpConsumer implements Consumer {
  public final SignUpFragment fragment;

  public final String value1;

  public final String value2;

  public final String value3;

  public final String value4;

  public final String value5;

  public final String value6;

  public SignUpConsumer(SignUpFragment fragment, String value1, String value2, String value3,
      String value4, String value5, String value6) {
    this.fragment = fragment;
    this.value1 = value1;
    this.value2 = value2;
    this.value3 = value3;
    this.value4 = value4;
    this.value5 = value5;
    this.value6 = value6;
  }

  @Override
  public final void accept(Object object) throws Exception {
    // The emitted item is cast to User; any other type throws ClassCastException.
    fragment._lambda$signUp$3$SignUpFragment(value1, value2, value3, value4, value5, value6, (User) object);
  }
}
