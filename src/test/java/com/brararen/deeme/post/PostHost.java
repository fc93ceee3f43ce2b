package com.brararen.deeme.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.R;
import com.brararen.deeme.TestHost;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.post.camera.view.CameraPreview;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.userlists.chooser.PostSendActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the post tests (the device's camera, the bound connection service, a
 * picture), and the steps that several post jobs share: log in, the home screen, the creation
 * screen and the recipient chooser.
 */
public final class PostHost {

    private PostHost() {
    }

    /**
     * The device's camera: one back camera, mounted at 90 degrees as on a phone, that hands the
     * app the picture the test puts in.
     */
    @Implements(Camera.class)
    public static class HostCamera extends ShadowCamera {
        public static byte[] jpeg = new byte[0];

        @Implementation
        protected static int getNumberOfCameras() {
            return 1;
        }

        @Implementation
        protected static void getCameraInfo(int id, Camera.CameraInfo info) {
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback picture) {
            picture.onPictureTaken(jpeg, null);
        }
    }

    /**
     * The device's recorder: it writes the clip the test puts in to the output file when the
     * recording stops.
     */
    @Implements(MediaRecorder.class)
    public static class HostRecorder extends ShadowMediaRecorder {
        public static byte[] clip = new byte[0];
        public static boolean recording;
        private String output;

        @Implementation
        protected void setOutputFile(String path) {
            super.setOutputFile(path);
            output = path;
        }

        @Implementation
        protected void start() {
            super.start();
            recording = true;
        }

        @Implementation
        protected void stop() {
            super.stop();
            recording = false;
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(output)) {
                out.write(clip);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The device's gallery, as far as the app asks it: the type of a picked picture. The picture
     * itself the test registers with the content resolver.
     */
    public static class Gallery extends TestHost.Provider {
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    public static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    public static IDeemeDatabase database() {
        return app().getMainDatabase();
    }

    /**
     * Logs in, the host hands the bound services' binders to the screens that bind them, then the
     * home screen, which syncs the fonts and icon packs.
     */
    public static MainActivity home(String username, String password) {
        MainActivity main = TestHost.home(username, password, 0);
        TestHost.await(() -> !database().queryFonts().toBlocking().first().isEmpty()
                && !database().queryIconPacks().toBlocking().first().isEmpty());
        return main;
    }

    /**
     * Clicks the screen's button that opens the creation screen, and opens it.
     */
    public static PostCreateActivity openPostCreate(Activity from) {
        TestHost.click(from.findViewById(R.id.fab));
        return TestHost.next(from, PostCreateActivity.class);
    }

    /**
     * The host creates the preview's surface, and the camera preview starts on it.
     */
    public static void startPreview(Activity create) {
        CameraPreview preview = (CameraPreview) create.findViewById(R.id.camera_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, preview.getWidth(), preview.getHeight());
        }
        TestHost.await(() -> app().getCameraManager().previewSize != null);
    }

    public static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Clicks "send" on the creation screen and opens the recipient chooser it asks for, once it
     * lists the given name.
     */
    public static PostSendActivity openChooser(Activity create, final String name) {
        TestHost.click(create.findViewById(R.id.button_recipients));
        Intent intent = shadowOf(create).peekNextStartedActivityForResult().intent;
        assertEquals(PostSendActivity.class.getName(), intent.getComponent().getClassName());
        final PostSendActivity chooser = Robolectric.buildActivity(PostSendActivity.class, intent).setup().get();
        TestHost.await(() -> row(chooser, name) != null);
        return chooser;
    }

    /**
     * The first list row of the screen that shows the text, or null.
     */
    public static View row(Activity activity, String text) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.layout_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 12 && Math.abs(Color.green(pixel) - Color.green(color)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 12;
    }

    /**
     * A finger gesture: each frame gives the x, y of each finger down; a second finger is put
     * down when a frame first names it, and all are lifted after the last frame.
     */
    public static void gesture(View view, float[]... frames) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(start, start, MotionEvent.ACTION_DOWN, frames[0]));
        for (int i = 1; i < frames.length; i++) {
            int action = frames[i].length > frames[i - 1].length
                    ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(event(start, start + 20 * i, action, frames[i]));
        }
        float[] last = frames[frames.length - 1];
        long end = start + 20 * frames.length;
        if (last.length > 2) {
            view.dispatchTouchEvent(event(start, end, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last));
        }
        view.dispatchTouchEvent(event(start, end, MotionEvent.ACTION_UP, new float[]{last[0], last[1]}));
        TestHost.await(() -> true);
    }

    private static MotionEvent event(long down, long time, int action, float[] xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
