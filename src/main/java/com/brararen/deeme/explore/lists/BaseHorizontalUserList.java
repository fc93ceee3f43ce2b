/*
 * A horizontal strip of users for the explore screen, extended by sections such as contacts. init
 * stores the context, reads the account id and inflates the layout, and the views are bound later
 * in onFinishInflate. setUpList must run before any page arrives, because it creates the adapter
 * and the page listener. Loaded pages go through onItemsLoaded, which switches between a progress
 * bar, the list, a no-results message and a retry text. Tapping an item opens that user's profile.
 */
package com.brararen.deeme.explore.lists;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brararen.deeme.R;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.adapters.users.CircleUsersAdapter;
import com.brararen.deeme.explore.ExploreController;
import com.brararen.deeme.explore.interfaces.BaseHorizontalUserListInterface;
import com.brararen.deeme.explore.interfaces.OnListLoadedListener;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.views.recyclerview.PagedRecyclerView;

import java.util.UUID;

public class BaseHorizontalUserList extends LinearLayout implements BaseHorizontalUserListInterface, AbstractAdapter.OnItemClickListener<User>, OnListLoadedListener {

    private static final String TAG = "BaseHorizontalUserList";
    /**
     * These fields are filled by the ButterKnife binder and are null before binding and after
     * unbinding.
     */
    @Bind(R.id.layout_list)
    protected PagedRecyclerView list;
    @Bind(R.id.no_results)
    TextView noResults;
    @Bind(R.id.retry_list)
    TextView retry;

    @Bind(R.id.explore_item_button)
    protected Button button;
    @Bind(R.id.explore_item_header)
    protected TextView header;
    @Bind(R.id.loading_list)
    ProgressBar loadingProgress;

    /**
     * Saved in init and used to create the adapter and to start activities.
     */
    protected Context context;
    /**
     * Account id read from preferences at construction; subclasses use it to look up the signed-in
     * user.
     */
    protected UUID userId;
    /**
     * A new controller is created for each list, and subclasses make their paged requests through
     * it.
     */
    protected ExploreController controller;
    protected CircleUsersAdapter listAdapter;


    public BaseHorizontalUserList(Context context) {
        super(context);
        init(context);
    }

    public BaseHorizontalUserList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseHorizontalUserList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        this.userId = PreferenceUtils.getAccountId(context);
        controller = new ExploreController();
        inflate(context, R.layout.layout_item_explore, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after init's inflate has added the children, so every required id can be found.
        ButterKnife.bind(this, this);
    }

    @Override
    public void setUpList() {
        listAdapter = new CircleUsersAdapter(context);
        listAdapter.setItemClickListener(this);
        list.setAdapter(listAdapter);
        // Each further page the list asks for is routed to populateList, which subclasses override
        // to fetch it.
        list.setPageListener(new PagedRecyclerView.PageListener() {
            @Override
            public boolean onNewPage(long pageToLoad) {
                populateList(pageToLoad);
                return true;
            }
        });
        // Scrolls sideways, in normal item order.
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void populateList(long pageToLoad) {
        Log.e("aa", "cc");
    }

    /**
     * Both the retry tap and the no-results tap restart loading from page 1.
     */
    @OnClick(R.id.retry_list)
    void onRetry() {
        populateList(1);
    }

    @OnClick(R.id.no_results)
    void onNoResultsClick() {
        populateList(1);
    }

    /**
     * Opens the tapped user's profile by its id; the view and position arguments are not used.
     */
    @Override
    public void onItemClicked(User item, View view, int position) {
        Intent intent = ActivityLaunchUtils.getProfileActivityIntent(context, item.id);
        context.startActivity(intent);
    }

    @Override
    public void onItemsLoaded(PagedItems<User> items) {
        if (isEmptyList(items)) {
            showNoResultsMessage();
        } else {
            hideLoadingProgress();
            list.setVisibility(VISIBLE);
            list.addPage(items);
        }
    }

    /**
     * Changes only the progress and the no-results text; the list and retry views keep their
     * state.
     */
    protected void showNoResultsMessage() {
        hideLoadingProgress();
        noResults.setVisibility(VISIBLE);
    }

    /**
     * Public so callers can show progress before a load. It hides every other state, including the
     * action button, which a later initButton call must make visible again.
     */
    public void showLoadingProgress() {
        list.setVisibility(GONE);
        retry.setVisibility(GONE);
        noResults.setVisibility(GONE);
        button.setVisibility(GONE);
        loadingProgress.setVisibility(VISIBLE);
    }

    protected void hideLoadingProgress() {
        loadingProgress.setVisibility(GONE);
    }

    private boolean isEmptyList(PagedItems<User> items) {
        return items.total == 0;
    }

    /**
     * Shows the retry text in place of the progress, the list and the button; noResults is not
     * touched here.
     */
    @Override
    public void onError() {
        loadingProgress.setVisibility(GONE);
        list.setVisibility(GONE);
        retry.setVisibility(VISIBLE);
        button.setVisibility(GONE);
    }
}
