package com.brararen.deeme.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Downloads files (post media, icons, fonts) by their absolute URL with a plain OkHttp client,
 * without the API's auth headers. The work runs when subscribed, on the subscriber's scheduler.
 */
public final class DownloadManager {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Scheduler scheduler = Schedulers.from(Executors.newFixedThreadPool(3));

    private DownloadManager() {
    }

    /**
     * Scheduler for downloads, so they don't queue behind other io work.
     */
    public static Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Emits the whole body, read into memory, then completes. An HTTP error status is an
     * IOException.
     */
    public static Observable<InputStream> downloadContent(final String url) {
        return Observable.create(new Observable.OnSubscribe<InputStream>() {
            @Override
            public void call(Subscriber<? super InputStream> subscriber) {
                try {
                    subscriber.onNext(new ByteArrayInputStream(download(url)));
                    subscriber.onCompleted();
                } catch (IOException | RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    public static Observable<Bitmap> downloadImage(final String url) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    byte[] bytes = download(url);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) throw new IOException("Not an image: " + url);
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();
                } catch (IOException | RuntimeException e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("HTTP " + response.code() + ": " + url);
        }
        return response.body().bytes();
    }
}
