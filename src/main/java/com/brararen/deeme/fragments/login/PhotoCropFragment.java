/*
 * Crop screen: loads the image at the URI from the arguments without caching and shows it in the
 * photo view with a pan, zoom and rotate attacher. A failed or cancelled load is reported to the
 * hosting PhotoCropActivity. The crop button takes the visible rectangle, scales it to 512 by 512,
 * saves it as a JPEG-named file in the external cache and passes that file's URI to the activity.
 * The attacher exists only after a successful load, so rotate and crop do nothing before that.
 */
package com.brararen.deeme.fragments.login;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.tools.FileUtils;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.users.activities.PhotoCropActivity;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoCropFragment extends BaseFragment {
    public static final int ERROR = 400;

    /**
     * Each rotate tap turns the image by this amount, so four taps bring it back to the start.
     */
    private static final int ROTATE_DEGREES = -90;
    private static final float MAXIMUM_PHOTO_SCALE = 5.0f;

    @Bind(R.id.photo) ImageView photo;

    private PhotoViewAttacher attacher;

    /**
     * Stores the URI under "key_uri", the key onViewCreated reads back; create the fragment
     * through this method so getArguments() is not null there.
     */
    public static Fragment getInstance(String photoUri) {
        PhotoCropFragment fragment = new PhotoCropFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_uri", photoUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called and the rotate item to appear.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_photo_crop, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_photo_crop, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_rotate:
                if(attacher != null) {
                    attacher.setRotationBy(ROTATE_DEGREES);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        String uri = getArguments().getString("key_uri");

        ImageLoader.getInstance().loadImage(uri, Utils.getImageOptionsWithoutCache(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if(getActivity() != null) {
                    ((PhotoCropActivity)getActivity()).onLoadingFailed();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(getActivity() != null) {
                    ((PhotoCropActivity)getActivity()).onLoadingFailed();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The null check drops the image if the photo field is no longer bound when
                // loading finishes.
                if(photo != null) {
                    photo.setImageBitmap(loadedImage);
                    attacher = new PhotoViewAttacher(photo);
                    attacher.setMaximumScale(MAXIMUM_PHOTO_SCALE);
                    // CENTER_CROP fills the view, so the visible rectangle is already a crop
                    // region before any zooming.
                    attacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        });
    }

    @OnClick(R.id.button_crop)
    void onCropClick() {
        File folder = getActivity().getExternalCacheDir();
        // The current time in milliseconds as the name gives crops made at different moments
        // distinct files.
        String filename = System.currentTimeMillis() + ".jpg";
        final File file = new File(folder, filename);
        // Nothing is saved or reported until an image has loaded and the attacher exists.
        if(attacher != null && attacher.getVisibleRectangleBitmap() != null) {
            // The output is always 512 by 512 pixels whatever the shape of the visible area, and
            // passing false turns off filtering during scaling.
            Bitmap cropped = Bitmap.createScaledBitmap(attacher.getVisibleRectangleBitmap(), 512, 512, false);
            FileUtils.saveBitmap(file, cropped);
            ((PhotoCropActivity) getActivity()).onCrop(Uri.fromFile(file).toString());
        }
    }
}
