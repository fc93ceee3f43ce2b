package com.brararen.deeme.frontpage;

import com.brararen.deeme.frontpage.interfaces.FrontPageModelInterface;

/**
 * Model class of the front page; it holds no state.
 *
 * @see FrontPageView
 * @see FrontPageController
 */
public class FrontPageModel implements FrontPageModelInterface {
}
