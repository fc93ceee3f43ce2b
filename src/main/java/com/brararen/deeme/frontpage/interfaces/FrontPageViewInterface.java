package com.brararen.deeme.frontpage.interfaces;

public interface FrontPageViewInterface {
    /**
     * Показать экран для ввода логина и пароля
     */
    void onShowLoginView();

    /**
     * Показать экран для регистрации
     */
    void onShowSignUpView();

    /**
     * При логине через FB
     */
    void onFacebookLogin();

    /**
     * Show the screen for signing in with email.
     */
    void onEmailLogin();

    /**
     * @return true если действие обработано. Возврат значения "false" приведет к переходу на предыдущее действие.
     */
    boolean onBackPressed();
}
