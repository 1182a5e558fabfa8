/*
 * Registers, inside NavigationActivity's graph, an injector for instances keyed by the base
 * Fragment class. The bound builder creates a fresh subcomponent for each fragment injected.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@Module(
  subcomponents = ActivityModule_Navigation_ContributeFragment.FragmentSubcomponent.class
)
public abstract class ActivityModule_Navigation_ContributeFragment {
  private ActivityModule_Navigation_ContributeFragment() {}

  @Binds
  @IntoMap
  @ClassKey(Fragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      FragmentSubcomponent.Builder builder);

  /**
   * Has no modules, so only bindings from the activity and application graphs above it are
   * visible.
   */
  @Subcomponent
  public interface FragmentSubcomponent extends AndroidInjector<Fragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<Fragment> {}
  }
}
