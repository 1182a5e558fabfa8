/*
 * Maps NavigationActivity.class to a builder for its own subcomponent. Injecting that activity
 * creates the subcomponent, fills the activity's members, and brings ActivityModule.Navigation's
 * fragment injector into scope for it.
 */
package com.dalmeza.di;

import android.app.Activity;

import com.dalmeza.activities.NavigationActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeNavigationActivity.NavigationActivitySubcomponent.class
)
public abstract class ActivityModule_ContributeNavigationActivity {
  private ActivityModule_ContributeNavigationActivity() {}

  @Binds
  @IntoMap
  @ClassKey(NavigationActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      NavigationActivitySubcomponent.Builder builder);

  /**
   * Installing the Navigation module here is what confines its fragment binding to
   * NavigationActivity rather than the whole application.
   */
  @Subcomponent(
    modules = ActivityModule.Navigation.class
  )
  public interface NavigationActivitySubcomponent extends AndroidInjector<NavigationActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<NavigationActivity> {}
  }
}
