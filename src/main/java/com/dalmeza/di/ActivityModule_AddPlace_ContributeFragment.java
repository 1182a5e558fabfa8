/*
 * Registers a fragment injector inside AddPlaceActivity's graph: the map entry keyed by
 * Fragment.class yields this builder, whose subcomponent injects the fragment's members.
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
  subcomponents = ActivityModule_AddPlace_ContributeFragment.FragmentSubcomponent.class
)
public abstract class ActivityModule_AddPlace_ContributeFragment {
  private ActivityModule_AddPlace_ContributeFragment() {}

  @Binds
  @IntoMap
  @ClassKey(Fragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      FragmentSubcomponent.Builder builder);

  /**
   * Lists no modules of its own, so the fragment sees only bindings inherited from the enclosing
   * activity and application graphs.
   */
  @Subcomponent
  public interface FragmentSubcomponent extends AndroidInjector<Fragment> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<Fragment> {}
  }
}
