/*
 * Tab view with an icon and a numeric badge. Its fields are bound from inflated children in
 * onFinishInflate, so setBadge and setIcon work only after it is inflated from a layout that has
 * those ids. addToTabLayout installs it as a tab's custom view.
 */
package com.brararen.deeme.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class TabWithBadge extends FrameLayout {
    @Bind(R.id.tab_icon) protected ImageView icon;
    @Bind(R.id.text_badge) protected TextView badgeText;

    public TabWithBadge(Context context) {
        super(context);
    }

    public TabWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabWithBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public TabWithBadge(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound after super so that the inflated children exist.
        ButterKnife.bind(this);
    }

    public void setBadge(int count) {
        // Zero hides the badge; any other count, negative ones included, is shown as its digits.
        if (count == 0) {
            badgeText.setVisibility(View.GONE);
        } else {
            badgeText.setText(String.valueOf(count));
            badgeText.setVisibility(View.VISIBLE);
        }
    }

    public void addToTabLayout(TabLayout tabLayout, int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        // A position out of range gives a null tab and nothing happens.
        if (tab != null) {
            tab.setCustomView(this);
            // After setCustomView the view has a parent inside the tab. Turning off clipping there
            // lets the badge draw outside the tab's bounds. The parent must be a ViewGroup.
            ViewGroup parent = (ViewGroup) getParent();
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon.setImageResource(icon);
    }
}
