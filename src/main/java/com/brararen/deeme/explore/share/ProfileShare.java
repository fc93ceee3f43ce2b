/*
 * Shows a rendered preview of a user's profile and shares it through the system chooser.
 * reloadData loads the user whose id is the account id stored in preferences from userDataManager
 * and delivers it on the main thread. The image loader then fetches that user's profile image.
 * When it completes, the listener builds a share layout from the user and bitmap and puts a
 * snapshot of it into preview. Tapping the share button renders preview to a bitmap, saves it to a
 * file and sends the file's URI in an ACTION_SEND chooser.
 */
package com.brararen.deeme.explore.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brararen.deeme.R;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.FileUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.data.UserDataManager;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;

public class ProfileShare extends LinearLayout {
    private Context context;

    @Bind(R.id.share_image)
    ImageView preview;

    /**
     * Second step of the preview pipeline: it is called once the profile image has loaded, and
     * hands the bitmap on to be composed with the stored user.
     */
    private SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            createProfilePreview(loadedImage);
        }
    };

    private UserDataManager userDataManager;

    public void setUserDataManager(UserDataManager userDataManager) {
        this.userDataManager = userDataManager;
    }

    private User user;

    public ProfileShare(Context context) {
        super(context);
        init(context);
    }

    public ProfileShare(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProfileShare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view itself, so the share image and share button become
     * children of this LinearLayout.
     */
    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.layout_explore_share_profile, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here rather than in init, because ButterKnife can only find the children
        // once inflation has finished.
        ButterKnife.bind(this);
    }

    private void setImagePreview() {
        // setUserDataManager must be called before reloadData, because userDataManager is
        // dereferenced here without a check.
        userDataManager.getUserFromDatabase(PreferenceUtils.getAccountId(context))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<User>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                super.onError(e);
            }

            @Override
            public void onNext(User user) {
                // The user is stored before the image load starts, because createProfilePreview
                // reads this field later from the listener callback.
                ProfileShare.this.user = user;

                ImageLoader.getInstance().loadImage(ProfileShare.this.user.profileImageUri, listener);
            }
        });
    }

    private void createProfilePreview(Bitmap loadedImage) {
        // preview is null after onDetachedFromWindow unbinds, so an image load that finishes after
        // detach does nothing.
        if (preview != null) {
            // The share layout is built off-screen from the user and bitmap, then flattened into a
            // single bitmap for display.
            View view = Utils.prepareShareProfile(context, user, loadedImage);
            preview.setImageBitmap(Utils.getBitmapFromView(view));
        }
    }

    @OnClick(R.id.button_share_profile)
    public void onShareClick() {
        shareProfile(preview);
    }

    /**
     * Shares whatever preview currently shows, so the shared image is only the profile composite
     * once a reload has completed.
     */
    private void shareProfile(View bitmap) {
        // Build the intent
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // Lets the receiving app read the content URI without holding any storage permission of
        // its own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, getShareProfileViewUri(bitmap));
        share.setType("image/jpeg");

        getContext().startActivity(Intent.createChooser(share, getContext().getString(R.string.title_share_profile)));
    }

    /**
     * Helper method to store the Bitmap rendered from the view in a file and return
     * a Uri to it.
     *
     * @return The Uri of the saved image file.
     */
    private Uri getShareProfileViewUri(View view) {
        Bitmap bitmap = Utils.getBitmapFromView(view);
        // The folder is app-specific external storage, and the file name is a fixed string
        // resource, so every share writes to the same path.
        File folder = getContext().getExternalFilesDir(getContext().getString(R.string.
                share_image_folder));
        File imageFile = new File(folder, getContext().getString(R.string.share_profile_image));
        FileUtils.saveBitmap(imageFile, bitmap);
        Uri uri = FileUtils.getShareUri(getContext(), imageFile);
        return uri;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the bind in onFinishInflate and nulls preview, which is what stops late image
        // callbacks from drawing into it.
        ButterKnife.unbind(this);
    }

    public void reloadData() {
        setImagePreview();
    }
}
