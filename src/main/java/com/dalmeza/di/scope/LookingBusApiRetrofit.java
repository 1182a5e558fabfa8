/*
 * Dagger qualifier that separates same-type bindings marked with this name.
 */
package com.dalmeza.di.scope;

import javax.inject.Qualifier;

@Qualifier
public @interface LookingBusApiRetrofit {
}
