/*
 * Robolectric tests of the post creation screen, each run against the test server and the PostHost
 * shadows. Those shadows feed the camera a JPEG, feed the recorder a clip, and let the gallery
 * answer a picked picture's type. A test logs in through PostHost, opens the creation screen,
 * drives it with clicks and synthetic touch gestures, and checks the result either in the file
 * handed to the media scanner or in what the server and the local database hold after sending.
 * Native graphics mode makes bitmaps hold real pixels, which the colour checks in count and near
 * depend on.
 */
package com.brararen.deeme.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.post.camera.CameraFragment;
import com.brararen.deeme.post.create.PostCreateFragment;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.DownloadManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.userlists.chooser.PostSendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a post: a picture from the camera or the gallery, text, an icon and a filter, saved to
 * the gallery or sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PostHost.HostCamera.class, PostHost.HostRecorder.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostCreateTest {

    // The colour of the 64x48 JPEG that HostCamera returns when the picture is taken.
    private static final int BLUE = 0xFF3366CC;

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    @Test
    public void pictureWithTextIconAndFilterIsSavedToGallery() {
        final PostCreateActivity create = PostHost.openPostCreate(PostHost.home("ann", "secret1"));
        PostHost.startPreview(create);
        // HostCamera.takePicture hands its static jpeg to the picture callback, so it must be set
        // before the click.
        PostHost.HostCamera.jpeg = PostHost.jpeg(BLUE, 64, 48);
        TestHost.click(create.findViewById(R.id.button_take_picture));
        assertTrue(fragment(create) instanceof PostCreateFragment);

        // Text in the synced font, in the next colour, moved down and enlarged.
        final EditText text = (EditText) create.findViewById(R.id.edit_post_text);
        text.setText("Hello");
        final Font font = PostHost.database().queryFonts().toBlocking().first().get(0);
        // The text counts as styled only once its typeface is the very instance the fonts manager
        // gives for the first synced font.
        TestHost.await(() -> text.getTypeface() != null && text.getTypeface() == PostHost.app().getFontsManager()
                .getPostTypeface(font).toBlocking().first().typeface);
        TestHost.click(create.findViewById(R.id.button_change_text_color));
        // One click on the colour button moves the text to black.
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        View surface = create.findViewById(R.id.gesture_handler);
        float top = text.getTranslationY();
        float size = text.getTextSize();
        // A one-finger drag of 60 pixels, from top+10 to top+70, which must move the text down by
        // more than 30.
        PostHost.gesture(surface, new float[]{160, top + 10}, new float[]{160, top + 40}, new float[]{160, top + 70});
        assertTrue(text.getTranslationY() > top + 30);
        top = text.getTranslationY();
        // A second finger goes down 10 pixels below the first. The fingers then spread to 110 and
        // then to 210 pixels apart, a pinch that must grow the text size by more than half.
        PostHost.gesture(surface, new float[]{160, top + 10}, new float[]{160, top + 10, 160, top + 20},
                new float[]{160, top - 40, 160, top + 70}, new float[]{160, top - 90, 160, top + 120});
        assertTrue(text.getTextSize() > size * 1.5);

        // An icon from the synced pack, once the pack shows its icons.
        TestHost.click(create.findViewById(R.id.button_open_icons));
        final ViewGroup icons = (ViewGroup) create.findViewById(R.id.layout_icons_list);
        // The pack is ready once its three rows are laid out and the first row's image has a
        // drawable. Only then does clicking the row add the icon.
        TestHost.await(() -> icons.getChildCount() == 3 && ((ImageView) icons.getChildAt(0)
                .findViewById(R.id.image_icon)).getDrawable() != null);
        TestHost.click(icons.getChildAt(0));

        // A swipe to the next filter, well above the text and the icon.
        PostHost.gesture(surface, new float[]{30, 40}, new float[]{100, 40}, new float[]{200, 40}, new float[]{290, 40});

        // The saved picture shows the chrome filter's blue, the icon's red and the black text.
        final Bitmap[] saved = new Bitmap[1];
        // Save is clicked again on each poll. The newest broadcast must be a media scan, its file
        // is decoded, and polling stops once more than 500 sampled pixels are near 0xFFE53935.
        TestHost.await(() -> {
            TestHost.click(create.findViewById(R.id.button_save));
            List<Intent> scans = shadowOf(PostHost.app()).getBroadcastIntents();
            Intent scan = scans.get(scans.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            saved[0] = decode(new File(scan.getData().getPath()));
            return count(saved[0], 0xFFE53935) > 500;
        });
        // The saved picture is 1080 wide even though the camera gave 64x48, so it is scaled to the
        // post's size. The corner pixel at (10,10) must match the filter colour within near's
        // tolerance.
        assertEquals(1080, saved[0].getWidth());
        assertTrue(PostHost.near(saved[0].getPixel(10, 10), 0xFF1165FF));
        assertTrue(count(saved[0], Color.BLACK) > 500);
    }

    @Test
    public void galleryPictureIsCroppedAndSentToTheConversation() throws Exception {
        PostHost.home("ann", "secret1");
        // Bob's id comes from the server through the authorized service, as the conversation
        // intent needs a UUID.
        final UUID bob = AuthorizedNetworkManager.getInstance().getService().getUserProfile("bob").toBlocking().first().id;
        Activity conversation = Robolectric.buildActivity(PostsListActivity.class,
                ActivityLaunchUtils.getInboxActivityIntent(PostHost.app(), bob, 1)).setup().get();
        final PostCreateActivity create = PostHost.openPostCreate(conversation);

        // The gallery hands back a landscape green picture, which is cropped to the post.
        TestHost.click(create.findViewById(R.id.button_select_image));
        // The next activity started for a result must be an ACTION_PICK, and the result is later
        // answered to that same intent.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        // A 400x200 landscape picture is served for the picked URI. The Gallery provider
        // registered under the MediaStore authority reports it as image/jpeg.
        final byte[] jpeg = PostHost.jpeg(0xFF33CC66, 400, 200);
        Robolectric.setupContentProvider(PostHost.Gallery.class, MediaStore.AUTHORITY);
        // The supplier makes a new stream on each open, so the app can read the picture more than
        // once.
        shadowOf(PostHost.app().getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(jpeg));
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The cropper layout may not exist yet, so it is checked for null before its visibility.
        TestHost.await(() -> create.findViewById(R.id.layout_cropper_ui) != null
                && create.findViewById(R.id.layout_cropper_ui).getVisibility() == View.VISIBLE);
        TestHost.click(create.findViewById(R.id.button_crop));
        assertTrue(fragment(create) instanceof PostCreateFragment);
        ((EditText) create.findViewById(R.id.edit_post_text)).setText("From the gallery");

        // Bob comes preselected from his conversation.
        PostSendActivity chooser = PostHost.openChooser(create, "Cat");
        TestHost.click(chooser.findViewById(R.id.fab));
        assertTrue(chooser.isFinishing());

        final Post[] sent = new Post[1];
        // Polls Bob's posts until the first one listed carries the text typed above.
        TestHost.await(() -> {
            List<Post> posts = AuthorizedNetworkManager.getInstance().getService().getUserPosts(bob, null, null)
                    .toBlocking().first().items;
            sent[0] = posts.get(0);
            return "From the gallery".equals(sent[0].text);
        });
        Bitmap media = DownloadManager.downloadImage(sent[0].media.uri).toBlocking().first();
        // A 1080-wide media file whose pixel at (540,960) is still green shows the landscape
        // picture was cropped to fill the post. The thumbnail is 360 wide.
        assertEquals(1080, media.getWidth());
        assertTrue(PostHost.near(media.getPixel(540, 960), 0xFF33CC66));
        assertEquals(360, DownloadManager.downloadImage(sent[0].thumb.uri).toBlocking().first().getWidth());
        // The post also reaches the local database, with the same media URI the server returned.
        TestHost.await(() -> PostHost.database().queryPost(sent[0].id).toBlocking().first() != null);
        assertEquals(sent[0].media.uri, PostHost.database().queryPost(sent[0].id).toBlocking().first().media.uri);
    }

    @Test
    public void heldButtonRecordsAVideoSentWithOverlayAndThumbnail() throws Exception {
        final PostCreateActivity create = PostHost.openPostCreate(PostHost.home("ann", "secret1"));
        PostHost.startPreview(create);
        // Registers a high-quality camcorder profile for camera 0, so the app can set up the
        // recorder for the back camera.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                20, 1, 2, 1280000, 30, 640, 480, 3, 96000, 1, 44100, 1));
        // HostRecorder writes these bytes to the recorder's output file when the recording stops.
        PostHost.HostRecorder.clip = new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

        // Held for a second, the button records; released, the clip becomes the post. The
        // screen's frames follow the test's clock, so the button's ten-second ring doesn't end
        // the recording at once; the recorder starts on the main looper, which may wait behind the
        // frame that hides the controls, so the wait lets the clock run a frame at a time.
        View button = create.findViewById(R.id.button_take_picture);
        ShadowChoreographer.setPaused(true);
        assertTrue(button.performLongClick());
        TestHost.await(() -> {
            // Each poll advances the paused main looper by 16 ms, one frame, until
            // HostRecorder.start has set recording.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return PostHost.HostRecorder.recording;
        });
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        // Lifts the finger at (40,40) with the current uptime, which ends the hold the long click
        // began.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 40, 0));
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.await(() -> fragment(create) instanceof PostCreateFragment);
        // The device's decoder reads a one-second 480x640 clip with a green middle frame.
        String clip = NewPostModel.getInstance().getPostVideo();
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF33CC66);
        // Registers metadata for the clip path: 480x640 and 1000 ms long. The green frame sits at
        // 500000 microseconds, the clip's midpoint.
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addFrame(clip, 500000, frame);
        ((EditText) create.findViewById(R.id.edit_post_text)).setText("On video");

        PostSendActivity chooser = PostHost.openChooser(create, "Cat");
        // Opened from the home screen, the chooser has no preselected recipient, so Cat's row is
        // clicked.
        TestHost.click(PostHost.row(chooser, "Cat"));
        TestHost.click(chooser.findViewById(R.id.fab));
        final UUID cat = AuthorizedNetworkManager.getInstance().getService().getUserProfile("cat").toBlocking().first().id;
        final Post[] sent = new Post[1];
        TestHost.await(() -> {
            List<Post> posts = AuthorizedNetworkManager.getInstance().getService().getUserPosts(cat, null, null)
                    .toBlocking().first().items;
            // An empty list yields null rather than throwing, so polling continues until the post
            // appears.
            sent[0] = posts.isEmpty() ? null : posts.get(0);
            return sent[0] != null;
        });
        // The media is stored as video/mp4, with a 360-wide thumbnail and a 1080-wide overlay
        // image.
        assertEquals("video/mp4", sent[0].media.contentType);
        assertEquals(360, DownloadManager.downloadImage(sent[0].thumb.uri).toBlocking().first().getWidth());
        assertEquals(1080, DownloadManager.downloadImage(sent[0].overlay.uri).toBlocking().first().getWidth());
    }

    @Test
    public void pictureTheCameraCannotDecodeIsNotUsed() {
        final PostCreateActivity create = PostHost.openPostCreate(PostHost.home("ann", "secret1"));
        PostHost.startPreview(create);
        // An empty byte array is what the camera returns here, and no picture can be decoded from
        // it.
        PostHost.HostCamera.jpeg = new byte[0];
        TestHost.click(create.findViewById(R.id.button_take_picture));
        // The screen stays on the camera fragment, and the camera keeps previewing.
        assertTrue(fragment(create) instanceof CameraFragment);
        ShadowCamera camera = shadowOf(PostHost.app().getCameraManager().getCamera().toBlocking().first());
        assertTrue(camera.isPreviewing());
    }

    // Returns whichever fragment currently fills R.id.content, as a plain Object the tests check
    // with instanceof.
    private static Object fragment(PostCreateActivity create) {
        return create.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    // Reads the whole file and decodes it. decodeByteArray returns null for bytes it cannot
    // decode, and an IOException is rethrown unchecked.
    private static Bitmap decode(File file) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // Samples every second pixel in each direction, so one sample stands for about four pixels. A
    // 1080x1920 picture gives 540 by 960 samples, and a threshold of 500 samples means roughly
    // 2000 matching pixels.
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (PostHost.near(bitmap.getPixel(x, y), color)) {
                    count++;
                }
            }
        }
        return count;
    }
}
