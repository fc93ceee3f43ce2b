/*
 * Shows a horizontal, paged list of the account's Facebook friends as User objects, or a connect
 * button when the current token lacks the user_friends permission. After inflation the fields are
 * bound, and populateList fetches a page of friend ids through FacebookUtils. It turns those ids
 * into users through ExploreController and appends them to a CircleUsersAdapter. friendsResponse
 * holds the last Graph page and serves as the cursor for the next one; refresh clears it along
 * with the adapter to start again. onLinkWithFacebook starts the login, and onConnected registers
 * the resulting token with the server before loading.
 */
package com.brararen.deeme.explore.lists;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.adapters.users.CircleUsersAdapter;
import com.brararen.deeme.explore.ExploreController;
import com.brararen.deeme.explore.interfaces.ExploreItemViewInterface;
import com.brararen.deeme.explore.interfaces.OnFacebookLinked;
import com.brararen.deeme.models.User;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.Config;
import com.brararen.deeme.tools.FacebookUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FacebookFriendsView extends LinearLayout implements ExploreItemViewInterface, OnFacebookLinked, AbstractAdapter.OnItemClickListener<User> {

    /**
     * Later casts require this to be a BaseActivity, and login requires a MainActivity; otherwise
     * they throw ClassCastException.
     */
    protected Context context;
    protected ExploreController controller;

    @Bind(R.id.layout_list)
    protected RecyclerView list;
    @Bind(R.id.no_results)
    protected TextView noResults;
    @Bind(R.id.retry_list)
    protected TextView retry;
    @Bind(R.id.explore_item_button)
    protected Button button;
    @Bind(R.id.explore_item_header)
    protected TextView header;
    @Bind(R.id.loading_list)
    protected ProgressBar loadingProgress;
    protected CircleUsersAdapter listAdapter;
    /**
     * Reloaded from the current access token on each isLinkedWithFacebook call.
     */
    private Set<String> permissions;
    protected UUID userId;
    /**
     * Written on an io thread inside populateList and read on the main thread in onCompleted. Null
     * means the next fetch starts from the first page.
     */
    protected GraphResponse friendsResponse;

    public FacebookFriendsView(Context context) {
        super(context);
        init(context);
    }

    public FacebookFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FacebookFriendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this, so context, userId and controller are set before
     * onFinishInflate uses them.
     */
    protected void init(Context context) {
        this.context = context;
        userId = PreferenceUtils.getAccountId(context);
        controller = new ExploreController();
        inflate(context, R.layout.layout_item_explore_facebook_friends, this);
    }

    /**
     * Binding must come first because every later step touches the bound views. populateList does
     * nothing until the token grants user_friends.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        setUpList();
        populateList();
        initButton();
        initHeader();
    }

    public void setUpList() {
        listAdapter = new CircleUsersAdapter(context);
        listAdapter.setItemClickListener(this);
        list.setAdapter(listAdapter);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayout.HORIZONTAL, false));
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Load the next page when the list is scrolled close to its end
                if (!listAdapter.isLoading()) {
                    // getChildAt(0) is the leftmost attached child, so this is the first visible
                    // index. With 20 items the next page is requested once that index passes 15.
                    // setLoading(true) blocks further requests from later scroll events until
                    // onError or onCompleted clears it.
                    int firstVisibleItemPosition = list.getChildAdapterPosition(list.getChildAt(0));
                    if (firstVisibleItemPosition > listAdapter.getItemCount() - 5) {
                        listAdapter.setLoading(true);
                        populateList();
                    }
                }
            }
        });
    }

    @OnClick(R.id.explore_item_button)
    void onLinkWithFacebook() {
        FlurryAgent.logEvent("link_facebook");
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        LoginManager.getInstance().logInWithReadPermissions(((MainActivity) context), Config.permissions);
    }

    /**
     * Appends one page of friends, and does nothing while the token lacks user_friends. The
     * spinner appears only while the adapter is empty, so later pages load behind the visible
     * list.
     */
    public void populateList() {
        if (isLinkedWithFacebook()) {
            if (listAdapter.getItemCount() == 0) {
                showLoadingProgress();
            }
            // The previous response is passed in so the next page can be chosen. The first map
            // stores the new response so onCompleted and the next call see the latest cursor.
            FacebookUtils.getFriendsIdsResponse(friendsResponse)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<GraphResponse, String[]>() {
                        @Override
                        public String[] call(GraphResponse graphResponse) {
                            friendsResponse = graphResponse;
                            return FacebookUtils.parseFriendsIdsResponse(graphResponse);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<String[], String[]>() {
                        @Override
                        public String[] call(String[] strings) {
                            // This step runs on the main thread and passes the ids through
                            // unchanged. An empty page also starts a background token refresh.
                            if (strings.length == 0) {
                                AccessToken.refreshCurrentAccessTokenAsync();
                            }
                            return strings;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<String[], Observable<List<User>>>() {
                        @Override
                        public Observable<List<User>> call(String[] strings) {
                            Observable<List<User>> result;
                            // Empty ids skip the server call and emit an empty list. The
                            // subscriber still reaches onCompleted and can show the no-results
                            // text.
                            if (strings.length == 0) {
                                List<User> emptyList = new ArrayList<>();
                                result = Observable.just(emptyList);
                            } else {
                                result = controller.getFacebookFriends(strings);
                            }
                            return result;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getSubscriber());
        }
    }

    /**
     * Each populateList call gets a new subscriber. Its callbacks run on the main thread because
     * of the last observeOn.
     */
    private SimpleSubscriber<List<User>> getSubscriber() {
        return new SimpleSubscriber<List<User>>() {
            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                FacebookFriendsView.this.onError();
                listAdapter.setLoading(false);
            }

            @Override
            public void onNext(List<User> users) {
                if (!users.isEmpty()) {
                    onItemsLoaded(users);
                }
                // This check runs after every page, even an empty one. With 3 users loaded, 3 < 5,
                // so the next page is requested at once, repeating until at least five users are
                // present.
                if (listAdapter.getItemCount() < 5) {
                    populateList();
                }
            }

            @Override
            public void onCompleted() {
                // This clears the loading flag set by the scroll listener. The no-results text
                // appears only when nothing was loaded, the token still has user_friends, and the
                // stored response has no next page. An empty page with more pages left therefore
                // does not show it.
                listAdapter.setLoading(false);
                GraphRequest nextRequestPage = FacebookUtils.getNextFriendsIdsRequest(friendsResponse);
                if (listAdapter.getItemCount() == 0 && isLinkedWithFacebook() && nextRequestPage == null) {
                    showNoResultsMessage();
                }

            }
        };
    }

    public void onItemsLoaded(List<User> users) {
        // Appends rather than replaces, so each page extends the list; only refresh empties it.
        listAdapter.addItems(users);
        hideLoadingProgress();
        list.setVisibility(VISIBLE);
    }

    @Override
    public void onItemClicked(User item, View view, int position) {
        Intent intent = ActivityLaunchUtils.getProfileActivityIntent(context, item.id);
        context.startActivity(intent);
    }

    @Override
    public void onConnected(final LoginResult loginResult) {
        AuthorizedNetworkManager.getInstance()
                .getServiceWrapper()
                .connectToFacebook(
                        PreferenceUtils.getAccountId(context),
                        loginResult.getAccessToken().getUserId(),
                        loginResult.getAccessToken().getToken(),
                        new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                FacebookUtils.writeLoginData(context, loginResult);
                                populateList();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                LoginManager.getInstance().logOut();
                                showError(error);
                            }
                        }
                );
    }

    /**
     * Network failures get a fixed message. Any other failure is read as a ServerError body, and
     * the unknown-error message is used when there is no response or the parsed body is null.
     */
    protected void showError(RetrofitError error) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            ((BaseActivity) context).showMessage(R.string.error_network_failure);
        } else {
            ServerError serverError = (ServerError) error.getBodyAs(ServerError.class);
            if (error.getResponse() == null || serverError == null) {
                ((BaseActivity) context).showMessage(R.string.error_unknown);
            } else {
                handleError(serverError);
            }
        }
    }

    /**
     * Shows only the first message listed under facebookId. Other keys, empty lists and a null
     * errors map show nothing.
     */
    private void handleError(ServerError serverError) {
        if (serverError.errors != null) {
            for (Map.Entry<String, List<String>> error : serverError.errors.entrySet()) {
                if (!error.getValue().isEmpty()) {
                    switch (error.getKey()) {
                        case "facebookId":
                            ((BaseActivity) context).showMessage(StringUtils.keyToString(context, error.getValue().get(0)));
                            break;
                    }
                }
            }
        }
    }


    /**
     * Returns true only when a current token exists and grants user_friends. A token without that
     * permission also switches the view to the connect button, so every caller gets that side
     * effect. With no token it returns false and leaves the views as they are.
     */
    private boolean isLinkedWithFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        } else {
            permissions = accessToken.getPermissions();
            boolean isLinked = permissions.contains("user_friends");
            if (!isLinked) {
                showLoadingProgress();
                hideLoadingProgress();
                showButton();
            }
            return isLinked;
        }
    }

    private void showButton() {
        button.setVisibility(View.VISIBLE);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_facebook, 0, 0, 0);
        // The one empty state set matches every view state, so the button is tinted Facebook blue
        // whether pressed, focused or disabled. The cast below requires the bound button to be an
        // AppCompatButton.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{ContextCompat.getColor(context, R.color.facebook_blue)}
        );
        ((AppCompatButton) button).setSupportBackgroundTintList(colorStateList);
        button.setText(context.getString(R.string.button_connect_facebook));
    }

    @Override
    public void onFacebookError() {
        BaseActivity baseActivity = (BaseActivity) context;
        baseActivity.showMessage(R.string.error_unknown);
    }

    @Override
    public void initButton() {
        // When linked, only the button is hidden. Otherwise the spinner is hidden and the connect
        // button shown, even with no token at all.
        if (isLinkedWithFacebook()) {
            button.setVisibility(View.GONE);
        } else {
            hideLoadingProgress();
            showButton();
        }
    }

    @Override
    public void initHeader() {
        header.setText(context.getString(R.string.text_facebook_friends));
    }

    @Override
    public void refreshData() {
        refresh();
    }

    @OnClick(R.id.retry_list)
    void onRetry() {
        refresh();
    }

    @OnClick(R.id.no_results)
    void onNoResultsClick() {
        refresh();
    }

    /**
     * Acts only when linked. Emptying the adapter and dropping the cursor makes populateList start
     * from the first page and show the spinner again.
     */
    private void refresh() {
        if (isLinkedWithFacebook()) {
            listAdapter.setItems(new ArrayList<User>());
            friendsResponse = null;
            populateList();
        }
    }

    protected void showNoResultsMessage() {
        hideLoadingProgress();
        noResults.setVisibility(View.VISIBLE);
    }

    /**
     * Hides every other state so the spinner shows alone. hideLoadingProgress hides only the
     * spinner, so its callers must show the next state themselves.
     */
    public void showLoadingProgress() {
        list.setVisibility(View.GONE);
        retry.setVisibility(View.GONE);
        noResults.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    protected void hideLoadingProgress() {
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Leaves the retry text as the only visible one of these four. noResults keeps whatever
     * visibility it had.
     */
    public void onError() {
        loadingProgress.setVisibility(View.GONE);
        list.setVisibility(View.GONE);
        retry.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
    }

}
