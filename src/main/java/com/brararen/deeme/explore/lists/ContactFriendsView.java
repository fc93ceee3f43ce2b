/*
 * The contacts section of the explore screen, listing users whose phone numbers match the device
 * contacts. update fetches the signed-in user. init then shows the connect button when the user
 * has no phone or the connect_contacts preference is true; otherwise it loads contacts once.
 * Loading formats the contact list off the main thread, keeps the resulting numbers and asks the
 * controller for page 1, while later pages reuse the stored numbers. The connected flag stops
 * contacts loading twice and gates refreshData.
 */
package com.brararen.deeme.explore.lists;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;

import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.brararen.deeme.R;
import com.brararen.deeme.explore.interfaces.ExploreItemViewInterface;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ContactsFormatter;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.data.UserDataManager;
import com.brararen.deeme.users.activities.ChangePhoneActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ContactFriendsView extends BaseHorizontalUserList implements ExploreItemViewInterface {


    /**
     * Null until update delivers the signed-in user; while it is null, onConnectClick does
     * nothing.
     */
    private User user;
    /**
     * Becomes true once contacts are requested. It stops init from loading again and lets
     * refreshData reload.
     */
    private boolean connected;
    /**
     * Formatted numbers from the last page-1 load, reused for every later page. The value is
     * written on a computation thread inside flatMap.
     */
    private String[] phones;

    public ContactFriendsView(Context context) {
        super(context);
    }

    public ContactFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactFriendsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setTexts() {
        button.setText(context.getText(R.string.button_connect_contacts));
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_button_contacts, 0, 0, 0);
        header.setText(context.getText(R.string.text_connect_contacts));
    }

    @Override
    public void initButton() {
        button.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Texts are set here because button and header are null until the base binding in
        // super.onFinishInflate has run.
        setTexts();
    }

    @Override
    public void initHeader() {
        header.setVisibility(VISIBLE);
    }

    /**
     * Without a phone, the user gets a dialog whose positive button opens ChangePhoneActivity.
     * With a phone, contacts load, connected is set, and the preference is cleared.
     */
    @OnClick(R.id.explore_item_button)
    void onConnectClick() {
        if (user != null) {
            if (TextUtils.isEmpty(user.phone)) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.add_phone_number)
                        .setPositiveButton(R.string.button_add, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, ChangePhoneActivity.class);
                                intent.putExtra("connect_contacts", false);
                                context.startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                loadContacts();
                connected = true;
                // Clearing this preference means shouldShowButton depends only on the phone after
                // this, so a later update does not bring the button back.
                PreferenceUtils.putBoolean(context, "connect_contacts", false);
                FlurryAgent.logEvent("connect_contacts");
            }
        }
    }

    public void update(UserDataManager manager) {
        // Users are observed on the main thread because init touches views, and each emitted user
        // reruns init.
        manager.getUser(userId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<User>() {
                    @Override
                    public void onNext(User item) {
                        user = item;
                        init();
                    }
                });
    }

    private void init() {
        // Example: with an empty phone, the button shows and nothing loads. With a phone and the
        // preference false, the first call sets connected and loads contacts. A second call in the
        // same state only shows the header again.
        if (shouldShowButton()) {
            initButton();
        } else if (!connected) {
            // Set before loading, so a re-entrant init skips the second load.
            connected = true;
            loadContacts();
        }
        initHeader();
    }


    private void loadContacts() {
        setUpList();
        populateList(1);
    }

    private boolean shouldShowButton() {
        // True when the user has no phone or the connect_contacts preference is set. It reads
        // user.phone, so it runs only after update has assigned user.
        return TextUtils.isEmpty(user.phone) || PreferenceUtils.getBoolean(context, "connect_contacts");
    }

    @Override
    public void populateList(final long page) {
        // Page 1 re-reads the contacts and stores the numbers; any other page reuses the numbers
        // stored by the last page-1 load.
        if (page == 1) {
            showLoadingProgress();
            ContactsFormatter contactsFormatter = new ContactsFormatter(context);
            // subscribeOn moves the formatting and the first request onto the computation
            // scheduler. observeOn brings results back to the main thread for the view updates.
            contactsFormatter.formatContactList().subscribeOn(Schedulers.computation())
                    .flatMap(new Func1<String[], Observable<PagedItems<User>>>() {
                        @Override
                        public Observable<PagedItems<User>> call(String[] phones) {
                            ContactFriendsView.this.phones = phones;
                            return controller.getUsersByPhone(1, phones);
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(getSubscriber());
        } else {
            controller.getUsersByPhone(page, phones).observeOn(AndroidSchedulers.mainThread()).subscribe(getSubscriber());
        }
    }

    /**
     * Each request gets its own subscriber, which sends errors to onError and pages to
     * onItemsLoaded on this view.
     */
    private SimpleSubscriber<PagedItems<User>> getSubscriber() {
        return new SimpleSubscriber<PagedItems<User>>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ContactFriendsView.this.onError();
            }

            @Override
            public void onNext(PagedItems<User> items) {
                ContactFriendsView.this.onItemsLoaded(items);
            }
        };
    }

    @Override
    public void refreshData() {
        // Does nothing until contacts have been requested, so a refresh never starts a contact
        // read on its own.
        if (connected) {
            populateList(1);
        }
    }
}
