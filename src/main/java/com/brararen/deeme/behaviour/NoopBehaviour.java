/*
 * A CoordinatorLayout behaviour for FloatingActionButton that overrides no callbacks, so every
 * base Behavior default applies.
 */
package com.brararen.deeme.behaviour;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class NoopBehaviour extends CoordinatorLayout.Behavior<FloatingActionButton> {

    /**
     * This constructor form is needed for XML inflation.
     */
    public NoopBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
