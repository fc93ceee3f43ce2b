/*
 * Turns an incoming Message into a Notification and, when the app supports it, applies its effect
 * to local data and then stores it. handleMessage first copies the message through
 * createNotification, which stamps the current time. It then checks Notification.isSupportedByApp.
 * Only a notification that passes reaches the switch on its type string, which routes to the post,
 * user or group data manager, and then the notification store. The account id tells those managers
 * whose local data to change.
 */
package com.brararen.deeme.notifications.tools;

import com.brararen.deeme.models.Notification;
import com.brararen.deeme.notifications.entities.Message;
import com.brararen.deeme.tools.data.GroupDataManager;
import com.brararen.deeme.tools.data.NotificationDataManager;
import com.brararen.deeme.tools.data.PostDataManager;
import com.brararen.deeme.tools.data.UserDataManager;

import java.util.Date;
import java.util.UUID;

public class NotificationsHandler {
    private final UserDataManager userDataManager;
    private GroupDataManager groupDataManager;
    private final PostDataManager postDataManager;
    private final NotificationDataManager notificationDataManager;

    public NotificationsHandler(
            UserDataManager userDataManager,
            GroupDataManager groupDataManager,
            PostDataManager postDataManager,
            NotificationDataManager notificationDataManager
    ) {
        this.userDataManager = userDataManager;
        this.groupDataManager = groupDataManager;
        this.postDataManager = postDataManager;
        this.notificationDataManager = notificationDataManager;
    }

    public void handleMessage(Message message, UUID accountId) {
        Notification notification = createNotification(message);
        if (Notification.isSupportedByApp(notification)) {
            // A type with no case here changes no data but is still stored below.
            switch (notification.type) {
                case "post":
                    postDataManager.newPostFrom(accountId, notification.resource, notification.author);
                    break;
                // Post and group comments share one handler, while broadcast comments pass only
                // the resource, without the account or author.
                case "post_comment":
                case "group_comment":
                    postDataManager.newPostComment(accountId, notification.resource, notification.author);
                    break;
                case "broadcast_comment":
                    postDataManager.newBroadcastComment(notification.resource);
                    break;
                case "friendship-accepted":
                    userDataManager.addFriend(accountId, notification.author, 3);
                    break;
                case "added_to_group":
                    groupDataManager.addedToGroup(accountId, notification.resource, notification.messageArgs);
                    break;
            }
            // Runs after the type's side effect, so if a data manager call throws, this
            // notification is never stored.
            notificationDataManager.addNewNotification(notification);
        }
    }

    /**
     * Copies each message field one to one, except created, which is the local time of handling
     * and not a time taken from the message.
     */
    private Notification createNotification(Message message) {
        Notification notification = new Notification();
        notification.id = message.getId();
        notification.title = message.getTitle();
        notification.message = message.getMessage();
        notification.type = message.getType();
        notification.resource = message.getResource();
        notification.author = message.getAuthor();
        notification.created = new Date();
        notification.titleArgs = message.getTitleArgs();
        notification.messageArgs = message.getMessageArgs();
        return notification;
    }

}
