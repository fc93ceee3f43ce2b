/*
 * Hosts the post creation flow in one content container, swapping camera, cropper and compose
 * fragments, then hands the draft to a send screen. It implements PostCreateNavigation so that its
 * fragments can ask for the next step, and all steps share the draft through NewPostModel's single
 * instance. When the send screen reports success, it opens the inbox with flags that clear the
 * activities above it.
 */
package com.brararen.deeme.post;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.post.camera.CameraFragment;
import com.brararen.deeme.post.create.PostCreateFragment;
import com.brararen.deeme.post.cropper.ImageCropperFragment;
import com.brararen.deeme.tools.ActivityLaunchUtils;

import java.util.ArrayList;
import java.util.UUID;

public class PostCreateActivity extends BaseActivity implements PostCreateNavigation {
    private static final int REQUEST_CODE_SEND = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_create);

        // Only on first creation; after recreation the fragment manager restores the current
        // fragment by itself.
        if (savedInstanceState == null) {
            replaceFragment(R.id.content, new CameraFragment(), false);
        }

        // Runs on every creation, so a saved draft is restored or an earlier one reset.
        NewPostModel.getInstance().init(this, savedInstanceState);
    }

    @Override
    public void onShowPostCreate(boolean addToBackStack) {
        PostCreateFragment fragment = new PostCreateFragment();
        replaceFragment(R.id.content, fragment, addToBackStack);
    }

    @Override
    public void onImageSelected(Uri uri) {
        ImageCropperFragment fragment = ImageCropperFragment.newInstance(uri);
        // The cropper goes on the back stack so that Back returns to the fragment that was shown
        // before it.
        replaceFragment(R.id.content, fragment, true);
    }

    @Override
    public void onShowRecipients() {
        // Each list holds exactly one entry, which is null when the intent gave an empty list.
        ArrayList<UUID> preselectedUsers = new ArrayList<>();
        preselectedUsers.add(NewPostModel.getInstance().getUserId());

        ArrayList<UUID> preselectedGroups = new ArrayList<>();
        preselectedGroups.add(NewPostModel.getInstance().getGroupId());

        Intent intent = ActivityLaunchUtils.getPostSendActivityIntent(
                this,
                NewPostModel.getInstance().getPost(),
                preselectedUsers,
                preselectedGroups
        );
        startActivityForResult(intent, REQUEST_CODE_SEND);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isPostSent(requestCode, resultCode)) {
            Intent i = ActivityLaunchUtils.getInboxActivityIntent(this);
            // If an inbox activity is already in the task, CLEAR_TOP with SINGLE_TOP reuses it and
            // finishes the activities above it, this one included.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    private boolean isPostSent(int requestCode, int resultCode) {
        // A canceled send or any other request code leaves the user in this flow.
        return requestCode == REQUEST_CODE_SEND && RESULT_OK == resultCode;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stores the draft next to the activity's own state, so init can restore it on recreation.
        NewPostModel.getInstance().saveState(state);
    }

}
