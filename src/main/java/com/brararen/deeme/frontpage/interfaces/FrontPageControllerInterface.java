package com.brararen.deeme.frontpage.interfaces;

/**
 * Actions for the front page. For goBack, false means the back press was not handled and the
 * previous action follows.
 */
public interface FrontPageControllerInterface {
    void showLoginView();

    /**
     * @return true если действие обработано. Возврат значения "false " приведет к переходу на предыдущее действие.
     */
    boolean goBack();

    void facebookLogin();

    void showEmailLogin();
}
