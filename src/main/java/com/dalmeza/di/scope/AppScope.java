/*
 * Custom Dagger scope: marked bindings get one instance per scoped component.
 */
package com.dalmeza.di.scope;

import javax.inject.Scope;

@Scope
public @interface AppScope {
}
