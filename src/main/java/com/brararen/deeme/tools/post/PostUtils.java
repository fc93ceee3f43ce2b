/*
 * Turns a post being created into final bitmaps and files. It builds a 1080 by 1920 background
 * from a color, a filtered image or a video frame, draws the icons on it, then draws the post's
 * text. preparePostForSending saves the result and a thumbnail and sets the post's image uri and
 * background color. savePost inserts the image or video into device storage. getPostUriForSending
 * redraws the text onto the saved image for sharing.
 */
package com.brararen.deeme.tools.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Font;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.post.create.utils.IconsDrawer;
import com.brararen.deeme.post.create.views.DrawableIcon;
import com.brararen.deeme.tools.FileUtils;
import com.brararen.deeme.tools.FiltersManager;
import com.brararen.deeme.tools.ImageUtils;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.font.FontsManager;

import java.io.File;
import java.util.List;

import rx.functions.Func1;

public class PostUtils {
    private final Context context;
    private FontsManager fontsManager;

    private final Post post;
    private final Bitmap originalImage;
    private final List<DrawableIcon> icons;


    public PostUtils(Context context, FontsManager fontsManager, Post post, Bitmap originalImage, List<DrawableIcon> icons) {
        this.context = context;
        this.fontsManager = fontsManager;
        this.post = post;
        this.originalImage = originalImage;
        this.icons = icons;
    }

    /**
     * Uses its context and post arguments, not the fields. Videos are shared as their own file.
     * For images, the saved file is decoded as mutable so a Canvas can draw on it; the text is
     * drawn, and the result is written to a fixed file in an app external folder before the share
     * uri is made.
     */
    public Uri getPostUriForSending(Context context, Post post) {
        Uri uri;

        if (post.type == PostType.VIDEO) {
            uri = FileUtils.getShareUri(context, new File(post.videoUri.getPath()));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(post.imageUri.getPath(), options);
            drawText(context, post, bitmap);

            File folder = context.getExternalFilesDir(context.getString(R.string.send_image_folder));
            File postFile = new File(folder, context.getString(R.string.send_image_file));
            FileUtils.saveBitmap(postFile, bitmap);
            uri = FileUtils.getShareUri(context, postFile);
        }

        return uri;
    }

    private void drawText(Context context, Post post, Bitmap postImage) {
        // Does nothing when the text is null or empty.
        if (post.text != null && post.text.length() != 0) {
            Canvas canvas = new Canvas(postImage);

            if (post.fontName == null) {
                new PostTextUtils(null, post, canvas).draw(context);
            } else {
                // Blocks the calling thread until the typeface Observable emits its first value.
                // An error yields a null font, which is then handled like the no-font case.
                Font font = fontsManager.getPostTypeface(post.fontName)
                        .onErrorReturn(new Func1<Throwable, Font>() {
                            @Override
                            public Font call(Throwable throwable) {
                                return null;
                            }
                        }).toBlocking().first();
                new PostTextUtils(font, post, canvas).draw(context);
            }
        }
    }

    /**
     * The thumbnail is named from the image uri set just before, so savePostImage must run first.
     * The background color is then taken from the finished image, with the text already drawn.
     */
    public void preparePostForSending(int undrawableWidth, int undrawableHeight) {

        Bitmap postImage = combineIcons(undrawableWidth, undrawableHeight);
        drawText(context, post, postImage);

        post.imageUri = FileUtils.savePostImage(context, postImage);

        // The thumbnail is requested at 360 by 640, a third of the 1080 by 1920 image on each
        // side.
        Bitmap postThumb = ImageUtils.createThumbnailFromBitmap(postImage, 360, 640);
        FileUtils.savePostThumb(context, postThumb, post.imageUri.getLastPathSegment());

        post.backgroundColor = getBackgroundColor(postImage);
    }

    public String savePost(int undrawableWidth, int undrawableHeight) {
        String savedImageUri;

        if (post.type == PostType.VIDEO) {
            savedImageUri = FileUtils.insertVideo(context, post.videoUri);
        } else {
            Bitmap postImage = combineIcons(undrawableWidth, undrawableHeight);
            drawText(context, post, postImage);
            savedImageUri = FileUtils.insertImage(context, postImage);
        }

        return savedImageUri;
    }

    private String getBackgroundColor(Bitmap postImage) {
        Palette palette = Palette.from(postImage).generate();
        // Uses the palette's light muted color, or 0 if none is found, converted to a color
        // string.
        int lightMutedColor = palette.getLightMutedColor(0);

        return Utils.intToStringColor(lightMutedColor);
    }

    private Bitmap combineIcons(int screenWidth, int vHeight) {
        Bitmap image = getBackgroundImage();
        IconsDrawer iconsDrawer = new IconsDrawer(icons, 1920.0F, screenWidth, vHeight);
        return iconsDrawer.drawIcons(image);
    }

    @Nullable
    private Bitmap getBackgroundImage() {
        // Only COLOR and IMAGE are checked. Every other type, VIDEO included, takes a preview
        // frame from the video file.
        return post.type == PostType.COLOR ? getImageFromColor() : post.type == PostType.IMAGE ? getImageFromImage() : getImageFromVideo();
    }

    private Bitmap getImageFromVideo() {
        return ImageUtils.cropWithPadding(ImageUtils.createVideoPreview(post.videoUri.getPath()), 1080, 1920);
    }

    private Bitmap getImageFromImage() {
        Bitmap image = ImageUtils.cropWithPadding(originalImage, 1080, 1920);
        return FiltersManager.getInstance().applyFilter(context, post.filter, image, true);
    }

    private Bitmap getImageFromColor() {
        Bitmap solidColor = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // backgroundColor must be a string Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // it throws IllegalArgumentException.
        solidColor.eraseColor(Color.parseColor(post.backgroundColor));
        return solidColor;
    }
}
