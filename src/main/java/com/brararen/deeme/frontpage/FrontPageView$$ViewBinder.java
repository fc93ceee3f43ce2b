/*
 * Wires FrontPageView's layout to its fields and click handlers. bind looks up each view by id in
 * source. It casts the two panels and two images into the target's package-visible fields. It
 * attaches debounced click listeners to five buttons, each calling the matching method of the
 * target. unbind nulls the four fields but leaves the listeners on the views.
 */
package com.brararen.deeme.frontpage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class FrontPageView$$ViewBinder<T extends FrontPageView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing, and castView
    // checks the type, so every id here must exist in layout_front_page with a matching view type.
    view = finder.findRequiredView(source, R.id.layout_login, "field 'loginLayout'");
    target.loginLayout = (ViewGroup) finder.castView(view, R.id.layout_login, "field 'loginLayout'");
    view = finder.findRequiredView(source, R.id.layout_sign_up, "field 'signUpLayout'");
    target.signUpLayout = (ViewGroup) finder.castView(view, R.id.layout_sign_up, "field 'signUpLayout'");
    view = finder.findRequiredView(source, R.id.image_splash, "field 'image'");
    target.image = (ImageView) finder.castView(view, R.id.image_splash, "field 'image'");
    view = finder.findRequiredView(source, R.id.image_login, "field 'imageLogin'");
    target.imageLogin = (ImageView) finder.castView(view, R.id.image_login, "field 'imageLogin'");
    view = finder.findRequiredView(source, R.id.button_sign_up_facebook, "method 'onClickSignUpFacebook'");
    // DebouncingOnClickListener ignores a click that arrives before the previous click has been
    // released, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickSignUpFacebook();
      }
    });
    view = finder.findRequiredView(source, R.id.button_sign_up_email, "method 'onClickSignUpEmail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickSignUpEmail();
      }
    });
    // This button only switches panels, through controller.showLoginView.
    view = finder.findRequiredView(source, R.id.button_login, "method 'onClickLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.button_login_facebook, "method 'onClickFacebookLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickFacebookLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.button_login_email, "method 'onClickEmailLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onClickEmailLogin();
      }
    });
  }

  /**
   * Only the fields are cleared. FrontPageView's animation end listeners null-check signUpLayout
   * and loginLayout because they can be cleared here while an animation is still running.
   */
  @Override public void unbind(T target) {
    target.loginLayout = null;
    target.signUpLayout = null;
    target.image = null;
    target.imageLogin = null;
  }
}
