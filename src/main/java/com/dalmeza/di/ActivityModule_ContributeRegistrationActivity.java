/*
 * Maps RegistrationActivity.class to a builder for a subcomponent that installs
 * RegistrationFragBuildersModule. Injecting the activity builds that subcomponent, so the
 * registration fragments' injectors are reachable only from this activity's graph.
 */
package com.dalmeza.di;

import android.app.Activity;

import com.dalmeza.activities.RegistrationActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeRegistrationActivity.RegistrationActivitySubcomponent.class
)
public abstract class ActivityModule_ContributeRegistrationActivity {
  private ActivityModule_ContributeRegistrationActivity() {}

  @Binds
  @IntoMap
  @ClassKey(RegistrationActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      RegistrationActivitySubcomponent.Builder builder);

  @Subcomponent(
    modules = RegistrationFragBuildersModule.class
  )
  public interface RegistrationActivitySubcomponent extends AndroidInjector<RegistrationActivity> {
    /**
     * Receives the RegistrationActivity instance before build() so the subcomponent can bind it.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<RegistrationActivity> {}
  }
}
