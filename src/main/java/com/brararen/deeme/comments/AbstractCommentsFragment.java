/*
 * Shows the comment thread of one post, lets the user write comments, and reports that the post
 * was viewed. onCreate reads the post argument and registers with the host activity for
 * service-connection callbacks. onViewCreated subscribes to app-wide streams of new comments and
 * last-seen updates, builds the MQTT topic, loads the current user, creates the binder and list,
 * and then loads the latest page. A new comment is first stored through CommentDataManager, shown
 * at position 0, and then published over MQTT through the activity's ConnectionService. The host
 * must be a BaseActivity that also implements ConnectionServiceActivity, and some paths cast the
 * parent fragment to BaseFragment. Subclasses change the binder, layout manager, decoration and
 * new-comment reaction through protected hooks.
 */
package com.brararen.deeme.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.adapters.AbstractAdapter;
import com.brararen.deeme.adapters.MentionsAutocompleteAdapter;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.comments.BroadcastCommentBinder;
import com.brararen.deeme.binders.comments.CommentBinder;
import com.brararen.deeme.comments.mqtt.client.ConnectionService;
import com.brararen.deeme.comments.mqtt.client.OnServiceConnected;
import com.brararen.deeme.comments.mqtt.message.MqttBaseMessage;
import com.brararen.deeme.comments.mqtt.message.MqttCommentMessage;
import com.brararen.deeme.comments.mqtt.message.MqttViewPostMessage;
import com.brararen.deeme.comments.mqtt.topic.PostsTopic;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Comment;
import com.brararen.deeme.models.LastSeen;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.CommentDataManager;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;
import com.brararen.deeme.tools.network.DeemeService;
import com.brararen.deeme.views.AtTokenizer;
import com.brararen.deeme.views.recyclerview.InversedPagedBinderRecyclerView;

import java.util.ArrayList;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as the listener for three sources: service connection, which completes a deferred view
 * report; clicks on unsent comments, which resend them; and page requests, which load older
 * comments.
 */
public class AbstractCommentsFragment extends BaseFragment implements OnServiceConnected, AbstractAdapter.OnItemClickListener<Comment>, InversedPagedBinderRecyclerView.PageListener {

    /**
     * Key under which the Post parcelable is stored in the arguments bundle; onCreate reads it
     * back with the same key.
     */
    protected static final String ARG_POST = "post";

    @Bind(R.id.message_text)
    protected AppCompatMultiAutoCompleteTextView messageText;
    /**
     * The binder nulls this field on unbind, so asynchronous callbacks check it for null before
     * touching the list.
     */
    @Bind(R.id.layout_list) protected InversedPagedBinderRecyclerView list;
    protected Post post;
    protected LinearLayoutManager layoutManager;
    private CommentBinder commentBinder;

    private CommentDataManager commentsDataManager;
    protected UUID userId;
    private PostDataManager postDataManager;
    protected UserDataManager userDataManager;
    /**
     * Created in onViewCreated and unsubscribed in onDestroyView, so a new view gets fresh
     * subscriptions.
     */
    private Subscription commentsSubscription;
    private Subscription lastSeenSubscriber;
    /**
     * Built from the current user's id in onViewCreated and passed to every MQTT publish; it is
     * null before onViewCreated.
     */
    private PostsTopic topic;
    /**
     * Set when a view report is requested before the ConnectionService exists; onServiceConnected
     * consumes and clears it.
     */
    private boolean publishViewPostAfterConnect;
    /**
     * Starts at 20 and is replaced by the page size returned with the latest page; later page
     * requests use that value.
     */
    private long itemsPerPage = 20l;
    /**
     * Stays null until the database query in onViewCreated delivers a non-null user; sendComment
     * reads it.
     */
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the arguments bundle was never set; the factory methods of the subclasses set
        // it.
        post = getArguments().getParcelable(ARG_POST);
        ((BaseActivity) getActivity()).addOnServiceConnectedListener(this);
        // Each comment's ownerId is compared against this account id to tell the user's own
        // comments from others'.
        userId = PreferenceUtils.getAccountId(getContext());
        DeemeService deemeService = AuthorizedNetworkManager.getInstance().getService();
        commentsDataManager = new CommentDataManager(getDatabaseHelper(), deemeService);
        postDataManager = getBaseApplication().getPostDataManager();
        userDataManager = getBaseApplication().getUserDataManager();
    }

    @Override
    public void onDestroy() {
        ((BaseActivity) getActivity()).removeOnServiceConnectedListener(this);
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        notifyCommentBinder();
    }

    /**
     * Hides the list when the binder has no items and shows it otherwise. A BroadcastCommentBinder
     * is exempt, so a broadcast list keeps whatever visibility it has.
     */
    private void setListVisibility() {
        if (!(commentBinder instanceof BroadcastCommentBinder)) {
            if (list != null) {
                if (commentBinder.getItemCount() == 0) {
                    list.setVisibility(View.GONE);
                } else {
                    list.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Passing false does nothing. Without a connected service the report is deferred through
     * publishViewPostAfterConnect. Otherwise the post is marked seen locally for this user, and a
     * LastSeen for post.id is published as a view message.
     */
    public void publishViewPost(boolean isVisible) {
        if (isVisible) {
            if (getConnectionService() == null) {
                publishViewPostAfterConnect = true;
            } else {
                postDataManager.setPostSeen(post, userId);
                publishViewPostAfterConnect = false;
                LastSeen viewPost = new LastSeen(post.id);
                MqttViewPostMessage mqttViewPostMessage = new MqttViewPostMessage(viewPost);
                publishViewPostMessage(mqttViewPostMessage);
            }
        }
    }

    private ConnectionService getConnectionService() {
        return getConnectionServiceActivity().getConnectionService();
    }

    /**
     * Drops the message without a signal when no service is connected, unlike publishMessage.
     */
    protected void publishViewPostMessage(MqttBaseMessage message) {
        ConnectionServiceActivity activity = getConnectionServiceActivity();
        if (activity.getConnectionService() != null) {
            getConnectionServiceActivity().getConnectionService().publishViewPostMessage(message, topic);
        }
    }

    /**
     * Returns an error Observable instead of null when no service is connected, so the caller's
     * onError runs and the comment is marked failed.
     */
    protected Observable<MqttBaseMessage> publishMessage(MqttBaseMessage message) {
        ConnectionServiceActivity activity = getConnectionServiceActivity();
        if (activity.getConnectionService() != null) {
            return getConnectionServiceActivity().getConnectionService().publishMessage(message, topic);
        } else {
            return Observable.error(new RuntimeException("ConnectionService is null"));
        }
    }

    /**
     * Throws ClassCastException if the host activity does not implement ConnectionServiceActivity.
     */
    protected ConnectionServiceActivity getConnectionServiceActivity() {
        return ((ConnectionServiceActivity) getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpNameMentions();
        // Both subscriptions observe on the main thread, so their callbacks arrive after this
        // method returns, by which time setAdapter has created commentBinder.
        subscribeToNewComments();
        subscribeToLastSeen();
        topic = new PostsTopic(userId.toString());
        // A null user is ignored and leaves the field as it was.
        getDatabaseHelper().queryUser(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNext(User user) {
                        if (user != null) {
                            AbstractCommentsFragment.this.user = user;
                        }
                    }
                });
        // The binder must exist before loadLastPage, because the page's onNext writes into it.
        setAdapter();
        loadLastPage();
    }

    protected void setUpNameMentions() {
        MentionsAutocompleteAdapter adapter = new MentionsAutocompleteAdapter(getContext());
        messageText.setAdapter(adapter);
        messageText.setTokenizer(new AtTokenizer());
    }

    /**
     * Every comment from the app-wide stream arrives here. Only comments on this post refresh the
     * post's usage time, as a fire-and-forget call, and addNewComment filters by post again.
     */
    private void subscribeToNewComments() {
        commentsSubscription = getBaseApplication().getCommentObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Comment>() {
                    @Override
                    public void onNext(Comment comment) {
                        if (comment.postId.equals(post.id)) {
                            postDataManager.updateUsageTimeWithPost(post)
                                    .subscribe(new SimpleSubscriber());
                        }
                        addNewComment(comment);
                    }
                });
    }

    /**
     * Forwards every last-seen update to the binder without filtering by post.
     */
    private void subscribeToLastSeen() {
        lastSeenSubscriber = getBaseApplication().getLastSeenObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<LastSeen>() {
                    @Override
                    public void onNext(LastSeen lastSeen) {
                        commentBinder.updateLastSeen(lastSeen);
                    }
                });
    }

    /**
     * The binder is obtained from the overridable createAdapter. This fragment becomes its
     * listener for unsent-comment clicks, and author clicks open the owner's profile. The binder's
     * current item count is passed to setLayoutManager.
     */
    private void setAdapter() {
        ItemListBindAdapter adapter = new ItemListBindAdapter();
        commentBinder = createAdapter(adapter, userDataManager);
        commentBinder.setUnsentCommentClickListener(this);
        commentBinder.setAuthorListener(new AbstractAdapter.OnItemClickListener<Comment>() {
            @Override
            public void onItemClicked(Comment item, View v, int position) {
                onCommentOwnerClick(item);
            }
        });

        adapter.addBinder(commentBinder);
        setLayoutManager(commentBinder.getItemCount());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        list.setPageListener(this);
        setUpTouch();
        setItemDecorator(list);
    }

    /**
     * The size argument is unused here; BroadcastCommentsFragment uses it to position the list.
     */
    protected void setLayoutManager(int size) {
        // Reversed vertical layout: newest comments at the bottom
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
    }

    /**
     * Fetches the newest page on an IO thread and replaces the binder's data with it. The page
     * size and page number from the response set up paging for later requests. On error the
     * loading indicator is still cleared, and onCompleted calls the list's scroll callback with
     * zero deltas without moving it.
     */
    private void loadLastPage() {
        commentsDataManager.getLastCommentsPage(post.id, itemsPerPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<PagedItems<Comment>>() {

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        if (list != null) {
                            list.notifyLoadingComplete();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (list != null) {
                            list.onScrolled(0, 0);
                        }
                    }

                    @Override
                    public void onNext(PagedItems<Comment> page) {
                        itemsPerPage = page.itemsPerPage;
                        commentBinder.setDataSet(page.items);
                        notifyCommentBinder();
                        if (list != null) {
                            list.notifyLoadingComplete();
                            list.setUpPaging(page.page, page.itemsPerPage);
                        }
                    }
                });
    }

    /**
     * A single tap on the list asks the parent to hide its UI, but only when the parent implements
     * HideableUIFragment. Every touch event is fed to the detector, and its result becomes the
     * touch listener's return value.
     */
    private void setUpTouch() {
        final GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (getParentFragment() instanceof HideableUIFragment) {
                    ((HideableUIFragment) getParentFragment()).hideUI();
                }
                return true;
            }
        });

        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }


    /**
     * Comments on other posts are ignored. With the reversed layout, position 0 is the newest
     * comment at the bottom. A comment from someone else while the parent is visible triggers a
     * view report. A comment with a null messageId is also passed to onNewCommentWritten.
     */
    private void addNewComment(Comment comment) {
        if (comment.postId.equals(post.id)) {
            commentBinder.addOrUpdate(comment);
            list.scrollToPosition(0);
            setListVisibility();

            // The parent fragment must be a BaseFragment, or this cast throws.
            boolean isVisible = ((BaseFragment) getParentFragment()).isVisibleToUserAndResumed();
            if (!userId.equals(comment.ownerId) && isVisible) {
                publishViewPost(true);
            }
            if (comment.messageId == null) {
                onNewCommentWritten(comment);
            }
        }
    }

    /**
     * Hook with an empty default; the broadcast subclass forwards it to its parent.
     */
    protected void onNewCommentWritten(Comment comment) {

    }

    /**
     * Factory hook that lets subclasses swap in a different binder type for the same post and
     * user.
     */
    protected CommentBinder createAdapter(ItemListBindAdapter adapter, UserDataManager userDataManager) {
        return new CommentBinder(adapter, post, userId, userDataManager);
    }

    protected void setItemDecorator(RecyclerView list) {

    }

    /**
     * Clears subscriptions and listeners so that the binder and the stale views stop calling into
     * this fragment. getView is still valid here because super.onDestroyView has not yet run.
     */
    @Override
    public void onDestroyView() {
        commentsSubscription.unsubscribe();
        lastSeenSubscriber.unsubscribe();
        list.setOnTouchListener(null);
        list.setPageListener(null);
        commentBinder.setUnsentCommentClickListener(null);
        commentBinder.setAuthorListener(null);
        getView().findViewById(R.id.send_message).setOnClickListener(null);
        super.onDestroyView();
    }


    @Override
    public boolean onNewPage(long page) {
        commentsDataManager.getCommentsPage(post.id, page, itemsPerPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<PagedItems<Comment>>() {

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        if (list != null) {
                            list.notifyLoadingComplete();
                        }
                    }

                    @Override
                    public void onNext(PagedItems<Comment> page) {
                        commentBinder.getDataSet().addAll(page.items);
                        notifyCommentBinder();
                        if (list != null) {
                            list.notifyLoadingComplete();
                            list.setUpPaging(page.page, itemsPerPage);
                        }
                    }
                });
        return true;
    }


    private void notifyCommentBinder() {
        commentBinder.notifyDataSetChanged();
        setListVisibility();
    }

    /**
     * Empty input is ignored. Text longer than 2000 characters shows a toast and stays in the
     * field; for example, 2001 characters is rejected while exactly 2000 is sent. Any other text
     * is sent and the field is cleared.
     */
    @OnClick(R.id.send_message) void sendMessage() {
        String text = messageText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > 2000) {
                String error = getResources().getString(R.string.error_comment_too_long, 2000);
                showToast(error);
            } else {
                sendComment(text);
                messageText.setText(null);
            }
        }
    }

    private void showToast(String errorText) {
        Toast.makeText(getContext(), errorText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the new comment through the data manager, stamps it with the user's id, and inserts
     * it at the front, which is the bottom of the list. The view scrolls there before the comment
     * is published. Errors from storing are only logged.
     */
    private void sendComment(final String text){
        commentsDataManager.create(user, post.id, text)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Comment>() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNext(Comment comment) {
                        comment.ownerId = user.id;
                        commentBinder.addItemToFront(comment);
                        setListVisibility();
                        list.scrollToPosition(0);
                        publishComment(comment);
                    }
                });
    }

    /**
     * Acts only on comments that Comment.isCommentNotSent accepts. Status is reset to 0 and
     * createdAt to the current time, and the change is saved. The binder then refreshes that item
     * and the comment is published again; a second publish failure sets status 2 again.
     */
    private void resendComment(Comment comment) {
        if (Comment.isCommentNotSent(comment)) {
            comment.status = 0;
            comment.createdAt = System.currentTimeMillis();
            commentsDataManager.update(comment)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SimpleSubscriber<Comment>() {
                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onNext(Comment comment) {
                            commentBinder.dataChanged(comment);
                            list.scrollToPosition(0);
                            publishComment(comment);
                        }
                    });
        }
    }

    /**
     * Logs analytics before publishing. For a group post the event value is the member count minus
     * one, so a 5-member group reports 4. Broadcast and one-to-one posts report a value of 1.
     */
    private void publishComment(final Comment comment) {
        if (post.group != null) {
            FlurryAgent.logEvent("group_comment");
            ArrayList<UUID> groupId = new ArrayList<>();
            groupId.add(post.group);
            getDatabaseHelper()
                    .getMembersCount(groupId)
                    .subscribe(new SimpleSubscriber<Long>(){
                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                        }

                        @Override
                        public void onNext(Long item) {
                            getBaseApplication().getAnalytics().sendEvent("comment", "action_comment", item.intValue() - 1);
                        }
                    });
        } else {
            if (post.broadcast) {
                FlurryAgent.logEvent("broadcast_comment");
                getBaseApplication().getAnalytics().sendEvent("comment", "action_broadcast_comment", 1);
            } else {
                FlurryAgent.logEvent("1to1_comment");
                getBaseApplication().getAnalytics().sendEvent("comment", "action_1to1_comment", 1);
            }
        }

        // The message carries clientMessageId along with the post id and text. If publishing
        // fails, for example because no service is connected, the stored status becomes 2 and the
        // list is refreshed.
        MqttCommentMessage mqttCommentMessage = new MqttCommentMessage(post.id, comment.text, comment.clientMessageId);
        publishMessage(mqttCommentMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<MqttBaseMessage>(){
                    @Override
                    public void onError(Throwable throwable) {
                        commentsDataManager.updateStatus(comment, 2);
                        notifyCommentBinder();
                    }

                    @Override
                    public void onNext(MqttBaseMessage item) {

                    }
                });
    }

    /**
     * Acts only if a view report was deferred, clearing the flag first. The report is then sent
     * with the parent's current visibility, so it is dropped if the parent is no longer visible.
     */
    @Override
    public void onServiceConnected(ConnectionService service) {
        if (publishViewPostAfterConnect) {
            publishViewPostAfterConnect = false;
            boolean isVisible = ((BaseFragment) getParentFragment()).isVisibleToUserAndResumed();
            publishViewPost(isVisible);
        }
    }

    /**
     * Called by the binder for clicks on unsent comments, which were registered in setAdapter.
     */
    @Override
    public void onItemClicked(Comment comment, View v, int position) {
        resendComment(comment);
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown explicitly. Focus is cleared so that
     * the input stops holding the cursor.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        messageText.clearFocus();
    }

    /**
     * Opens the profile of the comment's owner using ownerId.
     */
    protected void onCommentOwnerClick(Comment comment) {
        Intent intent = ActivityLaunchUtils.getProfileActivityIntent(getContext(), comment.ownerId);
        startActivity(intent);
    }

}
