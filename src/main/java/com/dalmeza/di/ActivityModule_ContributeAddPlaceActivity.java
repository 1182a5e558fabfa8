package com.dalmeza.di;

import android.app.Activity;

import com.dalmeza.activities.AddPlaceActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_ContributeAddPlaceActivity.AddPlaceActivitySubcomponent.class
)
public abstract class ActivityModule_ContributeAddPlaceActivity {
  private ActivityModule_ContributeAddPlaceActivity() {}

  /**
   * Adds this builder to the activity injector map under AddPlaceActivity. Its subcomponent
   * installs ActivityModule.AddPlace, which limits that fragment binding to this activity.
   */
  @Binds
  @IntoMap
  @ClassKey(AddPlaceActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      AddPlaceActivitySubcomponent.Builder builder);

  @Subcomponent(
    modules = ActivityModule.AddPlace.class
  )
  public interface AddPlaceActivitySubcomponent extends AndroidInjector<AddPlaceActivity> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<AddPlaceActivity> {}
  }
}
