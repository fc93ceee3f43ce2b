/*
 * Hosts the camera screen and passes every user action to a CameraPresenter, which alone drives
 * the camera. onCreate takes the CameraManager from the application and builds the presenter.
 * onViewCreated connects the preview's touch input, the camera manager and the shutter button's
 * callbacks to this fragment. The presenter holds this fragment as its CameraView only between
 * onResume and onPause, and the hosting activity serves as the navigation target from attach to
 * detach. Picking a gallery image bypasses the presenter and hands the resulting Uri straight to
 * navigation.
 */
package com.brararen.deeme.post.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.post.PostCreateNavigation;
import com.brararen.deeme.post.camera.view.CameraButton;
import com.brararen.deeme.post.camera.view.CameraFocusIndicator;
import com.brararen.deeme.post.camera.view.CameraPreview;
import com.brararen.deeme.tools.CameraManager;

/**
 * Shows camera preview and controls to make photo, film video etc.
 */
public class CameraFragment extends BaseFragment
        implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, CameraButton.CameraActionListener, CameraView {

    public static final String SCREEN_NAME = "Camera";

    @Bind(R.id.camera_preview)
    protected CameraPreview cameraPreview;
    @Bind(R.id.button_take_picture)
    protected CameraButton cameraButton;
    @Bind(R.id.button_toggle_flash)
    protected ToggleButton toggleFlashButton;
    @Bind(R.id.camera_focus_indicator)
    protected CameraFocusIndicator focusIndicator;
    @Bind(R.id.button_choose_color)
    protected ImageButton chooseColorButton;
    @Bind(R.id.button_select_image)
    protected ImageButton selectImageButton;
    @Bind(R.id.button_close)
    protected ImageButton closeButton;
    @Bind(R.id.button_change_camera)
    protected ImageButton changeCameraButton;

    /**
     * Obtained from the application in onCreate and shared with both the presenter and the
     * preview.
     */
    private CameraManager cameraManager;
    private CameraPresenter presenter;

    /**
     * Set in onAttach and cleared in onDetach; it is null outside that window.
     */
    private PostCreateNavigation navigation;

    /**
     * Built in onViewCreated with this fragment as its listener; the presenter feeds it every
     * touch on the preview.
     */
    private ScaleGestureDetector scaleGestureDetector;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cameraManager = getBaseApplication().getCameraManager();
        presenter = new CameraPresenter(cameraManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        screenName = SCREEN_NAME;

        scaleGestureDetector = new ScaleGestureDetector(getContext(), this);

        cameraPreview.setOnTouchListener(this);
        // The preview receives the same CameraManager that the presenter uses, so both act on one
        // camera.
        cameraPreview.setCameraManager(cameraManager);
        // The shutter button reports onTakePicture, onStartRecording and onStopRecording back to
        // this fragment.
        cameraButton.setCameraActionListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement PostCreateNavigation.
        navigation = (PostCreateNavigation) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigation = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching the view also refreshes the flash toggle's checked state and visibility from
        // the camera manager.
        presenter.setView(this);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so presenter callbacks that arrive later, such as a
        // finished picture, see a null view.
        presenter.clearView();
        super.onPause();
    }

    @OnClick(R.id.button_close)
    public void onClose() {
        // Closing is routed through the activity's back handling.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.button_toggle_flash)
    public void onToggleFlash() {
        // Each action logs an analytics event before the presenter acts on it.
        FlurryAgent.logEvent("flash_toggle");
        presenter.onToggleFlash();
    }

    @OnClick(R.id.button_change_camera)
    public void onChangeCamera() {
        FlurryAgent.logEvent("camera_toggle");
        presenter.onChangeCamera();
    }

    @Override
    public void onTakePicture() {
        FlurryAgent.logEvent("photo_taken");
        presenter.onTakePicture();
    }

    @Override
    public void onStartRecording() {
        // Starting a recording logs nothing; the video event is logged only when recording stops.
        presenter.onStartRecording();
    }

    @Override
    public void onStopRecording() {
        FlurryAgent.logEvent("video_taken");
        presenter.onStopRecording();
    }

    @OnClick(R.id.button_select_image)
    public void onSelectImage() {
        FlurryAgent.logEvent("pick_from_gallery");

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The request code comes from CameraView, so onActivityResult can recognise the reply.
        startActivityForResult(photoPickerIntent, ACTION_SELECT_PHOTO);
    }

    @OnClick(R.id.button_choose_color)
    public void onChooseColor() {
        FlurryAgent.logEvent("background_color");

        presenter.onChooseColor();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored; only RESULT_OK with code 100
        // forwards the picked Uri.
        if (isImageSelected(requestCode, resultCode)) {
            navigation.onImageSelected(data.getData());
        }
    }

    private boolean isImageSelected(int requestCode, int resultCode) {
        return requestCode == ACTION_SELECT_PHOTO && resultCode == Activity.RESULT_OK;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return presenter.onScale(detector);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return presenter.onScaleBegin();
    }

    /**
     * Left empty because the presenter clears its scaling flag on the next ACTION_UP instead.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch on the preview goes to the presenter, which feeds the scale detector,
        // handles tap-to-focus and always returns true.
        return presenter.onTouch(scaleGestureDetector, event);
    }

    /**
     * getView, getResources and getContext required by CameraView are supplied by the Fragment
     * methods of the same names.
     */
    @Override
    public PostCreateNavigation getNavigation() {
        return navigation;
    }

    @Override
    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    @Override
    public void setUIVisibility(boolean isVisible) {
        // Only the five side controls are toggled, and the shutter button and preview are left as
        // they are; GONE also removes the controls from layout.
        if (isVisible) {
            toggleFlashButton.setVisibility(View.VISIBLE);
            chooseColorButton.setVisibility(View.VISIBLE);
            selectImageButton.setVisibility(View.VISIBLE);
            changeCameraButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            toggleFlashButton.setVisibility(View.GONE);
            chooseColorButton.setVisibility(View.GONE);
            selectImageButton.setVisibility(View.GONE);
            changeCameraButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFocusResult(boolean success) {
        focusIndicator.setResult(success);
    }

    @Override
    public void setFocusArea(Rect focusArea) {
        focusIndicator.setFocusArea(focusArea);
    }

    @Override
    public void setFlashVisibility(boolean isVisible) {
        // The presenter calls this to hide the flash toggle while the front camera is active.
        if (isVisible) {
            toggleFlashButton.setVisibility(View.VISIBLE);
        } else {
            toggleFlashButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFlashChecked(boolean isChecked) {
        toggleFlashButton.setChecked(isChecked);
    }
}
