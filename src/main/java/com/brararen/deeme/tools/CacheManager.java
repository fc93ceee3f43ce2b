package com.brararen.deeme.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files kept by name in the app's cache folder: downloaded icons and fonts, and rendered icon
 * bitmaps.
 */
public class CacheManager {
    private final File dir;

    public CacheManager(Context context) {
        dir = new File(context.getCacheDir(), "files");
        dir.mkdirs();
    }

    /**
     * The stored content, or null when nothing is stored under the key.
     */
    @Nullable
    public InputStream get(String key) {
        File file = getFile(key);
        try {
            return file != null ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public void set(String key, InputStream inputStream) {
        store(key, inputStream);
    }

    /**
     * A file:// URI of the stored bitmap, or null when there is none.
     */
    @Nullable
    public String getTempFile(String name) {
        File file = getFile(name);
        return file != null ? Uri.fromFile(file).toString() : null;
    }

    /**
     * Saves the bitmap as PNG, keeping transparency, and returns its file:// URI, or null on
     * failure.
     */
    @Nullable
    public String setTempFile(String name, Bitmap bitmap) {
        File file = new File(dir, name);
        try {
            OutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
        } catch (IOException e) {
            file.delete();
        }
        return getTempFile(name);
    }

    @Nullable
    public File getFile(String name) {
        File file = new File(dir, name);
        return file.isFile() && file.length() > 0 ? file : null;
    }

    /**
     * Writes the stream to the file of that name and returns its path, or null on failure.
     */
    @Nullable
    public String store(String name, InputStream inputStream) {
        File file = new File(dir, name);
        if (FileUtils.writeInputStream(file.getPath(), inputStream)) {
            return file.getPath();
        }
        file.delete();
        return null;
    }
}
