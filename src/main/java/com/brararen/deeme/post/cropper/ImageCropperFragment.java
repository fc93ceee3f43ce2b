/*
 * A screen that shows one image, given as a URI argument, in a cropper canvas and acts as the view
 * for ImageCropperController. The controller is built once in onCreate. In onResume the fragment
 * takes the host activity as its navigation and attaches itself, and in onPause it clears both.
 * Button handlers and controller callbacks therefore only reach a live view and navigation while
 * the fragment is resumed. Once the image arrives, the cropper controls appear and the progress
 * bar is hidden.
 */
package com.brararen.deeme.post.cropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.post.PostCreateNavigation;
import com.brararen.deeme.post.cropper.view.CropperCanvas;

public class ImageCropperFragment extends BaseFragment implements ImageCropperViewInterface {

    public static final String ARG_IMAGE_URI = "image_uri";

    @Bind(R.id.view_cropper_canvas) protected CropperCanvas cropperCanvas;
    @Bind(R.id.layout_cropper_ui) protected FrameLayout cropperUI;
    @Bind(R.id.progress_image) protected ProgressBar imageProgress;

    private ImageCropperController controller;
    private PostCreateNavigation navigation;

    /**
     * The URI is stored as a Parcelable argument so it survives recreation of the fragment.
     */
    public static ImageCropperFragment newInstance(Uri uri) {
        ImageCropperFragment fragment = new ImageCropperFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment was created through newInstance; otherwise getArguments
        // returns null and this line throws.
        Uri imageUri = getArguments().getParcelable(ARG_IMAGE_URI);
        controller = new ImageCropperController(imageUri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_cropper, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast throws ClassCastException if the host activity does not implement
        // PostCreateNavigation.
        navigation = (PostCreateNavigation) getActivity();
        // Attaching starts a fresh image load on every resume.
        controller.setView(this);
    }

    @Override
    public void onPause() {
        navigation = null;
        controller.setView(null);
        super.onPause();
    }

    /**
     * navigation is non-null only between onResume and onPause, which is when clicks are
     * delivered.
     */
    @OnClick(R.id.button_close) public void onClose() {
        navigation.onBackPressed();
    }

    @OnClick(R.id.button_rotate) public void onRotate() {
        controller.onRotate();
    }

    @OnClick(R.id.button_crop) public void onCrop() {
        controller.onCrop();
    }


    @Override
    public void setImage(Bitmap image) {
        cropperCanvas.setImage(image);
        cropperUI.setVisibility(View.VISIBLE);
        imageProgress.setVisibility(View.GONE);
    }

    @Override
    public void onShowPostCreate(boolean addToBackStack) {
        navigation.onShowPostCreate(addToBackStack);
    }

    @Override
    public Bitmap cropFullImage() {
        return cropperCanvas.cropFullImage();
    }

    @Override
    public Bitmap cropVisibleImage() {
        return cropperCanvas.cropVisibleImage();
    }

    @Override
    public void showError(FailReason failReason) {
        // The loader's underlying cause is reported to the application's error sink, and then the
        // screen is left.
        getBaseApplication().sendError(failReason.getCause());
        navigation.onBackPressed();
    }
}
