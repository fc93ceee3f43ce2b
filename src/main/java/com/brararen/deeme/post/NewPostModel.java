/*
 * Holds the draft of a post being created, meaning its post, image, original image, video and
 * preselected user and group, in one process-wide instance shared by the creation screens. init
 * reads the first user and group id from the launching intent, then restores the draft from a
 * saved Bundle or starts an empty one. saveState and restoreState write and read the same keys, so
 * they must change together. The accessors let the screens read and update the draft between those
 * calls.
 */
package com.brararen.deeme.post;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brararen.deeme.models.Post;

import java.util.List;
import java.util.UUID;

public class NewPostModel {
    public static final String EXTRA_IMAGE_ORIGINAL = "com.brararen.deeme.extra.image_original";
    public static final String EXTRA_USER_ID = "com.brararen.deeme.extra.user_id";
    public static final String EXTRA_GROUP_ID = "com.brararen.deeme.extra.group_id";
    public static final String EXTRA_POST = "com.brararen.deeme.extra.post";
    public static final String EXTRA_IMAGE = "com.brararen.deeme.extra.image";
    public static final String EXTRA_VIDEO = "com.brararen.deeme.extra.video";

    private static NewPostModel instance;
    private Post post;
    private Bitmap postImage;
    private String postVideo;
    private UUID userId;
    private UUID groupId;
    private Bitmap postImageOriginal;

    /**
     * Synchronized so that two threads cannot create two instances; the Post made here is replaced
     * by init, which the activity calls on each onCreate.
     */
    public static synchronized NewPostModel getInstance() {
        if (instance == null) {
            instance = new NewPostModel();
            instance.post = new Post();
        }
        return instance;
    }

    public void init(Activity activity, Bundle savedInstanceState) {
        // The launching intent must carry both extras as lists; for a list [a, b] only a is kept,
        // and an empty list leaves the id null.
        List<UUID> users = (List<UUID>) activity.getIntent().getSerializableExtra(EXTRA_USER_ID);
        if (users.isEmpty()) {
            userId = null;
        } else {
            userId = users.get(0);
        }
        List<UUID> groups = (List<UUID>) activity.getIntent().getSerializableExtra(EXTRA_GROUP_ID);
        if (groups.isEmpty()) {
            groupId = null;
        } else {
            groupId = groups.get(0);
        }

        // When a saved state exists, it takes over the whole draft, and the ids just read from the
        // intent are overwritten by the saved ones.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            // Fresh start: every draft field is reset, because the single instance may still hold
            // an earlier draft.
            post = new Post();
            postImage = null;
            postImageOriginal = null;
            postVideo = null;
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        post = savedInstanceState.getParcelable(EXTRA_POST);
        postImageOriginal = savedInstanceState.getParcelable(EXTRA_IMAGE_ORIGINAL);
        postImage = savedInstanceState.getParcelable(EXTRA_IMAGE);
        postVideo = savedInstanceState.getString(EXTRA_VIDEO);
        // Here the ids are kept as single UUIDs, not as the lists the intent carries.
        userId = (UUID) savedInstanceState.getSerializable(EXTRA_USER_ID);
        groupId = (UUID) savedInstanceState.getSerializable(EXTRA_GROUP_ID);
    }

    /**
     * Must write every key that restoreState reads; a field left out here would come back null
     * after recreation.
     */
    public void saveState(Bundle state) {
        state.putParcelable(EXTRA_POST, post);
        state.putParcelable(EXTRA_IMAGE_ORIGINAL, postImageOriginal);
        state.putParcelable(EXTRA_IMAGE, postImage);
        state.putString(EXTRA_VIDEO, postVideo);
        state.putSerializable(EXTRA_USER_ID, userId);
        state.putSerializable(EXTRA_GROUP_ID, groupId);
    }

    public Bitmap getPostImageOriginal() {
        return postImageOriginal;
    }

    public void setPostImageOriginal(Bitmap postImageOriginal) {
        this.postImageOriginal = postImageOriginal;
    }

    public String getPostVideo() {
        return postVideo;
    }

    public void setPostVideo(String postVideo) {
        this.postVideo = postVideo;
    }

    public Bitmap getPostImage() {
        return postImage;
    }

    public void setPostImage(Bitmap postImage) {
        this.postImage = postImage;
    }

    public Post getPost() {
        return post;
    }

    public UUID getUserId() {
        return userId;
    }

    public UUID getGroupId() {
        return groupId;
    }
}
