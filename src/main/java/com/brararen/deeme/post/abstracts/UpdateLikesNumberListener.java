/*
 * Callback that receives a new likes count as a long.
 */
package com.brararen.deeme.post.abstracts;

public interface UpdateLikesNumberListener {

    void onUpdateLikesNumber(long likesNumber);
}
