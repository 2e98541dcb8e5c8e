/*
 * Keeps the attached view clear of a Snackbar inside a CoordinatorLayout. The layout asks
 * layoutDependsOn which siblings to track, then calls onDependentViewChanged each time a tracked
 * Snackbar moves. That call lifts the child by the part of the Snackbar that is currently visible.
 */
package com.selrirex.allconnect.android.view.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BatterySaveModeBehaviour extends CoordinatorLayout.Behavior {

    /**
     * CoordinatorLayout uses this two-argument constructor when the behaviour is named in a layout
     * attribute; both arguments are ignored.
     */
    public BatterySaveModeBehaviour(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The child is cast to ViewGroup, so this behaviour can only be attached to ViewGroup
        // children.
        return isSnackbarDependency(parent, (ViewGroup) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return shiftAboveSnackbar(parent, (ViewGroup) child, dependency);
    }

    public boolean isSnackbarDependency(CoordinatorLayout parent, ViewGroup child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    public boolean shiftAboveSnackbar(CoordinatorLayout parent, ViewGroup child, View dependency) {
        // Example: a 144 px Snackbar at translation 0 gives -144. Halfway in, at 72, it gives -72.
        // At 200 it gives 56, which min clamps to 0.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
