/*
 * Inflates the Facebook-friend-joined row and binds its invite button. Binding wires the button to
 * the adapter's inviteButtonClick with the bound notification and position. It then looks up the
 * notification's author through UserDataManager and, on the main thread, lets a UserViewModel set
 * the button's state against the current user id. The Subscription for that lookup is handed to
 * the holder.
 */
package com.brararen.deeme.notifications.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Notification;
import com.brararen.deeme.models.User;
import com.brararen.deeme.notifications.view.NotificationFacebookHolder;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.views.user.UserViewModel;

import java.util.UUID;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public final class NotificationFacebookBinder {
    //TODO: Look into why this general-like binder classes are final.
    private NotificationFacebookBinder () { }

    public static NotificationFacebookHolder onCreateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_notification_facebook, parent, false);

        return new NotificationFacebookHolder(itemView);
    }

    public static void onBindViewHolder(final UserDataManager userDataManager,
                                          final NotificationFacebookHolder holder,
                                          final Notification notification,
                                          final NotificationsAdapter adapter,
                                          final int position,
                                          final UUID currentUser) {
        // The tap reports the button view and the position given at bind time, not a position read
        // when the tap happens.
        holder.buttonInvite.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                adapter.inviteButtonClick(notification, v, position);
            }
        });
        // Results are observed on the main thread because onNext changes the button view; no
        // subscribeOn is applied here, so the lookup runs on whatever scheduler getUser itself
        // uses.
        Subscription subs = userDataManager.getUser(notification.author)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<User>() {
                           @Override
                           public void onCompleted() {

                           }

                           @Override
                           public void onError(Throwable e) {
                               // An error only logs the trace, so the button keeps whatever state
                               // the layout or an earlier bind of this holder left on it.
                               e.printStackTrace();
                           }

                           @Override
                           public void onNext(User user) {
                               UserViewModel userViewModel = new UserViewModel(user);
                               userViewModel.setInviteButtonState(holder.buttonInvite, currentUser);
                           }
                       });
        // The holder keeps the subscription made for this bind.
        holder.setSubscription(subs);
    }

}
