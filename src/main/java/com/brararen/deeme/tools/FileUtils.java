/*
 * File helpers for post media. They read bytes from content URIs and write bitmaps and streams to
 * private app storage, to a public folder under Pictures, or to the cache. They also delete a
 * post's local files, build typed upload bodies, and make FileProvider share URIs. The gallery and
 * cache methods chain downloads from DownloadManager into these writers and return Rx observables.
 * Files written to the public folder are announced to the media scanner. Most writers catch their
 * IOExceptions, print them, and report failure as null, false, an empty file or an Rx error rather
 * than throwing.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.analytics.FlurryAnalytics;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.network.TypedBitmap;
import com.brararen.deeme.tools.post.PostSendUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.UUID;

import retrofit.mime.TypedFile;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

    private FileUtils() {
        // No public constructor.
    }

    /**
     * Returns null when the URI cannot be opened or read. Once the stream is open, it is closed in
     * finally.
     */
    public static byte[] getBytesFromUri(Context context, Uri uri) {
        byte[] result = null;
        try {
            InputStream stream = context.getContentResolver().openInputStream(
                    uri);
            try {
                result = getBytes(stream);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads in 1 KB chunks until read returns -1. A 2500-byte stream takes three reads (1024,
     * 1024, 452) and yields 2500 bytes.
     */
    private static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Returns true only when every byte was copied and the file was closed. The input stream is
     * left open for the caller, and a failed copy may leave a partial file, which the callers
     * below delete.
     */
    public static boolean writeInputStream(String path, InputStream inputStream) {
        boolean succes = false;
        try {
            OutputStream outputStream = new FileOutputStream(path);
            try {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }
            } finally {
                outputStream.close();
            }
            succes = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succes;
    }

    @Nullable
    public static Uri savePostImage(Context context, Bitmap image) {
        // A random UUID name, so each call creates a new file in the app's private files folder.
        final String fileName = UUID.randomUUID().toString() + ".jpg";
        return savePostFile(context, image, 50, fileName);
    }

    @Nullable
    public static Uri savePostThumb(Context context, Bitmap image, String postFileName) {
        // The thumbnail name comes from the post file's name, for example "abc.jpg" becomes
        // "abc_thumb.jpg".
        return savePostFile(context, image, 50, postFileName.replace(".jpg", "_thumb.jpg"));
    }

    @Nullable
    public static Uri savePostFile(Context context, Bitmap image, int quality, String fileName) {
        String filePath = context.getFilesDir().getAbsolutePath();
        Uri fileUri;

        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            final OutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                image.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            } finally {
                outputStream.close();
            }
            // The result of compress is not checked. A URI is returned whenever the file could be
            // opened and closed.
            fileUri = Uri.parse("file://" + filePath + "/" + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            fileUri = null;
        }

        return fileUri;
    }

    /**
     * Deletes the image, its thumbnail (path from PostSendUtils.getUnsentThumbUri) and the video.
     * The delete results are ignored, so missing files raise no error.
     */
    public static void deletePostImage(Post post) {
        if (post.imageUri != null) {
            File image = new File(post.imageUri.getPath());
            image.delete();
            File thumb = new File(PostSendUtils.getUnsentThumbUri(post.imageUri.getPath()));
            thumb.delete();
        }
        if (post.videoUri != null) {
            File video = new File(post.videoUri.getPath());
            video.delete();
        }
    }

    /**
     * Videos are streamed into the public folder; images are downloaded as bitmaps and then
     * written. Work is subscribed on the IO scheduler and results arrive on the main thread. The
     * context must be a BaseActivity, because messages are shown through that cast.
     */
    public static void saveToGallery(final Context context, final Post post) {
        if (VideoManager.isVideo(post.media.contentType)) {
            FileUtils.saveVideoToGallery(context, post)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<File>() {
                        @Override
                        public void onNext(File file) {
                            // A null file means the public folder could not be made; no message is
                            // shown then.
                            if (file != null) {
                                ((BaseActivity) context).showMessage(R.string.text_post_saved_to_gallery);
                                logSaveToGalleryEvent();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ((BaseActivity) context).showMessage(R.string.error_unknown);
                            throwable.printStackTrace();
                        }
                    });
        } else {
            downloadAndSaveImageToGallery(context, post);
        }
    }

    private static void logSaveToGalleryEvent() {
        FlurryAnalytics.sendEvent("save_to_gallery",
                "location", FlurryAnalytics.VALUES_SAVE_TO_GALLERY[1]);
    }

    private static void downloadAndSaveImageToGallery(final Context context, final Post post) {
        DownloadManager.downloadImage(post.media.uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Bitmap>() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        ((BaseActivity) context).showMessage(R.string.error_unknown);
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        // Because results are observed on the main thread, insertImage compresses
                        // and writes the bitmap on the main thread.
                        if (insertImage(context, bitmap) != null) {
                            ((BaseActivity) context).showMessage(R.string.text_post_saved_to_gallery);
                            logSaveToGalleryEvent();
                        } else {
                            ((BaseActivity) context).showMessage(R.string.error_unknown);
                        }
                    }
                });
    }

    /**
     * Each downloaded stream goes to a new timestamped .mp4 file in the public folder. The
     * observable emits the file, emits null when the folder is unavailable, or errors when writing
     * fails. The input stream is closed in every branch. No scheduler is set here, so the caller
     * chooses one.
     */
    public static Observable<File> saveVideoToGallery(final Context context, Post post) {
        return DownloadManager.downloadContent(post.media.uri)
                .flatMap(new Func1<InputStream, Observable<File>>() {
                    @Override
                    public Observable<File> call(InputStream inputStream) {
                        File file = generateVideoFileName();
                        Observable<File> fileObservable;
                        if (file != null) {
                            // The file is scanned and emitted only when the whole stream was
                            // written.
                            if (writeInputStream(file.getPath(), inputStream)) {
                                scanFile(context, file);
                                fileObservable = Observable.just(file);
                            } else {
                                file.delete();
                                fileObservable = Observable.<File>error(new IOException("Video could not be saved"));
                            }
                        } else {
                            // Emits a null item rather than an error, which saveToGallery's onNext
                            // checks for.
                            fileObservable = Observable.just(null);
                        }
                        closeQuietly(inputStream);
                        return fileObservable;
                    }
                });
    }

    /**
     * Insert file in public storage.
     */
    @Nullable
    public static String insertImage(Context context, Bitmap bitmap) {
        // Writes a JPEG at quality 80. Returns the absolute path, or null when the bitmap is null,
        // the folder is unavailable, or an IOException occurs.
        try {
            File file = generateImageFileName();

            if (bitmap != null && file != null) {
                OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
                // The stream is closed only when compress returns normally.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                outStream.close();
                scanFile(context, file);
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static String insertVideo(Context context, Uri videoUri) {
        // Copies a local video file into the public folder. Returns the new path, or null when the
        // folder is missing or the copy fails.
        File src = new File(videoUri.getPath());
        File dst = generateVideoFileName();

        dst = (dst != null) ? copy(src, dst) : null;

        String savedPath = null;
        if (dst != null) {
            scanFile(context, dst);
            savedPath = dst.getAbsolutePath();
        }
        return savedPath;
    }

    private static void closeQuietly(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void scanFile(Context context, File file) {
        // Asks the media scanner to index the file so gallery apps list it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    @Nullable
    public static File getRecorderFile(File dir) {
        // A null dir gives null; otherwise the name is built from the current time, for example
        // "video-1700000000000.mp4".
        File file = null;
        if (dir != null) {
            file = new File(dir.getAbsolutePath() + File.separator +
                    "video-" + System.currentTimeMillis() + ".mp4");
        }
        return file;
    }

    @Nullable
    private static File generateVideoFileName() {
        File file = null;

        File dir = getPublicStorageDir();
        if (dir != null) {
            file = new File(dir.getAbsolutePath() +
                    File.separator + "DeeMe" + "-" + System.currentTimeMillis() + ".mp4");
        }

        return file;
    }

    @Nullable
    private static File generateImageFileName() {
        File file = null;

        File dir = getPublicStorageDir();
        if (dir != null) {
            file = new File(dir.getAbsolutePath() +
                    File.separator + "DeeMe" + "-" + System.currentTimeMillis() + ".jpg");
        }

        return file;
    }

    @Nullable
    private static File getPublicStorageDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "DeeMe");

        // mkdirs returns false when the folder already exists, so isDirectory tells an existing
        // folder from a failed creation. Only the latter yields null.
        if (!file.mkdirs() && !file.isDirectory()) {
            Log.e(TAG, "Directory not created");
            file = null;
        }

        return file;
    }

    @Nullable
    public static File copy(File src, File dst) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies the whole source through one channel transfer call. Returns dst, or null
            // after an IOException; both streams are closed in finally.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (IOException io) {
            io.printStackTrace();
            dst = null;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
        return dst;
    }

    @NonNull
    public static TypedFile getTypedFile(@NonNull String filePath) {
        File originalFile = new File(filePath);
        String mimeType = getMimeType(filePath);
        if (mimeType == null) {
            // Unknown extensions fall back to "application/unknown", so the TypedFile always has a
            // type.
            mimeType = "application/unknown";
        }
        return new TypedFile(mimeType, originalFile);
    }

    @NonNull
    public static TypedBitmap getTypedBitmap(byte[] bitmap) {
        // The bytes are labeled image/jpeg without checking their content.
        return new TypedBitmap("image/jpeg", bitmap);
    }

    @Nullable
    public static String getMimeType(@NonNull String url) {
        String type = null;
        // The extension comes from the URL's last segment, for example "clip.mp4" gives "mp4" and
        // then "video/mp4". No extension, or an unknown one, gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static Observable<Uri> saveToCache(final Context context, Post post) {
        // Writes the downloaded media under a random name in the external cache and emits a share
        // URI for it. The URI only works if the FileProvider's paths include that folder.
        if (VideoManager.isVideo(post.media.contentType)) {
            return DownloadManager.downloadContent(post.media.uri)
                    .flatMap(new Func1<InputStream, Observable<Uri>>() {
                        @Override
                        public Observable<Uri> call(InputStream inputStream) {
                            File file = new File(context.getExternalCacheDir() + File.separator + UUID.randomUUID().toString() + ".mp4");
                            boolean written = writeInputStream(file.getPath(), inputStream);
                            closeQuietly(inputStream);
                            // A failed write deletes the partial file and turns into an Rx error,
                            // so no URI for a broken file is emitted.
                            if (!written) {
                                file.delete();
                                return Observable.<Uri>error(new IOException("Video could not be cached"));
                            }
                            return Observable.just(getShareUri(context, file));
                        }
                    });
        } else {
            return DownloadManager.downloadImage(post.media.uri)
                    .flatMap(new Func1<Bitmap, Observable<Uri>>() {
                        @Override
                        public Observable<Uri> call(Bitmap bitmap) {
                            File file = new File(context.getExternalCacheDir() + File.separator + UUID.randomUUID().toString() + ".jpg");
                            saveBitmap(file, bitmap);
                            // saveBitmap swallows its errors, so an empty or missing file (length
                            // 0) is the only failure signal.
                            if (file.length() == 0) {
                                return Observable.<Uri>error(new IOException("Image could not be cached"));
                            }
                            return Observable.just(getShareUri(context, file));
                        }
                    });
        }
    }

    /**
     * A content Uri from the app's FileProvider, which the app that receives it can read with the
     * granted permission. The file must lie in a folder that res/xml/file_paths.xml names.
     */
    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void saveBitmap(File file, Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            // false means the file is overwritten, not appended to. JPEG quality is 90.
            fos = new FileOutputStream(file, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getCachedVideoFile(Context context, String filepath) {
        // The name is the URL's last path segment, so the same remote path always maps to the same
        // cache file. For example ".../v/abc.mp4" becomes "<cache>/abc.mp4".
        String fileName = Uri.parse(filepath).getLastPathSegment();
        return new File(getCacheDir(context) + File.separator + fileName);
    }

    public static Observable<File> downloadVideoToCache(final Context context, final String filepath) {
        // Downloads on DownloadManager's scheduler. If writing fails, the file is deleted and the
        // thrown IllegalStateException reaches subscribers as onError.
        return DownloadManager.downloadContent(filepath)
                .subscribeOn(DownloadManager.getScheduler())
                .map(new Func1<InputStream, File>() {
                    @Override
                    public File call(InputStream inputStream) {
                        final File videoFile = getCachedVideoFile(context, filepath);
                        boolean written = writeInputStream(videoFile.getPath(), inputStream);
                        closeQuietly(inputStream);
                        if (!written) {
                            videoFile.delete();
                            throw new IllegalStateException("Video could not be cached");
                        }
                        return videoFile;
                    }
                });
    }

    private static File getCacheDir(Context context) {
        // Prefers the external cache; when getExternalCacheDir returns null, such as when external
        // storage is unavailable, falls back to the internal cache.
        return (context.getExternalCacheDir() != null) ?
                context.getExternalCacheDir() : context.getCacheDir();
    }
}
