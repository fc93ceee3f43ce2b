/*
 * Callbacks the creation screens use to move between steps, implemented by the hosting activity.
 */
package com.brararen.deeme.post;

import android.net.Uri;

public interface PostCreateNavigation {
    void onShowPostCreate(boolean addToBackStack);

    void onImageSelected(Uri uri);

    void onBackPressed();

    void onShowRecipients();
}
