/*
 * Contract the camera presenter uses to reach its screen: navigation, the preview, resources and
 * context, plus setters for control visibility, focus feedback and flash state.
 */
package com.brararen.deeme.post.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import com.brararen.deeme.post.PostCreateNavigation;
import com.brararen.deeme.post.camera.view.CameraPreview;

public interface CameraView {

    /**
     * Request code for the gallery image pick.
     */
    int ACTION_SELECT_PHOTO = 100;

    PostCreateNavigation getNavigation();

    View getView();

    Resources getResources();

    Context getContext();

    CameraPreview getCameraPreview();

    void setUIVisibility(boolean isVisible);

    void setFocusResult(boolean success);

    void setFocusArea(Rect focusArea);

    void setFlashVisibility(boolean isVisible);

    void setFlashChecked(boolean isChecked);
}
