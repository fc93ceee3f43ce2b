/*
 * Uploads a post's media and then the post itself, stores the posts the server reports as created,
 * and removes the local pending post. saveAndSend stamps a new post and stores it locally before
 * handing it to sendAndCreate. sendPost picks image or video uploads, zips their Media results
 * into the post, then posts it. Each group, friend and broadcast id in the response becomes a
 * local Post built from the sent post. A failure anywhere in this chain becomes an error mark on
 * the local post and a result of 0.
 */
package com.brararen.deeme.tools.post;

import android.support.annotation.NonNull;

import com.brararen.deeme.models.Media;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.models.network.PostUploadResponse;
import com.brararen.deeme.tools.FileUtils;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;

public class PostSendUtils {
    private final IDeemeDatabase database;
    private final PostDataManager postDataManager;
    private final DeemeService deemeService;

    public PostSendUtils(IDeemeDatabase database, PostDataManager postDataManager, DeemeService deemeService) {
        this.database = database;
        this.postDataManager = postDataManager;
        this.deemeService = deemeService;
    }

    /**
     * Replaces every ".jpg" with "_thumb.jpg", so "/x/a.jpg" becomes "/x/a_thumb.jpg"; a path
     * without ".jpg" comes back unchanged.
     */
    public static String getUnsentThumbUri(@NonNull String postUri) {
        return postUri.replace(".jpg", "_thumb.jpg");
    }

    /**
     * Sets a new random id, status 1 and the current time, and sends only after the local create
     * emits. The original post object is what gets notified and sent, not the emitted createdPost.
     */
    public Observable<Integer> saveAndSend(final Post post) {
        post.id = UUID.randomUUID();
        post.status = 1;
        post.created = new Date();

        return postDataManager.create(post).flatMap(new Func1<Post, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(Post createdPost) {
                postDataManager.notifySendingPost(post);
                return sendAndCreate(post);
            }
        });
    }

    /**
     * The result is whatever deleteLocal emits on success. Because onErrorReturn wraps the whole
     * chain, a failed upload, post or store yields 0 instead.
     */
    public Observable<Integer> sendAndCreate(final Post post) {
        return sendPost(post).flatMap(new Func1<PostUploadResponse, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(PostUploadResponse postUploadResponse) {
                return createSentPosts(postUploadResponse);
            }
        }).flatMap(new Func1<List<Post>, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(List<Post> createdPosts) {
                postDataManager.notifyNewPosts(createdPosts);

                // Runs only after the sent posts were stored, so a failed upload leaves the image
                // file and the local record in place.
                FileUtils.deletePostImage(post);
                return postDataManager.deleteLocal(post);
            }
        }).onErrorReturn(new Func1<Throwable, Integer>() {
            @Override
            public Integer call(Throwable throwable) {
                // Marks the local post as failed, and the stream then completes with 0 instead of
                // an error.
                postDataManager.updatePostError(post);
                return 0;
            }
        });
    }

    /**
     * Puts the broadcast, friend and group posts into one list in that order and stores them in a
     * single database call. A null broadcast adds nothing.
     */
    private Observable<List<Post>> createSentPosts(PostUploadResponse postUploadResponse) {
        List<Post> posts = new ArrayList<>();
        posts.addAll(createBroadcastPost(postUploadResponse));
        posts.addAll(createFriendsPosts(postUploadResponse));
        posts.addAll(createGroupsPosts(postUploadResponse));

        return database.createOrUpdatePosts(posts);
    }

    /**
     * Each map key becomes the post's group and each value becomes its id. Every entry starts from
     * getBasePost of the post that postToServer attached to the response.
     */
    private List<Post> createGroupsPosts(PostUploadResponse postUploadResponse) {
        List<Post> posts = new ArrayList<>();
        for(Map.Entry<UUID, UUID> group : postUploadResponse.groups.entrySet()) {
            Post post = postUploadResponse.post.getBasePost();
            post.id = group.getValue();
            post.group = group.getKey();
            posts.add(post);
        }
        return posts;
    }

    /**
     * Same as the group case, but each key becomes the post's friend.
     */
    private List<Post> createFriendsPosts(PostUploadResponse postUploadResponse) {
        List<Post> posts = new ArrayList<>();
        for(Map.Entry<UUID, UUID> friend : postUploadResponse.friends.entrySet()) {
            Post post = postUploadResponse.post.getBasePost();
            post.id = friend.getValue();
            post.friend = friend.getKey();
            posts.add(post);
        }
        return posts;
    }

    /**
     * Makes at most one post, and only when the response carries a broadcast id.
     */
    private List<Post> createBroadcastPost(PostUploadResponse postUploadResponse) {
        List<Post> posts = new ArrayList<>();
        if (postUploadResponse.broadcast != null) {
            Post post = postUploadResponse.post.getBasePost();
            post.id = postUploadResponse.broadcast;
            post.broadcast = true;
            posts.add(post);
        }

        return posts;
    }

    /**
     * Media fields are set on the object returned by getPostForSending, not on the stored post.
     */
    private Observable<PostUploadResponse> sendPost(Post post) {
        final Post postForSending = post.getPostForSending();
        Observable<PostUploadResponse> postUploadObservable = postWithMedia(postForSending);

        return postUploadObservable;
    }

    private Observable<PostUploadResponse> postWithMedia(final Post post) {
        return post.type == PostType.VIDEO ? postWithVideo(post) : postWithImage(post);
    }

    /**
     * zip waits for both the image and thumbnail uploads before posting. media[0] is the image and
     * media[1] the thumbnail, matching the argument order.
     */
    private Observable<PostUploadResponse> postWithImage(final Post post) {
        Observable<Media> imageUpload = uploadTypedImageFile(post.imageUri.getPath());
        Observable<Media> thumbUpload = uploadThumbnail(post);
        return Observable.zip(imageUpload, thumbUpload, getMediaZipper2()).flatMap(new Func1<Media[], Observable<PostUploadResponse>>() {
            @Override
            public Observable<PostUploadResponse> call(Media[] media) {
                post.media = media[0];
                post.thumb = media[1];
                return postToServer(post);
            }
        });
    }

    /**
     * Media order follows the zip arguments: video, then the file at imageUri as the overlay, then
     * the thumbnail. The post is sent only after all three uploads emit.
     */
    private Observable<PostUploadResponse> postWithVideo(final Post post) {
        Observable<Media> videoUpload = uploadTypedVideoFile(post.videoUri.getPath());
        Observable<Media> overlayUpload = uploadTypedImageFile(post.imageUri.getPath());
        Observable<Media> thumbUpload = uploadThumbnail(post);
        return Observable.zip(videoUpload, overlayUpload, thumbUpload, getMediaZipper3()).flatMap(new Func1<Media[], Observable<PostUploadResponse>>() {
            @Override
            public Observable<PostUploadResponse> call(Media[] media) {
                post.media = media[0];
                post.overlay = media[1];
                post.thumb = media[2];
                return postToServer(post);
            }
        });
    }

    private Observable<Media> uploadTypedVideoFile(String videoPath) {
        TypedFile image = FileUtils.getTypedFile(videoPath);
        return uploadVideo(image);
    }

    private Observable<Media> uploadTypedImageFile(String imagePath) {
        TypedFile image = FileUtils.getTypedFile(imagePath);
        return uploadImage(image);
    }

    /**
     * The thumbnail is read from the path getUnsentThumbUri derives from the image path.
     */
    private Observable<Media> uploadThumbnail(Post post) {
        String thumbUri = getUnsentThumbUri(post.imageUri.getPath());
        TypedFile thumbImage = FileUtils.getTypedFile(thumbUri);
        return uploadImage(thumbImage);
    }

    private Observable<Media> uploadImage(TypedOutput overlayImage) {
        return deemeService.uploadImage(overlayImage);
    }

    private Observable<Media> uploadVideo(TypedFile videoFile) {
        return deemeService.uploadVideo(videoFile);
    }

    /**
     * Attaches the sent post to the response so createSentPosts can build local posts from it.
     */
    private Observable<PostUploadResponse> postToServer(final Post post) {
        return deemeService.post(post).map(new Func1<PostUploadResponse, PostUploadResponse>() {
            @Override
            public PostUploadResponse call(PostUploadResponse postUploadResponse) {
                postUploadResponse.post = post;
                return postUploadResponse;
            }
        });
    }

    /**
     * Packs the two zipped results into an array in argument order, which postWithImage reads by
     * index.
     */
    private Func2<Media, Media, Media[]> getMediaZipper2() {
        return new Func2<Media, Media, Media[]>() {
            @Override
            public Media[] call(Media media, Media media2) {
                return new Media[]{media, media2};
            }
        };
    }

    private Func3<Media, Media, Media, Media[]> getMediaZipper3() {
        return new Func3<Media, Media, Media, Media[]>() {
            @Override
            public Media[] call(Media media, Media media2, Media media3) {
                return new Media[]{media, media2, media3};
            }
        };
    }
}
