/*
 * Lifts the attached view above a Snackbar in a CoordinatorLayout. The two overrides the layout
 * calls hand off to the public helpers, which pick Snackbar siblings and set the child's vertical
 * translation from the Snackbar's offset.
 */
package com.selrirex.allconnect.android.view.utils;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MiniplayerBehaviour extends CoordinatorLayout.Behavior {

    public MiniplayerBehaviour(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // The cast means the child must be a ViewGroup.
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
        // Example: a 120 px Snackbar at translation 40 gives -80, so the child rises 80 px. Once
        // the translation reaches 120 or more, the result is 0 and the child sits at rest.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        // A true result makes CoordinatorLayout treat the child as moved.
        return true;
    }
}
