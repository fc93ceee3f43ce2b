package com.brararen.deeme.tools.post;

import android.net.Uri;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PostUploadTest {

    @BeforeClass
    public static void startServer() {
        TestHost.start();
    }

    /** Ann sends a picture to Bob; its media is uploaded, and Bob's conversation reads it back. */
    @Test
    public void postIsUploadedAndReadBack() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        DeemeService service = AuthorizedNetworkManager.getInstance().getService();
        User ann = TestHost.logIn("ann", "secret1");
        UUID bob = service.getUserProfile("bob").toBlocking().first().id;
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        File image = new File(app.getCacheDir(), "post.jpg");
        Files.write(image.toPath(), picture);
        Files.write(new File(app.getCacheDir(), "post_thumb.jpg").toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 9});

        Post post = new Post();
        post.type = PostType.IMAGE;
        post.imageUri = Uri.fromFile(image);
        post.text = "For Bob";
        post.owner = new User();
        post.owner.id = ann.id;
        post.friends = new ArrayList<>(Arrays.asList(bob));
        post.groups = new ArrayList<>();
        int sent = new PostSendUtils(app.getMainDatabase(), app.getPostDataManager(), service)
                .saveAndSend(post).toBlocking().first();
        assertEquals(1, sent);
        assertFalse(image.exists());

        Post stored = service.getUserPosts(bob, null, null).toBlocking().first().items.get(0);
        assertEquals("For Bob", stored.text);
        assertEquals(ann.id, stored.owner.id);
        try (InputStream in = new URL(stored.media.uri).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }
}
