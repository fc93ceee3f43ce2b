/*
 * Caches the user's notifications in the database by page and pulls missing or newest pages from
 * the server. A downloaded page replaces the stored one: the page is deleted, the stamped items
 * are written in reverse order, and the page is read back. Incoming live notifications are either
 * forwarded straight to a publish subject or first filed onto the last page and then forwarded. A
 * suspend flag set by callers changes how incoming notifications are marked as seen.
 */
package com.brararen.deeme.tools.data;

import android.support.annotation.NonNull;

import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class NotificationDataManager {

    private final IDeemeDatabase database;
    private final DeemeService deemeService;
    /**
     * Created here and handed out by getNotificationsObservable. Live notifications reach
     * subscribers only through it, and as a PublishSubject it replays nothing to late subscribers.
     */
    private final PublishSubject<Notification> notificationObserver;
    /**
     * When true, incoming notifications are stored and forwarded with seen set to 1 instead of
     * their own value.
     */
    private boolean suspendNotifications;

    public NotificationDataManager(IDeemeDatabase database, DeemeService deemeService) {
        this.database = database;
        this.deemeService = deemeService;
        notificationObserver = PublishSubject.create();
    }

    public void setSuspendNotifications(boolean suspendNotifications) {
        this.suspendNotifications = suspendNotifications;
    }

    public Observable<Long> getLastNotificationPageNumber() {
        return database.queryLastNotificationsPage();
    }

    /**
     * Emits the cached newest page first, then the server's newest page after it is stored. The
     * server call starts only after the database observable completes. Its errors are dropped, so
     * the cached page alone still completes the stream.
     */
    public Observable<PagedItems<Notification>> getLastNotificationsPage(final UUID userId, final long itemsPerPage) {
        return Observable.concat(getLastNotificationsFromDatabase(itemsPerPage), getLastNotificationsFromServer(userId)
                .onErrorResumeNext(Observable.<PagedItems<Notification>>empty()));
    }

    /**
     * Uses the database's last page number as the page to read. itemsPerPage is only copied into
     * the result.
     */
    public Observable<PagedItems<Notification>> getLastNotificationsFromDatabase(final long itemsPerPage) {
        return getLastNotificationPageNumber()
                .flatMap(new Func1<Long, Observable<PagedItems<Notification>>>() {
                    @Override
                    public Observable<PagedItems<Notification>> call(final Long pageNumber) {
                        return queryNotificationPage(pageNumber, itemsPerPage);
                    }
                });
    }

    @NonNull
    private Observable<PagedItems<Notification>> queryNotificationPage(final Long pageNumber, final long itemsPerPage) {
        return database.queryNotificationsPage(pageNumber)
                .map(new Func1<List<Notification>, PagedItems<Notification>>() {
                    @Override
                    public PagedItems<Notification> call(List<Notification> notifications) {
                        PagedItems<Notification> items = new PagedItems<>();
                        items.items = notifications;
                        items.page = pageNumber;
                        items.itemsPerPage = itemsPerPage;
                        return items;
                    }
                });
    }

    /**
     * The page number in the server response, not the database's last page, decides which stored
     * page is replaced and re-read.
     */
    public Observable<PagedItems<Notification>> getLastNotificationsFromServer(UUID userId) {
        return deemeService.getLastNotifications(userId)
                .flatMap(new Func1<PagedItems<Notification>, Observable<PagedItems<Notification>>>() {
                    @Override
                    public Observable<PagedItems<Notification>> call(PagedItems<Notification> notifications) {
                        return updateDatabase(notifications);
                    }
                });
    }

    public Observable<PagedItems<Notification>> getNotificationsPage(final UUID userId, final long page, final long itemsPerPage) {
        return getNotificationsPageOrDownload(userId, page, itemsPerPage);
    }

    /**
     * Any size mismatch triggers a download of the whole page. Example: with itemsPerPage 20, a
     * cached page of 12 goes to the server, and so does an empty one. Only exactly 20 rows are
     * served from the database.
     */
    private Observable<PagedItems<Notification>> getNotificationsPageOrDownload(final UUID userId, final long page, final long itemsPerPage) {
        return queryNotificationPage(page, itemsPerPage)
                .flatMap(new Func1<PagedItems<Notification>, Observable<PagedItems<Notification>>>() {
                    @Override
                    public Observable<PagedItems<Notification>> call(PagedItems<Notification> notificationPagedItems) {
                        Observable<PagedItems<Notification>> results;
                        if (notificationPagedItems.items.size() != itemsPerPage)
                            results = getNotificationsFromServer(userId, page);
                        else
                            results = Observable.just(notificationPagedItems);
                        return results;
                    }
                });
    }

    private Observable<PagedItems<Notification>> getNotificationsFromServer(final UUID userId, final long page) {
        return deemeService.getNotifications(userId, page)
                .flatMap(new Func1<PagedItems<Notification>, Observable<PagedItems<Notification>>>() {
                    @Override
                    public Observable<PagedItems<Notification>> call(PagedItems<Notification> notifications) {
                        return updateDatabase(notifications);
                    }
                });
    }

    /**
     * Replaces rather than merges: the insert runs only after the page delete emits, so old rows
     * of that page are gone. The result is the page as re-read, with the download's page and
     * itemsPerPage.
     */
    private Observable<PagedItems<Notification>> updateDatabase(final PagedItems<Notification> items) {
        return database.deleteNotificationsPage(items.page)
                .flatMap(new Func1<Void, Observable<List<Notification>>>() {
                    @Override
                    public Observable<List<Notification>> call(Void aVoid) {
                        List<Notification> notifications = getPagedReversedList(items);
                        return database.createOrUpdate(notifications);
                    }
                })
                .flatMap(new Func1<List<Notification>, Observable<PagedItems<Notification>>>() {
                    @Override
                    public Observable<PagedItems<Notification>> call(List<Notification> notifications) {
                        return queryNotificationPage(items.page, items.itemsPerPage);
                    }
                });
    }

    /**
     * Builds a new list in reverse server order, so server items A, B, C are written as C, B, A.
     * Each item is mutated in place and gets the download's page and seen 2. An item with a null
     * author takes its resource as author.
     */
    private List<Notification> getPagedReversedList(final PagedItems<Notification> items) {
        List<Notification> reversedItems = new ArrayList<>();
        for (int i = items.items.size() - 1; i >= 0; i--) {
            Notification notification = items.items.get(i);
            notification.page = items.page;
            notification.seen = 2;
            if(notification.author == null) notification.author = notification.resource;
            reversedItems.add(notification);
        }
        return reversedItems;
    }

    /**
     * Deletes on the server first. The local row is removed only after the server call emits, so a
     * server error leaves the database untouched.
     */
    public Observable<Integer> delete(final UUID id) {
        return deemeService.deleteNotification(id)
                .flatMap(new Func1<Void, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(Void aVoid) {
                        return database.deleteNotification(id);
                    }
                });
    }

    public Observable<Notification> createOrUpdate(final Notification notification) {
        return database.createOrUpdate(notification);
    }

    public Observable<Integer> setAllSeen() {
        return database.updateNotificationsSeen();
    }

    /**
     * Notifications that shouldSaveToDatabase rejects are forwarded at once and never stored. The
     * rest reach subscribers only after the save emits, carrying what the write returned.
     */
    public void addNewNotification(final Notification notification) {
        if(suspendNotifications)
            notification.seen = 1;
        if (!Notification.shouldSaveToDatabase(notification))
            notificationObserver.onNext(notification);
        else {
            saveNotification(notification)
                    .subscribe(new SimpleSubscriber<Notification>(){
                        @Override
                        public void onNext(Notification notification) {
                            notificationObserver.onNext(notification);
                        }
                    });
        }
    }

    /**
     * Files the notification on the current last page, which is read just before the write. The
     * passed object is modified.
     */
    private Observable<Notification> saveNotification(final Notification item) {
        return getLastNotificationPageNumber()
                .flatMap(new Func1<Long, Observable<Notification>>() {
                    @Override
                    public Observable<Notification> call(final Long lastPage) {
                        item.page = lastPage;
                        return createOrUpdate(item);
                    }
                });
    }

    public Observable<Long> getUnseenNotificationsCount() {
        return database.queryUnseenNotificationsCount();
    }

    public PublishSubject<Notification> getNotificationsObservable() {
        return notificationObserver;
    }
}
