/*
 * Carries the sign-up form values into an RxJava consumer, so that when a User is emitted it is
 * handed to the owning fragment's showVerification step along with those values.
 */
package com.dalmeza.fragments.registration;

import com.dalmeza.model.User;

import io.reactivex.functions.Consumer;

public final class SignUpConsumer implements Consumer {
  public final SignUpFragment fragment;

  public final String username;

  public final String firstName;

  public final String lastName;

  public final String email;

  public final String condition;

  public final String password;

  public SignUpConsumer(SignUpFragment fragment, String username, String firstName, String lastName,
      String email, String condition, String password) {
    this.fragment = fragment;
    this.username = username;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.condition = condition;
    this.password = password;
  }

  @Override
  public final void accept(Object object) throws Exception {
    // The emitted item is cast to User, so an item of any other type throws ClassCastException
    // here and never reaches the fragment.
    fragment.showVerification(username, firstName, lastName, email, condition, password, (User) object);
  }
}
