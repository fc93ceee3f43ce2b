/*
 * Turns font records from the database into Typefaces by trying an in-memory map, then a file kept
 * by the cache manager, then a download. Each loaded Typeface is set on the Font passed in and is
 * remembered by fontName. The by-name lookup loads every stored font as a map and resolves the
 * matching record. updateFonts fetches the list from the service, saves it and resolves each saved
 * font, which fills the file cache.
 */
package com.brararen.deeme.tools.font;

import android.graphics.Typeface;

import com.brararen.deeme.models.Font;
import com.brararen.deeme.tools.CacheManager;
import com.brararen.deeme.tools.DownloadManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fonts manager. Cache font files too.
 */
public class FontsManager {
    private final IDeemeDatabase database;
    private DeemeService service;
    private final CacheManager cacheManager;
    private final Scheduler scheduler;
    /**
     * Keyed by fontName. It is written both on the private scheduler and on the download
     * scheduler, so it must be a concurrent map.
     */
    private final Map<String, Typeface> cache = new ConcurrentHashMap<>();

    public FontsManager(IDeemeDatabase database, DeemeService service, CacheManager cacheManager) {
        this.database = database;
        this.service = service;
        this.cacheManager = cacheManager;
        // Memory and disk lookups run one at a time on this single background thread.
        scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    }

    public Observable<Font> getPostTypeface(final String fontName){
        return getPostFonts().flatMap(new Func1<Map<String, Font>, Observable<Font>>() {
            @Override
            public Observable<Font> call(Map<String, Font> fonts) {
                // fontName must match a stored font's fontName, because the overload reads
                // font.fontName from whatever the map returns.
                return getPostTypeface(fonts.get(fontName));
            }
        });
    }

    public Observable<Font> getPostTypeface(final Font font){
        Observable<Font> observable;
        // A cache hit still emits asynchronously on the private scheduler. It sets the typeface on
        // the caller's Font and emits that same object.
        if(cache.containsKey(font.fontName)) {
            font.typeface = cache.get(font.fontName);
            observable = Observable.just(font).subscribeOn(scheduler);
        } else {
            // A null file means nothing is stored under this name, so the font is downloaded
            // instead.
            final File file = cacheManager.getFile(font.fontName);
            observable = file != null ?
                    getPostTypefaceFromCache(file, font).subscribeOn(scheduler) :
                    getPostTypefaceFromNetwork(font).subscribeOn(scheduler);
        }
        return observable;
    }

    private Observable<Font> getPostTypefaceFromCache(final File file, final Font font) {
        return Observable.create(new Observable.OnSubscribe<Font>() {
            @Override
            public void call(Subscriber<? super Font> subscriber) {
                try {
                    font.typeface = Typeface.createFromFile(file);
                    subscriber.onNext(font);
                    subscriber.onCompleted();
                } catch (RuntimeException e) {
                    // Removes the file that failed to decode before it reports the error, so the
                    // same unreadable file is not left for the next lookup.
                    file.delete();
                    subscriber.onError(e);
                }
            }
        }).map(new Func1<Font, Font>() {
            @Override
            public Font call(Font typeface) {
                // This map step runs only after onNext, so only typefaces that decoded
                // successfully reach the cache.
                cache.put(font.fontName, font.typeface);
                return typeface;
            }
        });
    }

    private Observable<Font> getPostTypefaceFromNetwork(final Font font){
        // In RxJava the subscribeOn nearest the source takes effect, so the download runs on the
        // download manager's scheduler and not on the private one.
        return DownloadManager.downloadContent(font.fontFileUri).subscribeOn(DownloadManager.getScheduler())
                .map(new Func1<InputStream, Font>() {
                    @Override
                    public Font call(InputStream inputStream) {
                        // The stream is written to the file cache first and decoded from the
                        // stored path, so later calls can take the disk path.
                        String path = cacheManager.store(font.fontName, inputStream);
                        font.typeface = Typeface.createFromFile(path);
                        cache.put(font.fontName, font.typeface);
                        return font;
                    }
                });
    }

    public Observable<List<Font>> getPostFontsList(){
        return database.queryFonts();
    }

    public Observable<Map<String,Font>> getPostFonts(){
        return getPostFontsList().map(new Func1<List<Font>, Map<String, Font>>() {
            @Override
            public Map<String, Font> call(List<Font> fonts) {
                // Duplicate fontNames keep the last record in list order.
                ConcurrentHashMap<String,Font> fontsMap = new ConcurrentHashMap<>();
                for (Font font : fonts) {
                    fontsMap.put(font.fontName, font);
                }
                return fontsMap;
            }
        });
    }

    /**
     * Emits one Font for each saved font as it resolves. Because flatMap merges the results, the
     * order follows completion, and an error in any single font ends the whole stream.
     */
    public Observable<Font> updateFonts(){
        return service.getFonts().flatMap(new Func1<List<Font>, Observable<List<Font>>>() {
            @Override
            public Observable<List<Font>> call(final List<Font> fonts) {
                return database.createFonts(fonts);
            }
        }).flatMap(new Func1<List<Font>, Observable<Font>>() {
            @Override
            public Observable<Font> call(List<Font> fonts) {
                return Observable.from(fonts).flatMap(new Func1<Font, Observable<Font>>() {
                    @Override
                    public Observable<Font> call(final Font font) {
                        return getPostTypeface(font);
                    }
                });
            }
        });
    }
}
