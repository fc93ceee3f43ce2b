/*
 * Binds CameraFragment's annotated view fields and click handlers to a laid-out view tree, and
 * clears the fields again. bind looks up each view by id in the source and casts it into the
 * target's field. For five buttons it also attaches a click listener that calls the matching
 * target method. unbind nulls all eight fields, so the fragment keeps no references to views after
 * release.
 */
package com.brararen.deeme.post.camera;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

@SuppressWarnings("unchecked")
public class CameraFragment$$ViewBinder<T extends CameraFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One reused local holds each looked-up view in turn before it is cast and, for buttons,
        // given a listener.
        View view;
        // Each lookup is required: a missing id fails binding with an error whose message carries
        // the quoted field description.
        view = finder.findRequiredView(source, R.id.button_take_picture, "field 'cameraButton'");
        target.cameraButton = finder.castView(view, R.id.button_take_picture, "field 'cameraButton'");
        view = finder.findRequiredView(source, R.id.camera_preview, "field 'cameraPreview'");
        target.cameraPreview = finder.castView(view, R.id.camera_preview, "field 'cameraPreview'");
        view = finder.findRequiredView(source, R.id.button_toggle_flash, "field 'toggleFlashButton' and method 'onToggleFlash'");
        target.toggleFlashButton = finder.castView(view, R.id.button_toggle_flash, "field 'toggleFlashButton'");
        // Debounced, so a second tap that arrives before the first has been processed is dropped
        // instead of calling the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onToggleFlash();
            }
        });
        // The preview, the camera button and this focus indicator get a field but no click
        // listener here; the fragment attaches the preview's touch listener and the button's
        // action listener itself.
        view = finder.findRequiredView(source, R.id.camera_focus_indicator, "field 'focusIndicator'");
        target.focusIndicator = finder.castView(view, R.id.camera_focus_indicator, "field 'focusIndicator'");
        view = finder.findRequiredView(source, R.id.button_choose_color, "field 'chooseColorButton' and method 'onChooseColor'");
        target.chooseColorButton = finder.castView(view, R.id.button_choose_color, "field 'chooseColorButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChooseColor();
            }
        });
        view = finder.findRequiredView(source, R.id.button_select_image, "field 'selectImageButton' and method 'onSelectImage'");
        target.selectImageButton = finder.castView(view, R.id.button_select_image, "field 'selectImageButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectImage();
            }
        });
        view = finder.findRequiredView(source, R.id.button_close, "field 'closeButton' and method 'onClose'");
        target.closeButton = finder.castView(view, R.id.button_close, "field 'closeButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
        view = finder.findRequiredView(source, R.id.button_change_camera, "field 'changeCameraButton' and method 'onChangeCamera'");
        target.changeCameraButton = finder.castView(view, R.id.button_change_camera, "field 'changeCameraButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeCamera();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.cameraButton = null;
        target.cameraPreview = null;
        target.toggleFlashButton = null;
        target.focusIndicator = null;
        target.chooseColorButton = null;
        target.selectImageButton = null;
        target.closeButton = null;
        target.changeCameraButton = null;
    }
}
