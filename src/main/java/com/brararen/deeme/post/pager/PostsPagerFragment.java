/*
 * Shows one list of posts as swipeable pages and grows the list as the user nears its end.
 * onViewCreated fetches the list's shared state, attaches the adapter and subscribes to the
 * state's changes so that each data-changed event re-renders the pages; onDestroyView ends that
 * subscription. Rendering and page selection both go through loadMore, which records the page in
 * the state, shows the selected page's UI and may request the next download.
 */
package com.brararen.deeme.post.pager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.broadcasts.state.BroadcastsListStateEvent;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.post.abstracts.PostPageTransformer;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PostsPagerFragment extends BaseFragment {

    public static final String SCREEN_NAME1 = "Full 1on1 Conversation View";
    public static final String SCREEN_NAME2 = "Full Group Conversation View";

    public static final int TYPE_USER = 1;
    public static final int TYPE_GROUP = 2;

    public static final String ARG_LIST_ID = "listId";
    public static final String ARG_ID_TYPE = "type";

    @Bind(R.id.pager)
    protected ViewPager pager;

    private PostsPagerAdapter adapter;

    private PostDataManager postDataManager;
    private BroadcastsListState state;
    private UUID listId;
    private int type;

    private Subscription subscription;

    /**
     * onCreate reads the list id and type back from this bundle, so the fragment needs arguments
     * built here.
     */
    public static Fragment newInstance(UUID listId, int type) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIST_ID, listId);
        args.putInt(ARG_ID_TYPE, type);
        Fragment fragment = new PostsPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listId = (UUID) getArguments().getSerializable(ARG_LIST_ID);
        type = getArguments().getInt(ARG_ID_TYPE);

        if (type == TYPE_GROUP) {
            screenName = SCREEN_NAME2;
        } else if (type == TYPE_USER) {
            screenName = SCREEN_NAME1;
        }

        // The adapter uses the child fragment manager because its page fragments are nested in
        // this one.
        adapter = new PostsPagerAdapter(getChildFragmentManager(), listId.toString());
        postDataManager = getBaseApplication().getPostDataManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_pager, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewCompat.setTransitionName(pager, getString(R.string.transition_post));
        // State must be set before initPager, because the page listener that initPager adds calls
        // loadMore, which reads the state.
        state = postDataManager.getPosts(listId.toString());
        initPager();

        // Events are observed on the main thread because render touches the pager and the adapter;
        // event types other than data-changed are ignored.
        subscription = state.getChangesStream().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<BroadcastsListStateEvent>() {
                    @Override
                    public void onNext(BroadcastsListStateEvent event) {
                        if (event.type == BroadcastsListStateEvent.TYPE_DATA_CHANGED) {
                            render(event.post);
                        }
                    }
                });

        // The first render fills the adapter from the current state; with no post it never moves
        // forward a page.
        render(null);
    }

    @Override
    public void onDestroyView() {
        // Stops change events from rendering into the destroyed pager.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    /**
     * Loads around the page that was current before the update, then gives the adapter a copy of
     * the state's items. A pending postToOpen, where -1 means none, wins: the pager jumps there
     * without animation and the request is cleared so later renders stay put. Otherwise a non-null
     * post moves one page on, for example from page 4 to page 5.
     */
    private void render(Post post) {
        int currentPage = pager.getCurrentItem();
        loadMore(currentPage);

        List<Post> items = new ArrayList<>();
        items.addAll(state.getItems());
        adapter.setData(items);
        adapter.notifyDataSetChanged();

        if (state.getPostToOpen() != -1) {
            pager.setCurrentItem(state.getPostToOpen(), false);
            state.setPostToOpen(-1);
        } else if (post != null) {
            pager.setCurrentItem(currentPage + 1, false);
        }
    }

    protected void initPager() {
        pager.setAdapter(adapter);
        pager.setPageTransformer(true, new PostPageTransformer());
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loadMore(position);
            }

        });
    }

    /**
     * Without a fragment for the current page, nothing is recorded or downloaded. A download
     * starts only when none is running, the list is not complete and the position is within the
     * last 20 pages: with 50 pages, position 31 triggers it (31 > 30) but position 30 does not.
     */
    private void loadMore(int position) {
        PostFragment fragment = getSelectedFragment();
        if (fragment == null) {
            return;
        }
        state.setPostToReturn(position);
        fragment.showUI();

        if (!state.isLoading() && !state.isCompleted() && position > pager.getAdapter().getCount() - 20) {
            if (type == TYPE_USER) {
                postDataManager.downloadUserPostsPage(state, listId);
            } else if (type == TYPE_GROUP) {
                postDataManager.downloadGroupPostsPage(state, listId);
            }
        }

        fragment.publishViewPost();
    }

    @Override
    public boolean onBackPressed() {
        BaseFragment fragment = getSelectedFragment();
        // Back is consumed only when a page fragment exists and handles it.
        return fragment != null && fragment.onBackPressed();
    }

    @Nullable
    public PostFragment getSelectedFragment() {
        return adapter.getFragment(pager.getCurrentItem());
    }

}
