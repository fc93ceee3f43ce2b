/*
 * A FrameLayout that holds two stacked panels, sign-up and login, over two images, and animates
 * between them. The constructors inflate the layout into this view. onFinishInflate binds the
 * views, loads the images and creates a FrontPageController. Button clicks go to the controller,
 * which calls back into onShowLoginView, onShowSignUpView, onFacebookLogin or onEmailLogin. While
 * isAnimating is set, a new panel switch is ignored. Each switch tells FrontPageActivity which
 * panel is showing, so the view's context must be that activity.
 */
package com.brararen.deeme.frontpage;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.frontpage.interfaces.FrontPageViewInterface;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.Config;
import com.brararen.deeme.tools.SimpleAnimatorListener;
import com.brararen.deeme.users.activities.LoginActivity;

/**
 * set up front page view and animations i.e loading images
 * @see FrontPageController
 * @see FrontPageModel
 */
public class FrontPageView extends FrameLayout implements FrontPageViewInterface {

    @Bind(R.id.layout_login)
    ViewGroup loginLayout;

    @Bind(R.id.layout_sign_up)
    ViewGroup signUpLayout;

    @Bind(R.id.image_splash)
    ImageView image;

    @Bind(R.id.image_login)
    ImageView imageLogin;

    private FrontPageController controller;

    /**
     * Used to start activities and cast to FrontPageActivity for the Facebook login, so this view
     * works only inside that activity.
     */
    private Context context;

    /**
     * Set at the end of each switch method and cleared by the incoming panel's animation end
     * listener; a switch asked for while it is true is dropped.
     */
    private boolean isAnimating;

    public FrontPageView(Context context) {
        super(context);
        init(context);
    }

    public FrontPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrontPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with this as root attaches the layout's children to this view, and the ids
        // bound in onFinishInflate must be among them.
        inflate(context, R.layout.layout_front_page, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding runs after inflation, so the children exist. The controller is created in
        // loadImages, so clicks and onBackPressed depend on this having run.
        ButterKnife.bind(this, this);
        loadImages();
    }

    private void loadImages() {
        String splashImage = "drawable://2130837769";
        String loginImage = "drawable://2130837736";
        // ImageLoader.getInstance must already be initialised when this view inflates; the strings
        // are drawable URIs that the loader resolves.
        ImageLoader.getInstance().displayImage(splashImage, image);
        ImageLoader.getInstance().displayImage(loginImage, imageLogin);
        controller = new FrontPageController(this);
    }
      /**
       * unbinding all views
       */

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }
      /**
       * set up animation on when the login view appears
       */

    @Override
    public void onShowLoginView() {
        if (!isAnimating) {
            ((FrontPageActivity) getContext()).setSignUpView(false);
            signUpLayout.setAlpha(1.0f);
            // ViewPropertyAnimator starts by itself on the next frame, so this fade of imageLogin
            // needs no start call.
            imageLogin.animate().alpha(1.0f).setStartDelay(200L)
                    .setDuration(400L);
            signUpLayout.setTranslationY(0f);
            // The sign-up panel slides up by its own height while fading out over 400 ms, and it
            // is made invisible when the animation ends.
            signUpLayout.animate()
                    .setDuration(400L).alpha(0f)
                    .translationY(-signUpLayout.getHeight())
                    .setListener(
                            new SimpleAnimatorListener() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (signUpLayout != null) {
                                        signUpLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }).start();
            signUpLayout.setVisibility(View.VISIBLE);
            // Each child i moves down by its own height times i as the panel leaves; for example,
            // rows 48 px tall end at 0, 48 and 96 px.
            for (int i = 0; i < signUpLayout.getChildCount(); i++) {
                View view = signUpLayout.getChildAt(i);
                view.setTranslationY(0);
                view.animate().setDuration(400L)
                        .translationY((float) view.getHeight() * i).start();
            }

            loginLayout.setAlpha(0.0f);
            // The login panel starts one panel height below its place and rises into view after a
            // 200 ms delay.
            loginLayout.setTranslationY(loginLayout.getHeight());
            loginLayout.animate().setStartDelay(200L)
                    .setDuration(400L).alpha(1.0f)
                    .translationY(0)
                    .setListener(new SimpleAnimatorListener() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isAnimating = false;
                        }
                    }).start();
            loginLayout.setVisibility(View.VISIBLE);
            // The login children start spread out the same way and close back to 0 after the same
            // 200 ms delay.
            for (int i = 0; i < loginLayout.getChildCount(); i++) {
                View view = loginLayout.getChildAt(i);
                view.setTranslationY((float) view.getHeight() * i);
                view.animate().setStartDelay(200L)
                        .setDuration(400L).translationY(0)
                        .start();
            }
            // Set after the animations are queued. The login panel's end listener clears it after
            // about 600 ms (200 delay plus 400 duration).
            isAnimating = true;
        }
    }
   /** set up animation on when the sign up view appears*/

    @Override
    public void onShowSignUpView() {
        if (!isAnimating) {
            ((FrontPageActivity) getContext()).setSignUpView(true);
            // The reverse of onShowLoginView, except that it also resets the splash image to
            // R.drawable.sanfran.
            image.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sanfran));
            signUpLayout.setAlpha(0.0f);
            imageLogin.animate().alpha(0.0f).setStartDelay(200L)
                    .setDuration(400L);
            // The sign-up panel starts one panel height above and drops into place after 200 ms,
            // and its end listener clears isAnimating.
            signUpLayout.setTranslationY(-signUpLayout.getHeight());
            signUpLayout.animate().setStartDelay(200L)
                    .setDuration(400L).alpha(1.0f)
                    .translationY(0)
                    .setListener(
                            new SimpleAnimatorListener() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    isAnimating = false;
                                }
                            }).start();
            signUpLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < signUpLayout.getChildCount(); i++) {
                View view = signUpLayout.getChildAt(i);
                view.setTranslationY((float) view.getHeight() * i);
                view.animate().setStartDelay(200L)
                        .setDuration(400L).translationY(0)
                        .start();
            }

            loginLayout.setAlpha(1.0f);
            loginLayout.setTranslationY(0);
            // The login panel slides down by its height while fading out, and it is made invisible
            // when the animation ends.
            loginLayout.animate().setDuration(400L)
                    .alpha(0.0f)
                    .translationY(loginLayout.getHeight())
                    .setListener(
                            new SimpleAnimatorListener() {

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (loginLayout != null) {
                                        loginLayout.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }).start();
            loginLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < loginLayout.getChildCount(); i++) {
                View view = loginLayout.getChildAt(i);
                view.setTranslationY(0);
                view.animate().setDuration(400L)
                        .translationY((float) view.getHeight() * i).start();
            }

            isAnimating = true;
        }
    }

    @Override
    public void onFacebookLogin() {
        facebookLogin();
    }

    @Override
    public void onEmailLogin() {
        // Email login opens LoginActivity directly, while email sign-up uses an intent from
        // ActivityLaunchUtils.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public boolean onBackPressed() {
        // True when the sign-up panel is already showing; false after switching back from login.
        // FrontPageFragment negates this to decide whether Back was consumed.
        return controller.goBack();
    }

    @OnClick(R.id.button_sign_up_facebook)
    public void onClickSignUpFacebook() {
        // Both Facebook buttons take the same route, so sign-up and login start the same Facebook
        // login.
        controller.facebookLogin();
    }

    @OnClick(R.id.button_sign_up_email)
    public void onClickSignUpEmail() {
        Intent intent = ActivityLaunchUtils.getEmailSignUpActivityIntent(context);
        context.startActivity(intent);
    }

    @OnClick(R.id.button_login)
    public void onClickLogin() {
        controller.showLoginView();
    }

    @OnClick(R.id.button_login_facebook)
    public void onClickFacebookLogin() {
        controller.facebookLogin();
    }

    @OnClick(R.id.button_login_email)
    public void onClickEmailLogin() {
        controller.showEmailLogin();
    }
  /** logs out and starts a Facebook login with the read permissions from Config*/

    private void facebookLogin() {

        // Nothing happens if the SDK is not initialised. Otherwise logOut clears any current
        // Facebook session, so each press starts a new login. The result comes back through
        // FrontPageActivity.onActivityResult.
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions((FrontPageActivity) context, Config.permissions);
        }

    }

}
