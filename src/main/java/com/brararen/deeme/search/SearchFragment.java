/*
 * Searches users as the user types: SearchView text is throttled, empty strings are dropped, the
 * latest query is stored, and one shared stream feeds three subscribers. One clears both result
 * sections and starts the loading state, one fills the local section from the database, and one
 * fetches the first network page into the remote section. Later remote pages are requested through
 * the paged list's page listener, using the stored query. Both binders feed one adapter, local
 * rows first, and a sticky-header decoration labels the two sections.
 */
package com.brararen.deeme.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.users.UserBinder;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.views.recyclerview.PagedBinderRecyclerView;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class SearchFragment extends BaseFragment implements PagedBinderRecyclerView.PageListener, AbstractItemBinder.OnItemClickListener<User> {

    /**
     * Injected by the generated view binder and reset to null on unbind; every result callback
     * checks it for null first.
     */
    @Bind(R.id.layout_list) PagedBinderRecyclerView list;

    private final ItemListBindAdapter adapter = new ItemListBindAdapter();
    private UserBinder localBinder, remoteBinder;

    /**
     * Latest non-empty query, stored inside the stream so onNewPage can fetch later pages for it.
     */
    private String query;
    /**
     * Holds only requests for pages after the first; each new query unsubscribes it so an old page
     * is not appended to new results.
     */
    private Subscription pageSubscription;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        localBinder = new UserBinder(adapter, R.layout.item_user_horizontal);
        remoteBinder = new UserBinder(adapter, R.layout.item_user_horizontal);
        localBinder.setItemClickListener(this);
        remoteBinder.setItemClickListener(this);

        // Local must be added first, because SearchDecorator and the remote paging total both
        // assume local rows lead the adapter.
        adapter.addBinder(localBinder);
        adapter.addBinder(remoteBinder);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        SearchDecorator searchDecorator = new SearchDecorator(getContext(), localBinder, remoteBinder);
        list.addItemDecoration(new StickyRecyclerHeadersDecoration(searchDecorator));
        list.setPageListener(this);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turns change animations off, so rows rebound after data changes are not animated as
        // changes.
        animator.setSupportsChangeAnimations(false);
        list.setItemAnimator(animator);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem closeItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(closeItem);
        // The whole search stream is built here, each time the options menu is created.
        initSearchView(searchView);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initSearchView(SearchView searchView) {
        // Opens the field expanded at once while keeping iconified as its default state.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);

        // Hide the search icon
        View iconView = searchView.findViewById(R.id.search_mag_icon);
        iconView.setVisibility(View.GONE);

        // throttleWithTimeout passes a text only after 200 ms without a newer one, so typing "abc"
        // quickly yields just "abc". share() makes the three subscriptions below use one upstream
        // subscription, since each subscribe to the created observable would set a new query
        // listener and replace the previous one.
        Observable<String> searchViewObservable = getSearchViewObservable(searchView)
                .throttleWithTimeout(200, TimeUnit.MILLISECONDS)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return !s.isEmpty();
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // Stores the query before any subscriber sees it, so onNewPage always
                        // pages the query being shown.
                        SearchFragment.this.query = s;
                        return s;
                    }
                })
                .share();

        // clear results on search
        searchViewObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Drops any in-flight later-page request for the previous query.
                        if (pageSubscription != null) {
                            pageSubscription.unsubscribe();
                        }
                        // Empties both sections before new results arrive, so rows from the
                        // previous query do not stay on screen.
                        localBinder.setDataSet(new ArrayList<User>());
                        remoteBinder.setDataSet(new ArrayList<User>());
                        list.notifyLoadingStarted();
                        list.getAdapter().notifyDataSetChanged();
                    }
                });

        searchViewObservable
                .flatMap(new Func1<String, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(String s) {
                        return getDatabaseHelper().querySearch(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getLocalSubscription());

        searchViewObservable
                .switchMap(new Func1<String, Observable<PagedItems<User>>>() {
                    @Override
                    public Observable<PagedItems<User>> call(String s) {
                        return getRemoteSearchObservable(1L, s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .retry(new Func2<Integer, Throwable, Boolean>() {
                    @Override
                    public Boolean call(Integer numRetries, Throwable error) {
                        if (list == null) {
                            return true;
                        }
                        Throwable cause = error.getCause();
                        if (!(cause instanceof InterruptedIOException)) {
                            list.notifyLoadingComplete();
                            getBaseApplication().sendError(error);
                            list.getAdapter().notifyDataSetChanged();
                        }
                        return true;
                    }
                })
                .subscribe(getRemoteSubscription());
    }



    @NonNull
    private Observable<PagedItems<User>> getRemoteSearchObservable(long page, String query) {
        return AuthorizedNetworkManager.getInstance().getService().search(page, query);
    }

    @NonNull
    private Observable<String> getSearchViewObservable(final SearchView searchView) {
        // Each subscription installs a query listener on the SearchView; text is passed on only
        // while the subscriber is subscribed, and the return value tells the SearchView whether
        // the event was handled.
        return Observable
                .create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                boolean handled = false;
                                if (!subscriber.isUnsubscribed()) {
                                    handled = true;
                                    subscriber.onNext(query);
                                }
                                return handled;
                            }

                            @Override
                            public boolean onQueryTextChange(String text) {
                                boolean handled = false;
                                if (!subscriber.isUnsubscribed()) {
                                    handled = true;
                                    subscriber.onNext(text);
                                }
                                return handled;
                            }
                        });
                    }
                });
    }

    /**
     * Later pages go through the same observer as page 1, which appends them because their page
     * number is not 1.
     */
    private void updateRemote(long page, String query) {
        pageSubscription = getRemoteSearchObservable(page, query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getRemoteSubscription());
    }

    @NonNull
    public Observer<PagedItems<User>> getRemoteSubscription() {
        return new SimpleSubscriber<PagedItems<User>>() {
            @Override
            public void onError(Throwable error) {
                if (list == null) {
                    return;
                }
                getBaseApplication().sendError(error);
                list.notifyLoadingComplete();
                list.getAdapter().notifyDataSetChanged();
                list.requestLayout();
            }
            @Override
            public void onNext(PagedItems<User> items) {
                if (list == null) {
                    return;
                }
                // Local rows are added to the remote total so paging sees every adapter row; 40
                // remote matches and 5 local rows give 45.
                long total = items.total + localBinder.getItemCount();
                list.setUpPaging(total, items.itemsPerPage);
                // Page 1 replaces the remote section; later pages are appended to the existing
                // list in place.
                if (items.page == 1L) {
                    remoteBinder.setDataSet(items.items);
                } else {
                    remoteBinder.getDataSet().addAll(items.items);
                }

                list.notifyLoadingComplete();
                remoteBinder.notifyDataSetChanged();
                list.requestLayout();
            }
        };
    }

    @NonNull
    public Observer<List<User>> getLocalSubscription() {
        return new SimpleSubscriber<List<User>>() {
            @Override
            public void onError(Throwable error) {
                if (list == null) {
                    return;
                }
                getBaseApplication().sendError(error);
                list.notifyLoadingComplete();
                list.getAdapter().notifyDataSetChanged();
                list.requestLayout();
            }
            @Override
            public void onNext(List<User> items) {
                if (list == null) {
                    return;
                }
                // Replaces the local section entirely; the loading state is ended only on the
                // remote path or on an error.
                localBinder.setDataSet(items);
                localBinder.notifyDataSetChanged();
                list.requestLayout();
            }
        };
    }

    @Override
    public boolean onNewPage(long page) {
        // Pages always use the last stored query, not the SearchView's current text.
        updateRemote(page, query);
        return true;
    }

    @Override
    public void onItemClicked(final User user, View view, int i) {
        ((SearchActivity)getActivity()).onShowUserProfile(user, view);
    }
}
