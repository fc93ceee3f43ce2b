/*
 * Shows a data source's broadcasts as swipeable pages and keeps them in step with a shared list
 * state. onCreate builds a ListDataSource and an adapter from the arguments. onViewCreated fetches
 * the state, wires up the pager, subscribes to the state's change stream on the main thread and
 * renders once. Each render copies the state's items into the adapter, which rebuilds all pages,
 * and jumps once to any pending post. Selecting a page records it in the state and asks for the
 * next page near the end of the list, and onDestroyView ends the subscription.
 */
package com.brararen.deeme.broadcasts.pager;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.data.BroadcastsDataSource;
import com.brararen.deeme.broadcasts.data.ListDataSource;
import com.brararen.deeme.broadcasts.single.BroadcastFragment;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.post.abstracts.PostPageTransformer;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class BroadcastsPagerFragment extends BaseFragment {

    public static final String SCREEN_NAME = "Full Broadcast Conversation View";
    public static final String ARG_VIEW_STATE = "view_state";
    public static final String ARG_VIEW_TYPE = "view_type";
    public static final String ARG_DATA_SOURCE = "data_source";

    private BroadcastsPagerAdapter adapter;

    private BroadcastsDataSource dataSource;
    private BroadcastsListState state;
    private PostDataManager postDataManager;
    private Subscription subscription;
    private int viewState;

    @Bind(R.id.pager)
    protected ViewPager pager;

    /**
     * The three launch values go into the arguments so they survive recreation. onCreate reads
     * them back with defaults.
     */
    public static Fragment newInstance(int viewState, String dataSource, int viewType) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_VIEW_STATE, viewState);
        arguments.putInt(ARG_VIEW_TYPE, viewType);
        arguments.putString(ARG_DATA_SOURCE, dataSource);

        BroadcastsPagerFragment fragment = new BroadcastsPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // region Public methods

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = SCREEN_NAME;
        viewState = getArguments().getInt(ARG_VIEW_STATE, 0);
        // This default key is used when the argument is absent or null.
        String dataSourceKey = getArguments().getString(ARG_DATA_SOURCE, "staff_picks");
        postDataManager = getBaseApplication().getPostDataManager();
        dataSource = new ListDataSource(postDataManager, dataSourceKey);

        adapter = new BroadcastsPagerAdapter(getChildFragmentManager(), dataSourceKey, getContext());
        int viewType = getArguments().getInt(ARG_VIEW_TYPE, 0);
        // Only the profile view type turns interceptors off; every other value, including the
        // default 0, turns them on.
        if (viewType != BroadcastsPagerActivity.VIEW_TYPE_PROFILE) {
            adapter.setUseInterceptors(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment fragment = getSelectedFragment();
        // This returns false when no BroadcastFragment is selected, leaving the back press to the
        // host.
        return fragment != null && fragment.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_pager, container, false);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);

        ViewCompat.setTransitionName(pager, getString(R.string.transition_post));

        // The state must be set before initPager, because the page-change listener reads it.
        state = dataSource.getBroadcasts();
        initPager(pager);

        subscription = state.getChangesStream()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<BroadcastsListStateEvent>() {
                @Override
                public void onNext(BroadcastsListStateEvent item) {
                    // Other event types are ignored.
                    if (item.type == BroadcastsListStateEvent.TYPE_DATA_CHANGED) {
                        BroadcastsPagerFragment.this.render();
                    }
                }
            });
        // The first render shows whatever items the state already holds, without waiting for an
        // event.
        render();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here stops change events from calling render after the view is gone.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    protected void initPager(ViewPager pager) {
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, new PostPageTransformer());
        // Three pages on each side stay alive, so up to seven fragments can sit in the adapter's
        // position map.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                BroadcastFragment fragment = getSelectedFragment();
                if (fragment != null) {
                    // This runs only when the selected page is an instantiated BroadcastFragment,
                    // so other pages neither record their position nor trigger loading.
                    state.setPostToReturn(position);
                    fragment.showUI();

                    // load the next page when the selected page is close to the end of the list
                    if (!state.isLoading() && !state.isCompleted() && position > pager.getAdapter().getCount() - 20) {
                        dataSource.downloadBroadcasts(state.getNextPage(), false);
                    }
                }
            }
        });
    }

    public void setData(List<AdapterItem> list) {
        adapter.setData(list);
        adapter.notifyDataSetChanged();
        // This check runs on every setData, so comments or likers reopen after each data change,
        // not only the first.
        if (viewState == 1) {
            delayedShowComments();
        } else if (viewState == 2) {
            delayedShowLikers();
        }
    }

    private void delayedShowComments() {
        // Posting runs this after the current message, giving the pager time to instantiate the
        // selected page. If that page is still missing or is not a BroadcastFragment, nothing
        // happens.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                BroadcastFragment fragment = getSelectedFragment();
                if (fragment != null) {
                    fragment.showComments();
                }
            }
        });
    }

    private void delayedShowLikers() {
        // The deferral and null check work as in delayedShowComments, but open likers instead.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                BroadcastFragment fragment = getSelectedFragment();
                if (fragment != null) {
                    fragment.showLikers();
                }
            }
        });
    }

    public BroadcastFragment getSelectedFragment() {
        // This looks up the live fragment for the current position. It yields null if that page is
        // not instantiated or is of another type.
        Fragment fragment = adapter.getFragment(pager.getCurrentItem());
        if (fragment instanceof BroadcastFragment) {
            fragment = (BroadcastFragment) fragment;
        } else {
            fragment = null;
        }
        return (BroadcastFragment) fragment;
    }

    //endregion

    //region Private methods

    private void render() {
        // A fresh ArrayList is passed, so the adapter's list is a different object from
        // state.getItems().
        List<AdapterItem> list = new ArrayList<>();
        list.addAll(state.getItems());
        setData(list);

        // -1 means no post is pending. The jump comes after setData so the target position already
        // exists in the adapter. Resetting it keeps later renders from pulling the user back.
        if (state.getPostToOpen() != -1) {
            pager.setCurrentItem(state.getPostToOpen(), false);
            state.setPostToOpen(-1);
        }
    }

    //endregion

}
