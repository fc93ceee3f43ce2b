/*
 * Loads one image from a URI into a cropper screen and turns the user's crop into the image for a
 * new post. The URI and the current bitmap live in an ImageCropperModel. Attaching a view through
 * setView starts an asynchronous load, and the loader callback stores the bitmap and hands it to
 * whichever view is attached at that moment. Rotating replaces the stored bitmap. Cropping writes
 * both crops into the shared NewPostModel singleton, marks the post as an image post and asks the
 * view to move on. onCrop and onRotate use the view directly, so they expect one to be attached.
 */
package com.brararen.deeme.post.cropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.post.NewPostModel;
import com.brararen.deeme.tools.ImageUtils;

public class ImageCropperController {

    private final ImageCropperModel model = new ImageCropperModel();

    private ImageCropperViewInterface view;

    public ImageCropperController(Uri uri){
        model.uri = uri;
    }

    /**
     * Passing null detaches the view. Each non-null attach reloads from the URI, and that replaces
     * model.image, including any rotated bitmap.
     */
    public void setView(ImageCropperViewInterface view){
        this.view = view;
        if (view != null)
            loadImage();
    }

    public void onCrop() {
        NewPostModel postModel = NewPostModel.getInstance();
        postModel.setPostImageOriginal(view.cropFullImage());
        postModel.setPostImage(view.cropVisibleImage());
        Post post = postModel.getPost();
        post.type = PostType.IMAGE;
        view.onShowPostCreate(false);
    }

    public void onRotate() {
        // The rotated bitmap replaces the model's copy, so later crops see it. Passing it to the
        // view resets the canvas's zoom and pan.
        model.image = ImageUtils.rotateBitmap(model.image, -90.0F);
        view.setImage(model.image);
    }

    public void loadImage() {
        ImageLoader.getInstance().loadImage(model.uri.toString(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The outer view field is read when the callback fires because the fragment may
                // have detached in onPause during the load. The callback's own view parameter is
                // the loader's target and is unrelated.
                model.image = loadedImage;
                if (ImageCropperController.this.view != null)
                    ImageCropperController.this.view.setImage(model.image);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (ImageCropperController.this.view != null)
                    ImageCropperController.this.view.showError(failReason);
            }
        });
    }
}
