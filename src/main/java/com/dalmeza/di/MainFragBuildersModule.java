/*
 * Dagger module with no state, made of nine abstract no-argument methods. Each method names one
 * fragment type, and each type has a matching MainFragBuildersModule_Contribute module in this
 * package. That module adds the fragment's injector factory to the map used for Fragment
 * injection.
 */
package com.dalmeza.di;

import com.dalmeza.SettingsFragment;
import com.dalmeza.fragments.main.AccountFragment;
import com.dalmeza.fragments.main.FeedBackFragment;
import com.dalmeza.fragments.main.MainMapFragment;
import com.dalmeza.fragments.main.MainTextFragment;
import com.dalmeza.fragments.main.PlacesFragment;
import com.dalmeza.fragments.main.ReservationsFragment;
import com.dalmeza.fragments.main.SearchFragment;
import com.dalmeza.fragments.main.TransitDetailFragment;

@dagger.Module
public abstract class MainFragBuildersModule {

    abstract MainMapFragment contributeMainMapFragment();

    abstract TransitDetailFragment contributeTransitDetailFragment();

    abstract MainTextFragment contributeMainTextFragment();

    /**
     * SettingsFragment is imported from com.dalmeza, not from fragments.main like the other eight
     * types.
     */
    abstract SettingsFragment contributeSettingsFragment();

    abstract SearchFragment contributeSearchFragment();

    abstract AccountFragment contributeAccountFragment();

    abstract ReservationsFragment contributeReservationsFragment();

    abstract FeedBackFragment contributeFeedBackFragment();

    abstract PlacesFragment contributePlacesFragment();

}
