package com.dalmeza.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Holds a value (usually a view or the map) that belongs to a fragment's view. The value is
 * dropped once the owner's view is destroyed, so the fragment does not keep a dead view alive.
 */
public class AutoClearedValue<T> {

    private T value;

    public AutoClearedValue(Fragment owner, T value) {
        // Without a FragmentManager the owner has no view, so there is nothing to hold.
        final FragmentManager fragmentManager = owner.getFragmentManager();
        if (fragmentManager == null) return;
        this.value = value;
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                if (f == owner) {
                    AutoClearedValue.this.value = null;
                    fragmentManager.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
    }

    public T get() {
        return value;
    }

    public boolean isNotNull() {
        return value != null;
    }
}
