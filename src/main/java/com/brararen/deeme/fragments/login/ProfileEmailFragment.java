package com.brararen.deeme.fragments.login;

import com.brararen.deeme.fragments.BaseFragment;

/**
 * E-mail step of the sign-up. ProfilePhoneFragment collects the e-mail and password, so only the
 * listener that SignUpActivity implements is used.
 */
public class ProfileEmailFragment extends BaseFragment {

    public interface ProfileEmailListener {
        void onShowProfilePhone();
    }
}
