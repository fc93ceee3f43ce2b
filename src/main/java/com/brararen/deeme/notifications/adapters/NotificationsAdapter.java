/*
 * Feeds a RecyclerView with notification rows, choosing a layout per notification view type and
 * delegating inflation and type-specific wiring to the static binder classes. Callers push lists
 * in with addItems or addDistinctToTop, which drop notifications that
 * Notification.isSupportedByAdapter rejects, and toggle a trailing loader row with setIsLoading.
 * Binding fills the message text from string resources. It then loads the author and, for
 * post-style rows, a thumbnail through RxJava on an io thread, caching the results on the
 * Notification so a rebind skips the fetch. Button taps from the binders come back through
 * dismissNotification, acceptFriendship and inviteButtonClick; row, avatar and title taps go
 * straight to the item and user listeners.
 */
package com.brararen.deeme.notifications.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.notifications.view.NotificationAcceptHolder;
import com.brararen.deeme.notifications.view.NotificationFacebookHolder;
import com.brararen.deeme.notifications.view.NotificationFollowHolder;
import com.brararen.deeme.notifications.view.NotificationRequestHolder;
import com.brararen.deeme.notifications.view.NotificationViewHolder;
import com.brararen.deeme.notifications.view.NotificationWithPostHolder;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Adapter which shows notifications
 */
public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Notifications shown in order; the loader row is never stored here but is built by getItem
     * for positions past the end.
     */
    private List<Notification> items;
    /**
     * Sources for the author users of every row and for the posts whose thumbnails post-style rows
     * show.
     */
    private final UserDataManager userDataManager;
    private final PostDataManager postDataManager;
    /**
     * Listeners set by the owner; the dismiss, accept, invite and item listeners are checked for
     * null before each call.
     */
    private DismissClickListener dismissClickListener;
    private AcceptClickListener acceptClickListener;
    private InviteButtonClickListener inviteButtonClickListener;
    private NotificationClickListener notificationClickListener;
    private UserClickListener userClickListener;
    /**
     * When true, getItemCount reports one extra row, which getItem turns into the loader.
     */
    private boolean isLoading;
    /**
     * Fixed per adapter instance, so the loader row built by getItem keeps the same stable id
     * across calls.
     */
    private final UUID loaderId = UUID.randomUUID();

    public NotificationsAdapter(UserDataManager userDataManager, PostDataManager postDataManager) {
        this.userDataManager = userDataManager;
        this.postDataManager = postDataManager;
        items = new ArrayList<>();
        // Row ids come from getItemId, which takes the upper 64 bits of each notification's UUID.
        setHasStableIds(true);
    }

    /**
     * Adds notifications to the adapter
     *
     * @param itemsToAdd List of received notifications
     */
    public void addDistinctToTop(List<Notification> itemsToAdd) {
        // Walks the input backwards and inserts each item at index 0, so the new block keeps its
        // input order above the old items. With items [C] and input [A, B], B goes in first giving
        // [B, C], then A giving [A, B, C]. Items already present, as found by indexOf and so by
        // equals, and unsupported items are skipped.
        for (int i = itemsToAdd.size() - 1; i >= 0; i--) {
            Notification n = itemsToAdd.get(i);
            if (items.indexOf(n) == -1 && Notification.isSupportedByAdapter(n)) {
                items.add(0, n);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Adds notifications to the adapter
     *
     * @param itemsToAdd List of received notifications
     */
    public void addItems(List<Notification> itemsToAdd) {
        // Appends to the end with no duplicate check, unlike the two addDistinct methods;
        // unsupported notifications are still dropped.
        for (Notification n : itemsToAdd) {
            if (Notification.isSupportedByAdapter(n)) {
                items.add(n);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Single-item form of addDistinctToTop's rule; the data set is notified even when nothing was
     * added.
     */
    public void addDistinctItemToTop(Notification notification) {
        if (items.indexOf(notification) == -1 && Notification.isSupportedByAdapter(notification)) {
            items.add(0, notification);
        }

        notifyDataSetChanged();
    }

    public void deleteItem(Notification item) {
        // The index is read before removal because notifyItemRemoved needs the position the item
        // held.
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(item);
            notifyItemRemoved(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder h;
        // View types come from Notification.getViewType. Types 4, 9, 10 and 12 share the
        // post-style holder and differ only in the text onBindViewHolder writes.
        switch (viewType) {
            case 4: {
                h = NotificationWithPostBinder.onCreateViewHolder(parent);
                break;
            }
            case 9: {
                h = NotificationWithPostBinder.onCreateViewHolder(parent);
                break;
            }
            case 10: {
                h = NotificationWithPostBinder.onCreateViewHolder(parent);
                break;
            }
            case 12: {
                h = NotificationWithPostBinder.onCreateViewHolder(parent);
                break;
            }
            case 5: {
                h = NotificationRequestBinder.onCreateViewHolder(parent);
                break;
            }
            case 6: {
                h = NotificationAcceptBinder.onCreateViewHolder(parent);
                break;
            }
            case 7: {
                h = NotificationFollowBinder.onCreateViewHolder(parent);
                break;
            }
            case 14: {
                h = NotificationGroupBinder.onCreateViewHolder(parent);
                break;
            }
            case 8: {
                h = NotificationFacebookBinder.onCreateViewHolder(parent);
                break;
            }
            // -1 is the loader view type
            case -1: {
                h = NotificationLoaderBinder.onCreateViewHolder(parent);
                break;
            }
            default: {
                h = new NotificationViewHolder(null);
                break;
            }
        }

        return h;
    }

    @Override
    public int getItemViewType(int position) {
        return Notification.getViewType(getItem(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is the upper 64 bits of the notification UUID. The loader row always gets the
        // same UUID for this adapter, so its id is stable.
        return getItem(position).id.getMostSignificantBits();
    }

    @Override
    public int getItemCount() {
        // Example: three stored items while loading give a count of 4, and getItem maps position 3
        // to the loader row.
        return isLoading ? items.size() + 1 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        Notification notification = getItem(position);
        int type = getItemViewType(position);
        // Loader rows return before the cast to NotificationViewHolder below and get no text or
        // click handlers.
        if (type == -1) {
            return;
        }

        final NotificationViewHolder holder = (NotificationViewHolder) h;
        final Context context = holder.itemView.getContext();

        //Clear old data set to prevent user from seeing old content
        holder.message.setText(null);
        holder.title.setText(null);

        // Handlers are reset on every bind because a recycled holder may carry handlers for an
        // earlier notification. Its row listener may also have been cleared by setUserInfo's error
        // path.
        setNotificationClick(holder, notification);
        setUserClick(holder, notification.author);

        // Each case runs its binder, then writes the message text. messageArgs[1] is read for
        // types 4 and 10, and for type 14 with the titled message, so those notifications need at
        // least two message args or an ArrayIndexOutOfBoundsException is thrown.
        switch (type) {
            case 4:
                NotificationWithPostBinder.onBindViewHolder((NotificationWithPostHolder) holder, notification);
                setBroadcastThumbnail(notification, (NotificationWithPostHolder) holder);
                holder.message.setText(context.getString(R.string.notification_broadcast_comment, notification.messageArgs[1]));
                break;

            case 10:
                NotificationWithPostBinder.onBindViewHolder((NotificationWithPostHolder) holder, notification);
                setBroadcastThumbnail(notification, (NotificationWithPostHolder) holder);
                String template = context.getString(R.string.notification_broadcast_name_mention, notification.messageArgs[1]);
                holder.message.setText(template);
                break;

            case 9:
                NotificationWithPostBinder.onBindViewHolder((NotificationWithPostHolder) holder, notification);
                setBroadcastThumbnail(notification, (NotificationWithPostHolder) holder);
                holder.message.setText(context.getString(R.string.notification_broadcast_like));
                break;

            case 12:
                NotificationWithPostBinder.onBindViewHolder((NotificationWithPostHolder) holder, notification);
                setBroadcastThumbnail(notification, (NotificationWithPostHolder) holder);
                holder.message.setText(context.getString(R.string.notification_top_friend_broadcast));
                break;

            case 6:
                NotificationAcceptBinder.onBindViewHolder((NotificationAcceptHolder) holder, notification);
                holder.message.setText(context.getString(R.string.notification_friendship_accepted));
                break;

            case 5:
                NotificationRequestBinder.onBindViewHolder((NotificationRequestHolder) holder, notification, this, position);
                holder.message.setText(context.getString(R.string.notification_friendship_requested));
                break;

            case 7:
                NotificationFollowBinder.onBindViewHolder((NotificationFollowHolder) holder, notification);
                holder.message.setText(context.getString(R.string.notification_followed));
                break;

            case 14:
                NotificationGroupBinder.onBindViewHolder((NotificationViewHolder) holder, notification);
                // A switch on a null String throws NullPointerException, so type 14 notifications
                // need a message; any value other than the titled one gets the plain text.
                switch (notification.message) {
                    case "added_to_group_title_with_group":
                        holder.message.setText(context.getString(R.string.notification_group_added_you_with_title, notification.messageArgs[1]));
                        break;
                    default:
                        holder.message.setText(context.getString(R.string.notification_group_added_you));
                }

                break;

            case 8:
                // The stored account id lets the Facebook binder set the invite button's state
                // relative to the current account.
                UUID currentUserId = PreferenceUtils.getAccountId(context);
                NotificationFacebookBinder.onBindViewHolder(this.userDataManager, (NotificationFacebookHolder) holder, notification, this, position, currentUserId);
                holder.message.setText(context.getString(R.string.notification_facebook_friend_joined));
                break;
        }

        // Seen-state highlighting and author info are applied to every non-loader type, after the
        // type-specific text.
        setNotificationColor(notification, holder);
        setUserInfo(context, notification, holder);
    }

    private void setNotificationClick(final NotificationViewHolder holder, final Notification notification) {
        // getAdapterPosition is read when the tap happens, not at bind time, so the reported
        // position follows later inserts and removals; with no listener set, the tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationClickListener != null) {
                    notificationClickListener.onNotificationClicked(notification,
                        holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    private void setUserClick(final NotificationViewHolder holder, final UUID userId) {
        // Avatar and title share one listener, which reports the author id.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickListener.onUserClicked(userId);
            }
        };


        holder.image.setOnClickListener(listener);
        holder.title.setOnClickListener(listener);
    }

    public Notification getItem(int position) {
        Notification notification;
        if (position >= items.size()) {
            // positions past the list show a loader item
            notification = new Notification();
            notification.type = "loader";
            notification.id = loaderId;
        } else {
            notification = items.get(position);
        }
        return notification;
    }

    private void setNotificationColor(final Notification notification, final NotificationViewHolder holder) {
        //Notifications with seen state 0 or 1 are shown selected
        switch (notification.seen) {
            case 0:
            case 1:
                holder.itemView.setSelected(true);
                break;
            // A seen value of 2, reached after two updateNotificationsSeen calls, or any other
            // value renders unselected.
            default:
                holder.itemView.setSelected(false);

        }
    }

    private void setBroadcastThumbnail(final Notification notification, final NotificationWithPostHolder holder) {
        // The placeholder goes in first so a recycled holder does not keep showing the previous
        // notification's thumbnail while the new one loads.
        setThumbnailPlaceholder(holder);
        // A null thumbnailUrl means no thumbnail has been found for this notification yet. The
        // fetched uri is stored back on the notification, so the next bind of the same item takes
        // the else branch and makes no request.
        if (notification.thumbnailUrl == null) {
            Observable<Post> postObservable = this.postDataManager.getPostOrBroadcast(notification.resource, notification.author, true);
            Subscription subscription = postObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Post>() {
                               @Override
                               public void onNext(Post post) {
                                   // A post without a thumb leaves the cleared image and a null
                                   // thumbnailUrl, so the post is requested again on the next
                                   // bind.
                                   if (post.thumb != null) {
                                       notification.thumbnailUrl = post.thumb.uri;
                                       setThumbnail(holder, notification.thumbnailUrl);
                                   }
                               }

                               @Override
                               public void onError(Throwable throwable) {
                                   throwable.printStackTrace();
                               }
                           }
                );
            // The holder keeps the subscription for this bind; the else branch hands it null
            // because no request was started.
            holder.setPostSubscription(subscription);
        } else {
            holder.setPostSubscription(null);
            setThumbnail(holder, notification.thumbnailUrl);
        }
    }

    private void setUserInfo(final Context context, final Notification notification, final NotificationViewHolder holder) {
        // Placeholder first, for the same recycling reason as the thumbnail.
        setImagePlaceholder(context, holder);
        // The author User is fetched once and cached on notification.user; later binds read the
        // screen name and image straight from it.
        if (notification.user == null) {
            Subscription subscription = userDataManager.getUser(notification.author)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                               @Override
                               public void onError(Throwable throwable) {
                                   // On lookup failure the title shows a not-found text and the
                                   // row click is removed; the next bind's setNotificationClick
                                   // puts it back.
                                   holder.title.setText(holder.itemView.getContext().getString(R.string.text_user_not_found));
                                   holder.itemView.setOnClickListener(null);
                               }

                               @Override
                               public void onNext(User user) {
                                   notification.user = user;

                                   setImage(holder, user.profileImageUri);

                                   holder.title.setText(user.screenName);
                               }
                           }
                );
            holder.setUserSubscription(subscription);
        } else {
            holder.setUserSubscription(null);
            this.setImage(holder, notification.user.profileImageUri);
            holder.title.setText(notification.user.screenName);
        }
    }

    private void setImagePlaceholder(Context context, NotificationViewHolder holder) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_profile_placeholder_list_small);
        holder.image.setImageDrawable(drawable);
    }

    private void setImage(NotificationViewHolder holder, String uri) {
        ImageLoader.getInstance().displayImage(uri, holder.image);
    }

    private void setThumbnailPlaceholder(NotificationWithPostHolder holder) {
        //TODO: Set a placeholder instead
        holder.thumbnail.setImageDrawable(null);
    }

    private void setThumbnail(NotificationWithPostHolder holder, String uri) {
        ImageLoader.getInstance().displayImage(uri, holder.thumbnail);
    }

    /**
     * Advances each notification one seen step, 0 to 1 and 1 to 2, leaves other values alone, and
     * refreshes only if something changed. Because setNotificationColor selects values 0 and 1, an
     * unseen item stays highlighted after the first call and loses the highlight after the second.
     */
    public void updateNotificationsSeen() {
        boolean itemsChanged = false;
        for (Notification notification : items) {
            if (notification.seen == 0) {
                notification.seen = 1;
                itemsChanged = true;
            } else if (notification.seen == 1) {
                notification.seen = 2;
                itemsChanged = true;
            }
        }

        if (itemsChanged) {
            notifyDataSetChanged();
        }
    }

    public void setDismissClickListener(DismissClickListener dismissClickListener) {
        this.dismissClickListener = dismissClickListener;
    }

    public void setAcceptClickListener(AcceptClickListener acceptClickListener) {
        this.acceptClickListener = acceptClickListener;
    }

    public void setInviteButtonClickListener(InviteButtonClickListener inviteButtonClickListener) { this.inviteButtonClickListener = inviteButtonClickListener; }

    public void setUserClickListener(UserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    public void setItemClickListener(NotificationClickListener notificationClickListener) {
        this.notificationClickListener = notificationClickListener;
    }

    /**
     * Called by NotificationRequestBinder's dismiss button; with no listener set, the tap is
     * ignored.
     */
    public void dismissNotification(Notification notification, View view, int position) {
        if (this.dismissClickListener != null) {
            this.dismissClickListener.onDismissClicked(notification, view, position);
        }
    }

    /**
     * Called by NotificationRequestBinder's accept button; it is forwarded only when a listener is
     * set.
     */
    public void acceptFriendship(Notification notification, View view, int position) {
        if (this.acceptClickListener != null) {
            this.acceptClickListener.onAcceptClicked(notification, view, position);
        }
    }

    /**
     * Called by NotificationFacebookBinder's invite button; it is forwarded only when a listener
     * is set.
     */
    public void inviteButtonClick(Notification notification, View view, int position) {
        if (this.inviteButtonClickListener != null) {
            this.inviteButtonClickListener.onInviteClicked(notification, view, position);
        }
    }

    public void remove(UUID resourceId) {
        // Removes every notification whose resource equals resourceId, so each stored item needs a
        // non-null resource. The i-- re-checks the same index after a removal, because the next
        // element shifts into it. For example, matches at 0 and 1 are both removed: after removing
        // index 0, the second match moves to 0 and is checked again.
        for (int i = 0; i < items.size(); i++) {
            Notification notification = items.get(i);
            if (notification.resource.equals(resourceId)) {
                items.remove(i);
                i--;
            }
        }
    }

    public void removeAll() {
        items.clear();
    }

    /**
     * Applies the same isSupportedByAdapter filter as the add methods, over stored items only, so
     * the loader row is never counted.
     */
    public int getSupportedItemsCount() {
        int count = 0;

        for (Notification n : items) {
            if (Notification.isSupportedByAdapter(n)) {
                count++;
            }
        }

        return count;
    }

    /**
     * Notifies the whole set because the loader row at the end appears or disappears.
     */
    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
        this.notifyDataSetChanged();
    }

    public interface DismissClickListener {
        void onDismissClicked(Notification notification, View view, int position);
    }

    public interface AcceptClickListener {
        void onAcceptClicked(Notification notification, View view, int position);
    }

    public interface InviteButtonClickListener {
        void onInviteClicked(Notification notification, View view, int position);
    }

    public interface UserClickListener {
        void onUserClicked(UUID userId);
    }

    public interface NotificationClickListener {
        void onNotificationClicked(Notification notification, View view, int position);
    }

}
