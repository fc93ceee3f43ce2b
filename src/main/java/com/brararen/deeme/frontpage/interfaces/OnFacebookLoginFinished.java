/*
 * Declares an empty interface; implementers take on no methods at all.
 */
package com.brararen.deeme.frontpage.interfaces;

public interface OnFacebookLoginFinished{
}
