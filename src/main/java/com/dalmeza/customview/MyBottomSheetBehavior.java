package com.dalmeza.customview;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet with an anchor state. States keep material's numbering (1 dragging, 2 settling,
 * 3 expanded, 4 collapsed, 5 hidden) and 6 is the anchor, halfway up the parent by default
 * (app:behavior_halfExpandedRatio). Attach it with app:layout_behavior; hiding needs
 * app:behavior_hideable="true".
 */
public class MyBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    private int parentHeight;

    public MyBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> MyBottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof MyBottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with MyBottomSheetBehavior");
        }
        return (MyBottomSheetBehavior<V>) behavior;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parentHeight = parent.getHeight();
        return super.onLayoutChild(parent, child, layoutDirection);
    }

    /**
     * The sheet's top, in the parent's coordinates, when it rests at the anchor.
     */
    public int getAnchorOffset() {
        return Math.max((int) (parentHeight * (1 - getHalfExpandedRatio())), getExpandedOffset());
    }

    /**
     * Accepts a state this behaviour did not save (e.g. View.BaseSavedState.EMPTY_STATE) and then
     * keeps the current state.
     */
    @Override
    public void onRestoreInstanceState(CoordinatorLayout parent, V child, Parcelable state) {
        if (state instanceof SavedState) {
            super.onRestoreInstanceState(parent, child, state);
        }
    }
}
