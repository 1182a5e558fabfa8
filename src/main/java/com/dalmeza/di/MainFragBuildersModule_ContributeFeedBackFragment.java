/*
 * Registers the injector for FeedBackFragment. FeedBackFragmentSubcomponent is declared as this
 * module's subcomponent, and bindAndroidInjectorFactory adds its Builder to the multibound map of
 * injector factories keyed for Fragment subclasses.
 */
package com.dalmeza.di;

import androidx.fragment.app.Fragment;

import com.dalmeza.fragments.main.FeedBackFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = MainFragBuildersModule_ContributeFeedBackFragment.FeedBackFragmentSubcomponent.class)
public abstract class MainFragBuildersModule_ContributeFeedBackFragment {
  /**
   * The private constructor blocks instantiation; Dagger reads the abstract declarations without
   * an instance.
   */
  private MainFragBuildersModule_ContributeFeedBackFragment() {}

  @Binds
  @IntoMap
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      FeedBackFragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface FeedBackFragmentSubcomponent extends AndroidInjector<FeedBackFragment> {
    abstract class Builder extends AndroidInjector.Builder<FeedBackFragment> {}
  }
}
