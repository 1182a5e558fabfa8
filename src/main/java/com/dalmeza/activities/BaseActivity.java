/*
 * Base for activities that receive Dagger injection, hold RxJava subscriptions and swap fragments
 * in one container. onCreate injects first, then builds a silent error consumer and a
 * toast-showing one for subclasses to pass to subscriptions, and onDestroy clears the shared
 * subscription bag. Fragments replace the container's content, tagged by their class name, with or
 * without a back-stack entry.
 */
package com.dalmeza.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.dalmeza.R;
import com.dalmeza.util.ErrorHandler;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

public abstract class BaseActivity extends AppCompatActivity implements HasSupportFragmentInjector
{
    /**
     * Set during AndroidInjection.inject and returned to fragments by supportFragmentInjector.
     */
    @Inject
    DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected Consumer<Throwable> defaultErrorHandler;
    protected Consumer<Throwable> toastErrorHandler;

    protected int getSnackBarParentView()
    {
        return R.id.content_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before super.onCreate, because fragments restored there ask
        // supportFragmentInjector for an injector and need this field already set.
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);

        // The added consumer ignores the error, so any visible effect comes from the ErrorHandler
        // alone.
        defaultErrorHandler = ErrorHandler.builder()
                .defaultMessage(getString(R.string.default_error))
                .add(error -> {})
                .build();

        toastErrorHandler = ErrorHandler.builder()
                .defaultMessage(getString(R.string.default_error))
                .add(error -> {
                    if (error != null) {
                        Toast.makeText(BaseActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .build();
    }

    @Override
    protected void onDestroy()
    {
        // Disposes the subscriptions that subclasses added, so none of them calls back into a
        // destroyed activity; clear leaves the bag usable.
        compositeDisposable.clear();

        super.onDestroy();
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector()
    {
        return dispatchingAndroidInjector;
    }

    protected void showSnackbar(String errorMessage)
    {
        View parentLayout = findViewById(getSnackBarParentView());
        if(parentLayout != null)
            Snackbar.make(parentLayout, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    public void showFragment(Fragment fragment)
    {
        String tag = fragment.getClass().getSimpleName();

        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentCount = fragmentManager.getBackStackEntryCount();

        // Skips a repeat of the top back-stack entry: with [A, B], showing B does nothing and
        // showing A gives [A, B, A]. With only one entry no check is made, so [B] plus B gives [B,
        // B].
        if(fragmentCount > 1)
            if(fragmentManager.getBackStackEntryAt(fragmentCount - 1).getName().equals(tag))
                return;

        fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
    /**
     * Does the same replace without adding a back-stack entry, so Back does not return to the
     * replaced fragment; the guard still reads the top back-stack entry.
     */
    public void showFastFragment(Fragment fragment)
    {
        String tag = fragment.getClass().getSimpleName();

        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentCount = fragmentManager.getBackStackEntryCount();

        if(fragmentCount > 1)
            if(fragmentManager.getBackStackEntryAt(fragmentCount - 1).getName().equals(tag))
                return;

        fragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .commit();
    }
}
