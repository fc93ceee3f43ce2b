/*
 * Uses ButterKnife to connect TutorialActivity's pager field to the R.id.pager view after the base
 * activity's bindings, and clears it again on unbind.
 */
package com.brararen.deeme.tutorial;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity$$ViewBinder;

public class TutorialActivity$$ViewBinder<T extends TutorialActivity> extends BaseActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // A required lookup, so binding throws if the activity's layout has no R.id.pager.
        view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    }

    @Override public void unbind(T target) {
        // Base fields are cleared first, then the pager, so no view reference stays behind.
        super.unbind(target);

        target.pager = null;
    }
}
