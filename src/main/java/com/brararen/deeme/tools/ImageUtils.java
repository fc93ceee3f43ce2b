/*
 * Static bitmap helpers for rotating, decoding into a mutable bitmap, making video and JPEG
 * thumbnails, and cropping to an aspect ratio. The cropping methods use
 * MathUtils.shrinkToAspectRatio to find a centered crop rectangle and then scale it so its width
 * matches the target width.
 */
package com.brararen.deeme.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;

public final class ImageUtils {

    private ImageUtils() {
    }

    public static Bitmap rotateBitmap(@NonNull Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // Filtering is on for smooth rotation; for angles that are not a multiple of 90 the result
        // grows to hold the rotated corners.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap createVideoPreview(String videoName) {
        return ThumbnailUtils.createVideoThumbnail(videoName, 2);
    }

    @Nullable
    public static Bitmap decodeByteArrayInMutable(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        // Returns null when the bytes cannot be decoded.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static byte[] createThumbnailFromUri(Uri uri, int width, int height) {

        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Scales to exactly width by height without keeping the aspect ratio, then encodes as JPEG
        // at quality 50.
        createThumbnailFromBitmap(bitmap, width, height).compress(Bitmap.CompressFormat.JPEG, 50,
                byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }

    public static Bitmap createThumbnailFromBitmap(Bitmap bitmap, int width, int height) {
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, width, height, true);

        return thumbnail;
    }

    public static Bitmap cropWithoutPadding(Bitmap sourceBitmap, int width, int height, int targetWidth, int targetHeight) {
        // The width and height arguments, not the bitmap's size, define the first centered
        // 1080:1920 region; the target crop is taken inside it, so its offsets are relative and
        // are added below. For 1440x1920 and target 540x960: the first region is 1080 wide at left
        // 180, the second spans all of it, the factor is 0.5, and the result is 540x960 taken from
        // x = 180.
        MathUtils.ImageScaling inboundScaling = MathUtils.shrinkToAspectRatio(width, height, 1080, 1920);
        MathUtils.ImageScaling outboundScaling = MathUtils.shrinkToAspectRatio(inboundScaling.width, inboundScaling.height, targetWidth, targetHeight);


        float factor = (float) targetWidth/(float) (outboundScaling.width);

        Matrix cropedMatrix = new Matrix();
        cropedMatrix.postScale(factor, factor);

        return Bitmap.createBitmap(sourceBitmap, outboundScaling.left + inboundScaling.left,
                outboundScaling.top + inboundScaling.top, outboundScaling.width, outboundScaling.height, cropedMatrix, true);
    }

    public static Bitmap cropWithPadding(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        // Crops the centered region with the target aspect, then scales it so its width equals
        // targetWidth.
        MathUtils.ImageScaling scaling = MathUtils.shrinkToAspectRatio(sourceBitmap.getWidth(), sourceBitmap.getHeight(), targetWidth, targetHeight);
        float factor = (float) targetWidth/(float) scaling.width;

        Matrix cropedMatrix = new Matrix();
        cropedMatrix.postScale(factor, factor);

        return Bitmap.createBitmap(sourceBitmap, scaling.left, scaling.top, scaling.width, scaling.height, cropedMatrix, true);
    }
}
