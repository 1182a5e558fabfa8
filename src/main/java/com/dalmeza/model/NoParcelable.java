package com.dalmeza.model;

import android.os.Parcel;

/**
 * Base of the list rows built from a step (Transit.MiddleItem, Transit.DestinationInfo,
 * Walking.MiddleItemWalk). They only carry polyColor for the binders and are never parcelled.
 */
public abstract class NoParcelable extends Step {

    public NoParcelable() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
