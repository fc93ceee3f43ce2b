/*
 * Keeps an in-memory UnseenPostsState in step with the local database and the server for one
 * account's unseen posts. A refresh first publishes the cached database rows. It then downloads
 * posts changed since the state's last-update date, fetching every page when the first response is
 * full, writes them to the database, re-queries it and publishes the full result again. Deletions
 * go to the database first and change the state only when the database emits. The itemsPerPage
 * field is shared: the download chain overwrites it from each response and the final subscriber
 * reads it.
 */
package com.brararen.deeme.tools.data;

import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.UnseenPost;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.tools.network.DeemeService;
import com.brararen.deeme.userlists.inbox.UnseenPostsState;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func1;

public class UnseenPostsDataManager {

    private final IDeemeDatabase database;
    private final DeemeService service;
    private final UnseenPostsState unseenPostsState;
    /**
     * Starts at 100 and is replaced by the page size the server reports in each first-page
     * response, so later comparisons use the server's value.
     */
    private long itemsPerPage = 100;

    public UnseenPostsDataManager(IDeemeDatabase database, DeemeService service) {
        this.database = database;
        this.service = service;
        unseenPostsState = new UnseenPostsState();
    }

    /**
     * Calls resetLastUpdate on the state before refreshing, so the refresh uses whatever date the
     * state returns after the reset rather than one stored by earlier refreshes.
     */
    public void hardRefreshUnseenPosts(final UUID accountId) {
        unseenPostsState.resetLastUpdate();
        refreshUnseenPosts(accountId);
    }

    public void refreshUnseenPosts(final UUID accountId) {
        Date lastUpdate = unseenPostsState.getLastUpdate();
        refreshUnseenPosts(accountId, lastUpdate);
    }

    /**
     * The database query must publish first so cached posts show while the download is pending.
     * The download starts only after that map step emits, and an error in either stage ends the
     * chain without a second publish.
     */
    private void refreshUnseenPosts(final UUID accountId, final Date lastUpdate) {
        database.queryUnseenPosts()
                .map(new Func1<List<UnseenPost>, Void>() {
                    @Override
                    public Void call(List<UnseenPost> items) {
                        unseenPostsState.setUnseenPosts(items);
                        return null;
                    }
                })
                .flatMap(new Func1<Void, Observable<List<UnseenPost>>>() {
                    @Override
                    public Observable<List<UnseenPost>> call(Void aVoid) {
                        return downloadUnseenPosts(accountId, lastUpdate);
                    }
                })
                .subscribe(new SimpleSubscriber<List<UnseenPost>>() {
                    @Override
                    public void onNext(List<UnseenPost> items) {
                        unseenPostsState.setUnseenPosts(items);
                        if (items.size() >= itemsPerPage) {
                        }
                    }
                });
    }

    /**
     * The date is sent with the first request only; further pages are requested by number without
     * it.
     */
    private Observable<List<UnseenPost>> downloadUnseenPosts(final UUID accountId, final Date lastUpdate) {
        String date = Utils.dateToISO8601(lastUpdate);
        return service.getUnseenPosts(accountId, date)
                .flatMap(new Func1<PagedItems<UnseenPost>, Observable<List<UnseenPost>>>() {
                    @Override
                    public Observable<List<UnseenPost>> call(final PagedItems<UnseenPost> pagedItems) {
                        itemsPerPage = pagedItems.itemsPerPage;
                        // A first response holding at least a full page means more may exist. For
                        // example, with itemsPerPage 100, a response of 100 items triggers
                        // downloadAllPages, while 40 items are passed on as they are.
                        return pagedItems.items.size() >= itemsPerPage ?
                                downloadAllPages(accountId, pagedItems) :
                                Observable.just(pagedItems.items);
                    }
                })
                .flatMap(new Func1<List<UnseenPost>, Observable<List<UnseenPost>>>() {
                    @Override
                    public Observable<List<UnseenPost>> call(final List<UnseenPost> items) {
                        return database.createOrUpdateUnseenPosts(lastUpdate, items);
                    }
                })
                .flatMap(new Func1<List<UnseenPost>, Observable<List<UnseenPost>>>() {
                    @Override
                    public Observable<List<UnseenPost>> call(List<UnseenPost> unseenPosts) {
                        // The written items are discarded and the database is read again, so the
                        // state gets every stored unseen post rather than just this download's
                        // delta.
                        return database.queryUnseenPosts();
                    }
                });
    }

    private Observable<List<UnseenPost>> downloadAllPages(final UUID accountId, PagedItems<UnseenPost> pagedItems) {
        // Requests pages 1 through getPagesCount() inclusive, so a count of 3 emits 1, 2 and 3.
        // flatMap runs the requests concurrently, so toList collects responses in completion
        // order, not page order.
        return Observable.range(1, pagedItems.getPagesCount())
                .flatMap(new Func1<Integer, Observable<PagedItems<UnseenPost>>>() {
                    @Override
                    public Observable<PagedItems<UnseenPost>> call(Integer pageNumber) {
                        return service.getUnseenPosts(accountId, pageNumber);
                    }
                })
                .toList()
                .map(new Func1<List<PagedItems<UnseenPost>>, List<UnseenPost>>() {
                    @Override
                    public List<UnseenPost> call(List<PagedItems<UnseenPost>> pagedItemsList) {
                        List<UnseenPost> items = new ArrayList<>();
                        for (PagedItems<UnseenPost> unseenPosts : pagedItemsList) {
                            for (UnseenPost unseenPost : unseenPosts) {
                                items.add(unseenPost);
                            }
                        }
                        return items;
                    }
                });
    }

    public UnseenPostsState getUnseenPostsState() {
        return unseenPostsState;
    }

    public void deleteUnseenPost(final UUID postId) {
        database.deleteUnseenPost(postId)
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer aVoid) {
                        // Runs only if the database delete emits, so a failed delete leaves the
                        // post in the state.
                        unseenPostsState.removeUnseenPost(postId);
                    }
                });
    }

    public void deleteUnseenConversation(final UUID conversationId) {
        database.deleteUnseenConversation(conversationId)
                .subscribe(new SimpleSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        unseenPostsState.removeUnseenConversation(conversationId);
                    }
                });
    }
}
