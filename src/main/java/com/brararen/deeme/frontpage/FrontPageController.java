package com.brararen.deeme.frontpage;

import com.brararen.deeme.frontpage.interfaces.FrontPageControllerInterface;
import com.brararen.deeme.frontpage.interfaces.OnFacebookLoginFinished;

/**
 * Controller being created in FrontPageView.
 * <p/>
 * It is responsible for handling user input and
 * updating the view(FrontPageView).
 *
 * @see FrontPageView
 */
public class FrontPageController implements
        FrontPageControllerInterface, OnFacebookLoginFinished {

    private FrontPageView frontPageView;

    /**
     * True while the sign-up panel is shown; goBack decides on it.
     */
    private boolean isShowingSignUpStep;

    /**
     * Instantiate the FrontPageController.
     *
     * @param frontPageView a FrontPageView for controller to use
     */
    public FrontPageController(FrontPageView frontPageView) {
        this.frontPageView = frontPageView;
        isShowingSignUpStep = true;
    }

    @Override
    public void showLoginView() {
        frontPageView.onShowLoginView();
        isShowingSignUpStep = false;
    }

    @Override
    public void facebookLogin() {
        frontPageView.onFacebookLogin();
    }

    @Override
    public void showEmailLogin() {
        frontPageView.onEmailLogin();
    }

    @Override
    public boolean goBack() {
        boolean result;
        if (isShowingSignUpStep) {
            result = true;
        } else {
            frontPageView.onShowSignUpView();
            result = false;
            isShowingSignUpStep = true;
        }
        return result;
    }
}
