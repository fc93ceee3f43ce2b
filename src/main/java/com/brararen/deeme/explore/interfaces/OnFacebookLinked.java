/*
 * Callback pair reporting either a Facebook login result or a failure to link.
 */
package com.brararen.deeme.explore.interfaces;

import com.facebook.login.LoginResult;

public interface OnFacebookLinked {
    void onConnected(LoginResult loginResult);
    void onFacebookError();
}
