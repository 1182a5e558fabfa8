/*
 * Base fragment that gets Dagger injection on attach, builds error handlers for Rx error
 * callbacks, and collects subscriptions so they are dropped when the view is destroyed.
 * defaultErrorHandler reports through a snackbar and toastErrorHandler through a toast; both exist
 * only after onAttach. Subclasses also get keyboard hiding, a TalkBack check and overridable
 * toolbar flags.
 */
package com.dalmeza.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.dalmeza.R;
import com.dalmeza.activities.BaseActivity;
import com.dalmeza.util.AccessibilityUtil;
import com.dalmeza.util.ErrorHandler;
import com.dalmeza.util.NetworkUtils;
import com.dalmeza.util.Validator;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class BaseFragment extends Fragment {
    /**
     * A single static instance is shared by every fragment.
     */
    protected static final Validator validator = new Validator();

    /**
     * defaultErrorHandler and toastErrorHandler stay null until onAttach; emptyErrorHandler is set
     * in the constructor.
     */
    protected Consumer<Throwable> toastErrorHandler, defaultErrorHandler, emptyErrorHandler;
    protected CompositeDisposable compositeDisposable;


    public BaseFragment() {
        this.compositeDisposable = new CompositeDisposable();
        this.emptyErrorHandler = ErrorHandler.EMPTY;
    }


    @Override
    public void onAttach(Context context) {
        // Injection runs first, before super.onAttach and before the handlers below are built.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // Built here and not in the constructor, because getString needs an attached context.
        defaultErrorHandler = ErrorHandler.builder()
                .defaultMessage(getString(R.string.default_error))
                .add(e -> {

                    // When offline, a short toast appears; the error message then goes to a
                    // snackbar either way.
                    if (getActivity() != null) {
                        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (e != null) {
                        showSnackbar(e.getMessage());
                    }
                })
                .build();


        toastErrorHandler = ErrorHandler.builder()
                .defaultMessage(getString(R.string.default_error))
                .add(e -> {
                    // Only one message shows here: the offline toast takes priority over the error
                    // message.
                    if (getActivity() != null && !NetworkUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    } else {
                        if (e != null) {
                            // The host activity, cast to BaseActivity, serves as the toast's
                            // context.
                            Toast.makeText(getBaseActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                })
                .build();
    }


    @Override
    public void onDestroyView() {
        // clear disposes the current subscriptions but keeps the container usable, so a recreated
        // view can add new ones.
        compositeDisposable.clear();
        super.onDestroyView();
    }


    protected BaseActivity getBaseActivity() {
        // Returns null when detached; a host that is not a BaseActivity throws ClassCastException.
        return (BaseActivity) getActivity();
    }

    public String getStableTag() {
        // The simple class name is the same for every instance of a subclass, so the tag
        // identifies the type, not the instance.
        return getClass().getSimpleName();
    }

    protected void hideKeyboard() {

        if (getActivity() == null) return;

        // Check if no view has focus:
        View currentFocusedView = getActivity().getCurrentFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token to hide against, so nothing happens.
        if (currentFocusedView != null && inputManager != null)
            inputManager.hideSoftInputFromWindow(
                    currentFocusedView.getWindowToken(), 0);
    }

    protected void showSnackbar(String message) {
        if (getView() != null && getActivity() != null) {
            // The snackbar anchors on a view in the activity layout chosen by
            // getSnackBarParentView; if that id is missing, nothing is shown.
            View rootView = getActivity().findViewById(getSnackBarParentView());
            if (rootView != null) {
                Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
            }
        }
    }

    public boolean talkBackOn() {
        // Returns false when the fragment is detached.
        return getActivity() != null && AccessibilityUtil.talkBackOn(getActivity());
    }

    /**
     * Should fragment draw behind the Toolbar?
     */
    public boolean drawsBehindActionBar() {
        return false;
    }

    /**
     * Should fragment hide the Toolbar?
     */
    public boolean shouldHideAppBar() {
        return false;
    }


    /**
     * Override to anchor snackbars on another view id in the host activity layout.
     */
    protected int getSnackBarParentView() {
        return R.id.fragment_container;
    }
}
