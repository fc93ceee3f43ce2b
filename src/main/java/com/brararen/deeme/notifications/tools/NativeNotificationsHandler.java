/*
 * Turns incoming app notifications into Android system notifications. init subscribes to a
 * notification stream. Each item is either shown at once as free text, or, unless it concerns the
 * chat or post currently on screen, has its author (and for post and broadcast types its post)
 * loaded and is then appended to an in-memory list. The list decides the display: one entry gives
 * a detailed notification, and more give an inbox-style summary of the newest seven. All entries
 * share one system notification id, so each display replaces the last. init must run before any
 * notification arrives, because the context and data managers stay null until then.
 */
package com.brararen.deeme.notifications.tools;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.tools.data.NotificationDataManager;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.tools.database.IDeemeDatabase;
import com.brararen.deeme.users.profile.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import rx.Observable;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public final class NativeNotificationsHandler {
    /**
     * Grouped views only look at the newest seven entries, starting at index max(0, size - 7).
     * Older entries stay in the list but are skipped. For example, with 10 entries the window is
     * indices 3 to 9.
     */
    private static final int MAX_NOTIFICATIONS_STACK_SIZE = 7;
    /**
     * One id is shared by every single and grouped notification, so each notify call replaces the
     * previous system notification instead of adding another.
     */
    private static final int NOTIFICATION_ID              = 1;
    /**
     * Free-text notifications use their own id, so they can sit beside the post/user notification
     * and only replace earlier free-text ones.
     */
    private static final int NOTIFICATION_ID_FREE_TEXT    = 2;
    /**
     * Grows by one entry each time a notification's data finishes loading, and is emptied only by
     * cancelNotifications. Its size picks the single or grouped display.
     */
    private final        List<Notification> notifications = new ArrayList<>();
    private IDeemeDatabase database;
    private UserDataManager userDataManager;
    private PostDataManager postDataManager;
    private Context         context;
    /**
     * Set by the post screen. Comment notifications whose resource equals this id are dropped in
     * addNotificationToStack. While it is null, nothing is dropped on this basis.
     */
    private UUID            activePostId;
    /**
     * Set by the chat screen. "post" notifications whose author equals this id are dropped in
     * addNotificationToStack.
     */
    private UUID            activeChatId;

    /**
     * Created eagerly, so every caller of getInstance shares this one object and all of its state.
     */
    private static NativeNotificationsHandler instance = new NativeNotificationsHandler();
    /**
     * Rebuilt on every grouped display by showMultipleNotifications. It holds, per post resource
     * id, the first notification in the seven-entry window. Being a TreeMap, firstKey gives the
     * smallest UUID, not the earliest entry.
     */
    private TreeMap<UUID, Notification> postRelatedNotifications;
    /**
     * Same as postRelatedNotifications, but for the broadcast-related types.
     */
    private TreeMap<UUID, Notification> broadcastRelatedNotifications;
    /**
     * Gets one random UUID per window entry that is neither post- nor broadcast-related. Only its
     * emptiness is read, by getNotificationFragmentPendingIntent.
     */
    private ArrayList<UUID>          otherNotifications;

    private NativeNotificationsHandler() {
    }

    public static NativeNotificationsHandler getInstance() {
        return instance;
    }

    /**
     * Initialize the notification manager with application context and subscribe to events.
     *
     * @param context - context of creation
     */
    public void init(Context context, IDeemeDatabase database, UserDataManager userDataManager, PostDataManager
            postDataManager, NotificationDataManager notificationDataManager) {
        // The application context is kept because the singleton outlives any screen that calls
        // init.
        this.context = context.getApplicationContext();
        this.userDataManager = userDataManager;
        this.postDataManager = postDataManager;
        this.database = database;
        // Each call to init adds another subscription, so every incoming notification is handled
        // once per init call.
        notificationDataManager.getNotificationsObservable().subscribe(new SimpleSubscriber<Notification>() {

            @Override
            public void onNext(Notification notification) {
                addNotificationToStack(notification);
            }
        });
    }

    /**
     * Free text is shown at once. Everything else goes to assignDataToNotification unless one of
     * two cases holds: it is a "post" whose author equals activeChatId, or it is a post, group or
     * broadcast comment whose resource equals activePostId. For example, a "post_comment" on the
     * post now open is dropped, while the same comment on another post goes on.
     */
    private void addNotificationToStack(Notification notification) {
        // The free-text branch skips both the list and the active-screen checks.
        if ("freetext".equals(notification.type)) {
            showFreeTextNotification(notification);
        } else if ((!"post".equals(notification.type) || !notification.author.equals(activeChatId)) &&
                (!"post_comment".equals(notification.type) && !"group_comment".equals(notification.type)
                        && !"broadcast_comment".equals(notification.type) || !notification.resource.equals
                        (activePostId))) // if new message or comment came on the chat or post that is displayed at the moment - skip it.
            assignDataToNotification(notification);
    }

    /**
     * Loads the author and the related post of a notification, then shows it.
     *
     * @param notification - notification from push.
     */
    private void assignDataToNotification(final Notification notification) {
        // The author is loaded for every type.
        Observable<User> userObservable = userDataManager.getUser(notification.author);
        // This is null for types that getPostOrBroadcast does not list. It is only used in the zip
        // branch below, whose cases are exactly the types getPostOrBroadcast handles.
        final Observable<Post> postObservable = getPostOrBroadcast(notification);

        switch (notification.type) {
            case "broadcasts_name_mention":
            case "broadcast_like":
            case "top_friend_broadcast":
            case "broadcast_comment":
            case "post":
            case "post_comment":
            case "group_comment":
                // zip pairs the first user with the first post once both have arrived. Entries are
                // therefore appended in the order their loads complete.
                Observable.zip(userObservable, postObservable, new Func2<User, Post, Pair<User,
                        Post>>() {

                    @Override
                    public Pair<User, Post> call(User user, Post post) {
                        return new Pair<User, Post>(user, post);
                    }
                }).subscribe(new SimpleSubscriber<Pair<User, Post>>() {

                    @Override
                    public void onNext(Pair<User, Post> pair) {
                        notification.user = pair.first;
                        notification.post = pair.second;
                        // Appending and then calling showNotifications rebuilds the whole system
                        // notification on every arrival.
                        notifications.add(notification);
                        showNotifications();
                    }
                });
                break;
            default:
                userObservable.subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onNext(User user) {
                        notification.user = user;
                        // A fresh Post is attached so showNotifications can still read post.group
                        // for types that have no related post.
                        notification.post = new Post();
                        notifications.add(notification);
                        showNotifications();
                    }
                });
                break;
        }
    }

    /**
     * Get post or broadcast according to notification type.
     */
    private Observable<Post> getPostOrBroadcast(Notification notification) {
        // Any type not listed below leaves this null.
        Observable<Post> postObservable = null;
        switch (notification.type) {
            case "broadcasts_name_mention":
            case "broadcast_like":
            case "top_friend_broadcast":
            case "broadcast_comment":
                // The third argument is true for the four broadcast types and false for the three
                // post types.
                postObservable = postDataManager.getPostOrBroadcast(notification.resource,
                        notification.author, true);
                break;
            case "post":
            case "post_comment":
            case "group_comment":
                postObservable = postDataManager.getPostOrBroadcast(notification.resource,
                        notification.author, false);
                break;
        }
        return postObservable;
    }

    /**
     * Displays a system notification.
     *
     */
    private void showNotifications() {
        // With exactly one entry, the detailed form is built from entry 0, and its post's group id
        // decides the title and the tap target. With more entries, the grouped form is used.
        if (notifications.size() == 1) showNotification(notifications.get(0).user,
                notifications.get(0).post.group);
        else showMultipleNotifications();
    }

    private void showMultipleNotifications() {
        // These collections are rebuilt before sortNotificationsByType fills them. Both grouped
        // paths then read them through getNotificationFragmentPendingIntent, so the sort must run
        // first.
        postRelatedNotifications = new TreeMap<>();
        broadcastRelatedNotifications = new TreeMap<>();
        otherNotifications = new ArrayList<>();

        sortNotificationsByType();

        User user;
        // When every entry in the window has one author, that user's name and avatar head the
        // grouped notification. Otherwise the app name is used.
        if (isSamePerson()) {
            user = notifications.get(0).user;
            showMultipleNotificationsFromSameUser(user);
        } else showMultipleNotificationsFromMoreUsers();
    }

    /**
     * The grouped form for one author. Lines omit the author's name because the title already
     * shows it.
     */
    private void showMultipleNotificationsFromSameUser(User user) {
        // 1. generate notification windows
        String notificationText = context.getResources().getQuantityString(R.plurals
                .plural_notifications, notifications.size(), notifications.size());
        PendingIntent notificationFragmentIntent = getNotificationFragmentPendingIntent();
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(user.screenName);
        // This is the same seven-entry window used by sortNotificationsByType and isSamePerson.
        int counter = Math.max(0, notifications.size() - MAX_NOTIFICATIONS_STACK_SIZE);
        for (int i = counter; i < notifications.size(); i++)
            switch (notifications.get(i).type) {
                case "broadcast_like":
                case "top_friend_broadcast":
                case "post":
                case "broadcasts_name_mention":
                    inboxStyle.addLine(getMessage(notifications.get(i)));
                    break;
                case "broadcast_comment":
                case "post_comment":
                case "group_comment":
                    // Comment types show messageArgs[1] directly, the same text getMessage returns
                    // for "post_comment".
                    inboxStyle.addLine(notifications.get(i).messageArgs[1]);
                    break;
                default:
                    inboxStyle.addLine(getMessage(notifications.get(i)));
                    break;
            }
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setSmallIcon(R
                .drawable.notif_icon).setContentTitle(user.screenName).setContentText
                (notificationText).setTicker(user.screenName).setColor(getAscentColor())
                .setAutoCancel(true).setSound(getNotificationSound()).setContentIntent
                        (notificationFragmentIntent).setPriority(NotificationCompat
                        .PRIORITY_HIGH).setStyle(inboxStyle);
        // The avatar loads synchronously inside getUserLargeIcon, so this line blocks until it is
        // ready.
        if (user.profileImageUri != null) nb.setLargeIcon(getUserLargeIcon(user));
        // 2. send them to the system.
        NotificationManager manager = getNotificationsManager();
        // This replaces whatever single or grouped notification was shown before.
        manager.notify(NOTIFICATION_ID, nb.build());
    }

    /**
     * if notifications from many users display quantity, notification icon and "Deeme" title.
     */
    private void showMultipleNotificationsFromMoreUsers() {
        // if notification from more than one user - show Deeme icon and title.
        String title = context.getString(R.string.app_name);
        String notificationText = context.getResources().getQuantityString(R.plurals
                .plural_notifications, notifications.size(), notifications.size());
        PendingIntent notificationFragmentIntent = getNotificationFragmentPendingIntent();
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(title);
        // Same window as in the single-author grouped form.
        int counter = Math.max(0, notifications.size() - MAX_NOTIFICATIONS_STACK_SIZE);
        for (int i = counter; i < notifications.size(); i++)
            switch (notifications.get(i).type) {
                case "broadcast_like":
                case "top_friend_broadcast":
                    // Likes and top-friend broadcasts join title and message with a space. The
                    // other listed types use ": ".
                    inboxStyle.addLine(getTitle(notifications.get(i)) + " " + getMessage(notifications.get(i)));
                    break;
                case "broadcasts_name_mention":
                    inboxStyle.addLine(getTitle(notifications.get(i)) + ": " + getMessage(notifications
                            .get(i)));
                    break;
                case "broadcast_comment":
                    inboxStyle.addLine(getTitle(notifications.get(i)) + ": " + notifications.get(i)
                            .messageArgs[1]);
                    break;
                case "post":
                    inboxStyle.addLine(getTitle(notifications.get(i)) + ": " + getMessage
                            (notifications.get(i)));
                    break;
                case "post_comment":
                    inboxStyle.addLine(getTitle(notifications.get(i)) + ": " + notifications.get(i)
                            .messageArgs[1]);
                    break;
                // "group_comment" has no case here, so it falls to getMessage, which already gives
                // messageArgs[0] + ": " + messageArgs[1].
                default:
                    inboxStyle.addLine(getMessage(notifications.get(i)));
                    break;
            }
        // Unlike the single-author form, no large icon is set here.
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context).setSmallIcon(R
                .drawable.notif_icon).setContentTitle(title).setContentText(notificationText)
                .setTicker(title).setColor(getAscentColor()).setAutoCancel(true).setSound
                        (getNotificationSound())
                .setContentIntent(notificationFragmentIntent).setPriority(NotificationCompat
                        .PRIORITY_HIGH).setStyle(inboxStyle);
        NotificationManager manager = getNotificationsManager();
        manager.notify(NOTIFICATION_ID, nb.build());
    }

    /**
     * Fills the three collections from the window only. Later entries for a resource already
     * present are ignored, so two comments on one post count as one post resource.
     */
    private void sortNotificationsByType() {
        int fromIndex = Math.max(0, notifications.size() - MAX_NOTIFICATIONS_STACK_SIZE);
        for (int i = fromIndex; i < notifications.size(); i++)
            switch (notifications.get(i).type) {
                case "post":
                case "post_comment":
                case "group_comment":
                    // containsKey keeps the first entry for each resource rather than overwriting
                    // it with later ones.
                    if (!postRelatedNotifications.containsKey(notifications.get(i).resource))
                        postRelatedNotifications.put(notifications.get(i).resource, notifications
                                .get(i));
                    break;
                case "broadcast_comment":
                case "broadcast_like":
                case "top_friend_broadcast":
                case "broadcasts_name_mention":
                    if (!broadcastRelatedNotifications.containsKey(notifications.get(i).resource))
                        broadcastRelatedNotifications.put(notifications.get(i).resource,
                                notifications.get(i));
                    break;
                default:
                    // A random key only adds one to the count of other entries.
                    otherNotifications.add(UUID.randomUUID());
                    break;
            }
    }

    /**
     * Returns false on an empty list.
     */
    private boolean isSamePerson() {
        if (!notifications.isEmpty()) {
            int fromIndex = Math.max(0, notifications.size() - MAX_NOTIFICATIONS_STACK_SIZE);

            // The window's authors are compared with the author of entry 0 of the whole list, not
            // of the window. With 9 entries, indices 2 to 8 must all match entry 0's author.
            UUID author = notifications.get(0).author;
            for (int i = fromIndex; i < notifications.size(); i++)
                if (!notifications.get(i).author.equals(author)) return false;
            return true;
        }
        return false;
    }

    private int getAscentColor() {
        return ContextCompat.getColor(context, R.color.accent);
    }

    /**
     * Always builds from entry 0, so it fits the single-entry case that showNotifications calls it
     * for.
     */
    private void showNotification(final User user, final UUID groupId) {
        if (!notifications.isEmpty()) {
            final Notification notification = notifications.get(0);
            // The loaded user is attached to the entry again before building.
            notifications.get(0).user = user;
            if (groupId != null) {
                // The group name is loaded asynchronously, and building happens on an io thread,
                // because the large icon loads synchronously. If loading fails, nothing is shown
                // for this notification.
                getGroupTitle(groupId).observeOn(Schedulers.io()).subscribe(new SimpleSubscriber<String>() {

                    @Override
                    public void onNext(String s) {
                        // An empty group name falls back to a generic group-message title.
                        String title = TextUtils.isEmpty(s) ? context.getString(R.string.notification_group_message) : s;
                        buildNotification(notification, title, groupId, user);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error the stack trace is printed and nothing is built.
                        throwable.printStackTrace();
                    }
                });
            } else {
                // The non-group path takes its title from getTitle. For "facebook_friend" the
                // user's screen name is used instead.
                String title = getTitle(notification);
                if (notification.type.equals("facebook_friend"))
                    title = user.screenName;
                buildNotification(notification, title, null, user);
            }
        }
    }

    /**
     * Shows notification.message as expanded text and opens the broadcasts screen. The entry is
     * never added to the list, so it does not affect single or grouped counting.
     */
    private void showFreeTextNotification(Notification notification) {
        String text = notification.message;
        PendingIntent intent = getBroadcastsFragmentPendingIntent();
        // setLights keeps the light on for 1000 ms and off for 3000 ms, in the accent color.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R
                .drawable.notif_icon).setContentTitle("DeeMe").setContentText(text).setTicker
                ("DeeMe").setLights(getNotificationColor(), 1000, 3000).setColor(getAscentColor())
                .setAutoCancel(true).setSound(getNotificationSound()).setContentIntent(intent)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setStyle(new NotificationCompat
                        .BigTextStyle().bigText(text));
        // notification management
        NotificationManager notificationManager = getNotificationsManager();
        notificationManager.notify(NOTIFICATION_ID_FREE_TEXT, builder.build());
    }

    /**
     * Builds the detailed single notification. getMessage supplies both the short and the expanded
     * text, and getNotificationIntent supplies the back stack that opens on tap.
     */
    private void buildNotification(Notification notification, String title, UUID groupId, User user) {
        String message = getMessage(notification);
        PendingIntent intent = getNotificationIntent(notification, groupId);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R
                .drawable.notif_icon).setContentTitle(title).setContentText(message).setTicker
                (title).setLights(getNotificationColor(), 1000, 3000).setColor(getAscentColor())
                .setAutoCancel(true).setSound(getNotificationSound()).setContentIntent(intent)
                .setPriority(NotificationCompat.PRIORITY_HIGH).setStyle(new NotificationCompat
                        .BigTextStyle().bigText(message));
        // The user is null-checked here, unlike in the grouped path.
        if (user != null && user.profileImageUri != null)
            builder.setLargeIcon(getUserLargeIcon(user));
        // notification management
        NotificationManager notificationManager = getNotificationsManager();
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Loads the avatar synchronously at the square size from notification_large_icon_size, then
     * crops it to a circle with Utils.getCircleBitmap.
     */
    private Bitmap getUserLargeIcon(User user) {
        int size = context.getResources().getDimensionPixelSize(R.dimen
                .notification_large_icon_size);
        ImageLoader imageLoader = ImageLoader.getInstance();
        ImageSize targetSize = new ImageSize(size, size);
        Bitmap avatar = imageLoader.loadImageSync(user.profileImageUri, targetSize);
        return Utils.getCircleBitmap(avatar);
    }

    private Observable<String> getGroupTitle(UUID groupId) {
        // The group title is looked up for the account id stored in preferences.
        return Utils.getGroupTitle(database, groupId, PreferenceUtils.getAccountId(context));
    }

    /**
     * Post, post-comment, broadcast and group-membership types take messageArgs[0] as the title.
     * Group comments and friendship types resolve notification.title as a key through
     * StringUtils.keyToString. Any other type uses notification.title as it is.
     */
    private String getTitle(Notification notification) {
        String title;
        switch (notification.type) {
            case "post":
                title = notification.messageArgs[0];
                break;
            case "post_comment":
                title = notification.messageArgs[0];
                break;
            case "group_comment":
                title = StringUtils.keyToString(context, notification.title);
                break;
            case "broadcast_comment":
            case "broadcasts_name_mention":
            case "broadcast_like":
            case "top_friend_broadcast":
            case "add_group_members":
            case "added_to_group":
                title = notification.messageArgs[0];
                break;
            case "friendship-requested":
            case "friendship-followed":
            case "friendship-accepted":
            case "facebook_friend":
                title = StringUtils.keyToString(context, notification.title);
                break;
            default:
                title = notification.title;
                break;
        }
        return title;
    }

    /**
     * The message depends on the type. Some types use fixed string resources, some use message
     * arguments, and some resolve notification.message as a key to a format string.
     */
    private String getMessage(Notification notification) {
        String message;
        switch (notification.type) {
            case "post":
                message = context.getString(R.string.notification_new_message);
                break;
            case "post_comment":
                message = notification.messageArgs[1];
                break;
            case "group_comment":
                message = notification.messageArgs[0] + ": " + notification.messageArgs[1];
                break;
            case "broadcast_comment":
                // The key in notification.message is resolved to a format string, which
                // messageArgs[1] fills.
                message = String.format(StringUtils.keyToString(context, notification.message),
                        notification.messageArgs[1]);
                break;
            case "broadcast_like":
                message = context.getString(R.string.notification_broadcast_like);
                break;
            case "top_friend_broadcast":
                message = context.getString(R.string.notification_top_friend_broadcast);
                break;
            case "broadcasts_name_mention":
                message = String.format(StringUtils.keyToString(context, notification.message),
                        notification.messageArgs[1]);
                break;
            case "friendship-requested":
            case "friendship-followed":
            case "friendship-accepted":
            case "facebook_friend":
                // Friendship types fill the resolved format with messageArgs[0] instead.
                message = String.format(StringUtils.keyToString(context, notification.message),
                        notification.messageArgs[0]);
                break;
            case "add_group_members":
                // The message key picks the singular or plural text and whether the group name is
                // included. Variants with a group pass messageArgs[1] and [2]; the others pass
                // only [1].
                switch (notification.message) {
                    case "add_group_members_title_with_group":
                        message = context.getString(R.string
                                .notification_group_members_added_with_group,
                                notification.messageArgs[1],
                                notification.messageArgs[2]);
                        break;
                    case "add_group_members_title_without_group":
                        message = context.getString(R.string.notification_group_members_added,
                                notification.messageArgs[1]);
                        break;
                    case "add_group_member_title_with_group":
                        message = context.getString(R.string
                                .notification_group_member_added_with_group, notification
                                .messageArgs[1], notification.messageArgs[2]);
                        break;
                    case "add_group_member_title_without_group":
                        message = context.getString(R.string.notification_group_member_added,
                                notification.messageArgs[1]);
                        break;
                    default:
                        // unknown message key - handled like an "added to group" notification
                        message = getAddedToGroupMessage(notification);
                        break;
                }
                break;
            case "added_to_group":
                message = getAddedToGroupMessage(notification);
                break;
            // Unknown types show the app name as their message.
            default:
                message = context.getString(R.string.app_name);
                break;
        }

        return message;
    }

    /**
     * Keys with a group title insert messageArgs[1]. Any unknown key gets the generic new-message
     * string.
     */
    private String getAddedToGroupMessage(Notification notification) {
        String message;
        switch (notification.message) {
            case "added_to_group_title_with_group":
                message = context.getString(R.string
                        .notification_group_added_you_with_title, notification
                        .messageArgs[1]);
                break;
            case "added_to_group_title_without_group":
                message = context.getString(R.string.notification_group_added_you);
                break;
            default:
                message = context.getString(R.string.notification_new_message);
                break;
        }
        return message;
    }

    /**
     * Builds the back stack opened by tapping a single notification. The activity pushed last is
     * shown, and back navigation goes through the earlier ones.
     */
    private PendingIntent getNotificationIntent(Notification item, UUID groupId) {
        // Preparing intent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        switch (item.type) {
            case "add_group_members":
            case "added_to_group":
                // notification from group update or group creation.
                stackBuilder.addNextIntent(ActivityLaunchUtils.getMainActivityIntent(context));
                Intent groupChatActivityIntent = ActivityLaunchUtils
                        .getInboxActivityIntent(context, item.resource, 2);
                stackBuilder.addNextIntent(groupChatActivityIntent);
                break;
            case "post":
            case "post_comment":
            case "group_comment":
                // addParentStack pushes the parent chain that the manifest declares for
                // PostsListActivity.
                stackBuilder.addParentStack(PostsListActivity.class);

                // groupId is non-null only when showNotification found a group on the post. The
                // inbox is then opened for the group, passing 2; otherwise it is opened for the
                // author, passing 1.
                if (groupId != null) {
                    Intent groupInboxActivityIntent = ActivityLaunchUtils
                            .getInboxActivityIntent(context, groupId, 2);
                    stackBuilder.addNextIntent(groupInboxActivityIntent);
                } else {
                    Intent chatActivityIntent = ActivityLaunchUtils
                            .getInboxActivityIntent(context, item.author, 1);
                    stackBuilder.addNextIntent(chatActivityIntent);
                }

                // The post itself sits on top, so it is what opens first.
                Intent singlePostIntent = ActivityLaunchUtils.getSinglePostActivityIntent
                        (context, item.resource);
                stackBuilder.addNextIntent(singlePostIntent);
                break;
            case "broadcast_like":
                stackBuilder.addNextIntent(ActivityLaunchUtils.getBroadcastActivityIntent(context));
                singlePostIntent = ActivityLaunchUtils.getSingleBroadcastActivityIntent(context, item
                                .resource,
                        0);
                stackBuilder.addNextIntent(singlePostIntent);
                break;
            case "top_friend_broadcast":
                stackBuilder.addNextIntent(ActivityLaunchUtils.getBroadcastActivityIntent(context));
                singlePostIntent = ActivityLaunchUtils.getSingleBroadcastActivityIntent(context,
                        item.resource, 0);
                stackBuilder.addNextIntent(singlePostIntent);
                break;
            case "broadcasts_name_mention":
            case "broadcast_comment":
                stackBuilder.addNextIntent(ActivityLaunchUtils.getBroadcastActivityIntent(context));
                // Mentions and broadcast comments pass 1 to the single-broadcast screen, where
                // likes and top-friend broadcasts pass 0.
                singlePostIntent = ActivityLaunchUtils.getSingleBroadcastActivityIntent(context, item
                                .resource,
                        1);
                stackBuilder.addNextIntent(singlePostIntent);
                break;
            default:
                // Friendship and other types open the author's profile on top of its declared
                // parent chain.
                stackBuilder.addParentStack(UserProfileActivity.class);

                Intent profileIntent = ActivityLaunchUtils.getProfileActivityIntent(context, item
                        .author);
                stackBuilder.addNextIntent(profileIntent);
                break;
        }

        // Every PendingIntent built here uses request code 0 with FLAG_UPDATE_CURRENT, so a
        // matching earlier one is reused with its extras replaced.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Dismiss all active notifications.
     */
    public void cancelNotifications() {
        // Emptying the list makes the next arrival show as a single notification again.
        notifications.clear();
        NotificationManager manager = getNotificationsManager();
        manager.cancel(NOTIFICATION_ID);
        manager.cancel(NOTIFICATION_ID_FREE_TEXT);
    }

    /**
     * Free-text taps open the broadcasts screen, and CLEAR_TOP drops any activities above an
     * existing instance of it.
     */
    private PendingIntent getBroadcastsFragmentPendingIntent() {
        Intent broadcastActivityIntent = ActivityLaunchUtils.getBroadcastActivityIntent(context);
        broadcastActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, broadcastActivityIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    /**
     * Picks the tap target for grouped notifications from the sorted window. Exactly one broadcast
     * resource and nothing else opens that broadcast. More than one post resource and nothing else
     * opens the inbox. Exactly one post resource and nothing else opens that post. Any mix opens
     * the notifications screen. For example, three comments on one post give one post resource, so
     * the post opens.
     */
    private PendingIntent getNotificationFragmentPendingIntent() {
        PendingIntent intent;
        TaskStackBuilder stackBuilder;
        Intent i;
        if ((broadcastRelatedNotifications.size() == 1) && (postRelatedNotifications.isEmpty()) &&
                (otherNotifications.isEmpty())) {
            // Display broadcast
            stackBuilder = TaskStackBuilder.create(context);

            stackBuilder.addNextIntent(ActivityLaunchUtils.getBroadcastActivityIntent(context));
            i = ActivityLaunchUtils.getSingleBroadcastActivityIntent(context,
                    broadcastRelatedNotifications.firstKey(), 0);
            stackBuilder.addNextIntent(i);
            intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if ((postRelatedNotifications.size() > 1) && (broadcastRelatedNotifications
                .isEmpty()) && (otherNotifications.isEmpty())) {
            // Display chats fragment
            i = ActivityLaunchUtils.getInboxActivityIntent(context);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if ((postRelatedNotifications.size() == 1) && (otherNotifications.isEmpty()) &&
                (broadcastRelatedNotifications.isEmpty())) {
            // Display post
            Post post = postRelatedNotifications.firstEntry().getValue().post;
            stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(PostsListActivity.class);

            // A post with no group opens the direct chat with the author, passing 1. A post in a
            // group opens the group inbox, passing 2.
            if (post.group == null) {
                i = ActivityLaunchUtils.getInboxActivityIntent(context, postRelatedNotifications
                        .firstEntry().getValue().author, 1);
                stackBuilder.addNextIntent(i);
            } else {
                i = ActivityLaunchUtils.getInboxActivityIntent(context, post.group, 2);
                stackBuilder.addNextIntent(i);
            }

            i = ActivityLaunchUtils.getSinglePostActivityIntent(context, postRelatedNotifications
                    .firstKey());
            stackBuilder.addNextIntent(i);

            intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Display notifications fragment.
            i = ActivityLaunchUtils.getNotificationsActivityIntent(context);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return intent;
    }

    private Uri getNotificationSound() {
        return Uri.parse("android.resource://" + context.getPackageName() + "/2131165197");
    }

    /**
     * Get the color used for the notification light.
     *
     * @return color int
     */
    private int getNotificationColor() {
        // Uses the same accent resource as getAscentColor; here it sets the notification light
        // color.
        return ContextCompat.getColor(context, R.color.accent);
    }

    /**
     * Screens set this while a post is open. Setting it to null stops the suppression.
     */
    public void setActivePostId(UUID postId) {
        activePostId = postId;
    }

    /**
     * Screens set this while a chat is open. Setting it to null stops the suppression.
     */
    public void setActiveChatId(UUID chatId) {
        activeChatId = chatId;
    }

    public UUID getActivePostId() {
        return activePostId;
    }

    /**
     * The system notification service is fetched again on every call, using the stored application
     * context.
     */
    private NotificationManager getNotificationsManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
