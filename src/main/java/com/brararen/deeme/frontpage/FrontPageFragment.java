package com.brararen.deeme.frontpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.tools.PreferenceUtils;

/**
 *
 * The FrontPageFragment is hosted by FrontPageActivity
 * and it shows the FrontPageView
 *
 * @see FrontPageActivity
 * @see FrontPageView
 */
public class FrontPageFragment extends BaseFragment {

    /**
     * @see BaseFragment#screenName
     */
    public static final String SCREEN_NAME = "Get Started View";

    private FrontPageView frontPageView;


    /**
     * Inflates the front page layout.
     *
     * @return view value of fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_front_page, container, false);
        frontPageView = (FrontPageView) parent.findViewById(R.id.front_page_view);
        return parent;
    }
    /** Skips to the splash screen when already logged in, otherwise registers the Facebook callback. */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenName = SCREEN_NAME;
        // A stored account id counts as logged in: the splash opens and the Facebook callback is
        // not registered.
        if (isLoggedIn()) {
            ((FrontPageActivity) getActivity()).launchSplashActivity();
        } else {
            ((FrontPageActivity) getActivity()).registerFacebookCallback();
        }
    }

    private boolean isLoggedIn() {
        return (PreferenceUtils.getAccountId(getActivity()) != null);
    }

    @Override
    public boolean onBackPressed() {
        // frontPageView returns false after switching from login to sign-up, making this true
        // (consumed). On the sign-up panel it falls through to the base behaviour.
        return !frontPageView.onBackPressed() || super.onBackPressed();
    }
}
