/*
 * Turns icons into SVG pictures and 100-pixel bitmaps, and loads the list of icon packs. Raw SVG
 * bytes are cached under the icon id plus "-svg" and rendered bitmaps as temp files under the id
 * plus "-bmp", so each step first checks the cache and falls back to the step below it: bitmap,
 * then parsed SVG, then a download. Icon packs are read from the database and, when none are
 * stored, fetched page by page from the network service, saved through the database and shared
 * with concurrent callers through one replayed observable.
 */
package com.brararen.deeme.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class IconsManager {

    private IDeemeDatabase database;
    private CacheManager cacheManager;

    public IconsManager(IDeemeDatabase database, CacheManager cacheManager) {
        this.database = database;
        this.cacheManager = cacheManager;
    }

    public Observable<SVG> getIconSVG(final Icon icon) {

        return Observable.create(new Observable.OnSubscribe<SVG>() {
            @Override public void call(Subscriber<? super SVG> subscriber) {
                // A cache hit skips the network; a miss downloads and caches the bytes before
                // parsing.
                InputStream inputStream = cacheManager.get(icon.id + "-svg");
                if (inputStream == null) {
                    // Blocks the subscribing thread until the download emits, even though the
                    // download itself runs on the download scheduler.
                    inputStream = downloadIcon(icon).toBlocking().first();
                }

                SVG svg = SVGParser.getSVGFromInputStream(inputStream);

                subscriber.onNext(svg);
                subscriber.onCompleted();
            }
        });
    }

    public Observable<String> getIconBitmap(final Icon icon) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // A cached temp file name is emitted directly; otherwise the SVG is loaded,
                // rendered, stored and its new name emitted.
                String nameFile = cacheManager.getTempFile(icon.id + "-bmp");
                if (nameFile == null) {
                    SVG svg = getIconSVG(icon).toBlocking().first();
                    Picture picture = svg.getPicture();
                    Bitmap bitmap = createIconBitmap(picture);
                    nameFile = cacheManager.setTempFile(icon.id + "-bmp", bitmap);
                    subscriber.onNext(nameFile);
                    subscriber.onCompleted();
                } else {
                    subscriber.onNext(nameFile);
                    subscriber.onCompleted();
                }
            }
        });
    }

    public Observable<InputStream> downloadIcon(final Icon icon) {

        return DownloadManager.downloadContent(icon.iconFileUri)
            .subscribeOn(DownloadManager.getScheduler())
            .map(new Func1<InputStream, InputStream>() {
                @Override public InputStream call(InputStream inputStream) {
                    // The response is buffered once so the same bytes can feed both the cache and
                    // the caller, each through its own ByteArrayInputStream, since a stream can be
                    // read only once.
                    byte[] bytes = Utils.toByteArray(inputStream);

                    // With no bytes nothing is cached and the original stream is handed on as it
                    // is.
                    if (bytes.length > 0) {
                        InputStream byteInputStream = new ByteArrayInputStream(bytes);
                        cacheManager.set(icon.id + "-svg", byteInputStream);

                        inputStream = new ByteArrayInputStream(bytes);
                    }

                    return inputStream;
                }
            });
    }

    public Bitmap createIconBitmap(Picture picture) {
        final int TARGET_WIDTH = 100;
        // The scale comes from width alone: a picture 400 wide gives k = 0.25; a taller picture is
        // cut off at the bottom, a shorter one leaves the lower part of the square transparent.
        float k = TARGET_WIDTH / (float) picture.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(TARGET_WIDTH, TARGET_WIDTH, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.scale(k, k);
        canvas.drawPicture(picture);

        return bitmap;
    }

    /**
     * Holds the in-flight download so that callers arriving while it runs share it instead of
     * starting another.
     */
    private ConnectableObservable<List<IconPack>> listObservable;

    /**
     * Synchronized so two callers cannot both see null and start two downloads.
     */
    public synchronized Observable<List<IconPack>> downloadIconPacks() {
        ConnectableObservable<List<IconPack>> observable = listObservable;
        if (observable == null) {
            observable =
                Observable.create(new Observable.OnSubscribe<List<PagedItems<IconPack>>>() {
                    @Override
                    public void call(Subscriber<? super List<PagedItems<IconPack>>> subscriber) {
                        List<PagedItems<IconPack>> list = new ArrayList<>();
                        // Page 1 is fetched first because its totals decide how many more pages
                        // there are.
                        PagedItems<IconPack> subfolder =
                            AuthorizedNetworkManager.getInstance().getService().getIconPack(1)
                                .toBlocking()
                                .first();
                        list.add(subfolder);

                        long pages = getPagesCount(subfolder);
                        // The remaining pages are fetched one after another, each blocking until
                        // it arrives.
                        for (long i = 2; i <= pages; i += 1) {
                            list.add(AuthorizedNetworkManager.getInstance()
                                .getService()
                                .getIconPack(i)
                                .toBlocking()
                                .first());
                        }

                        subscriber.onNext(list);
                        subscriber.onCompleted();
                    }
                }).flatMap(new Func1<List<PagedItems<IconPack>>, Observable<List<IconPack>>>() {
                    @Override
                    public Observable<List<IconPack>> call(List<PagedItems<IconPack>> responses) {
                        List<IconPack> list = new ArrayList<>();
                        // Flattens all pages into one list in page order before it is written to
                        // the database.
                        for (PagedItems<IconPack> page : responses) {
                            for (IconPack subfolder : page.items) {
                                list.add(subfolder);
                            }
                        }

                        return database.createIconPacks(list);
                    }
                }).map(new Func1<List<IconPack>, List<IconPack>>() {
                    @Override
                    public List<IconPack> call(List<IconPack> response) {
                        // Cleared after success, so the next call downloads again. After an
                        // error the field is also cleared, so the next call retries.
                        listObservable = null;
                        return response;
                    }
                }).doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        listObservable = null;
                    }
                }).subscribeOn(Schedulers.io()).replay();
            // Stored before connect so a caller during the download reuses it; connect starts the
            // download at once, and replay hands the finished list to late subscribers.
            listObservable = observable;
            observable.connect();
        }

        return observable;
    }

    private long getPagesCount(PagedItems pagedItems) {
        // Ceiling division: 45 items at 20 per page gives 2 plus 1 for the remainder, 3 pages; 40
        // items gives exactly 2; a total of 0 gives 0, so the loop fetches nothing past page 1.
        long pagesCount = pagedItems.total / pagedItems.itemsPerPage;
        if (pagedItems.total % pagedItems.itemsPerPage != 0) {
            pagesCount += 1;
        }

        return pagesCount;
    }

    public Observable<List<IconPack>> getIconsPacks(IDeemeDatabase databaseHelper) {
        // Queries through the given database and downloads only when it returns an empty list.
        return databaseHelper.queryIconPacks().flatMap(new Func1<List<IconPack>, Observable<List<IconPack>>>() {
            @Override public Observable<List<IconPack>> call(List<IconPack> iconPacks) {
                if (iconPacks.isEmpty()) {
                    return downloadIconPacks();
                }

                return Observable.just(iconPacks);
            }
        });
    }

    public static Matrix getDefaultIconMatrix() {
        Matrix matrix = new Matrix();
        // Scales to about one sixth first, then translates, so the offset is not scaled: point (0,
        // 0) maps to (540, 480) and (600, 600) to (640, 580).
        matrix.postScale(0.166666F, 0.166666F);
        final float ICON_TRANSLATE_X = 540F;
        final float ICON_TRANSLATE_Y = 480F;
        matrix.postTranslate(ICON_TRANSLATE_X, ICON_TRANSLATE_Y);
        return matrix;
    }

    public String getTempFile(String iconName) {
        return cacheManager.getTempFile(iconName);
    }
}
