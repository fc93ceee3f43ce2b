/*
 * Fills the inherited horizontal user list with users suggested for the stored account. It passes
 * userId and a page number to ExploreController.getSuggestedUsers and hands each PagedItems page
 * to onItemsLoaded. Setup after inflation matches the featured list: list first, then the page 1
 * request, the hidden button and the header text. refreshData reloads from page 1.
 */
package com.brararen.deeme.explore.lists;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brararen.deeme.R;
import com.brararen.deeme.explore.interfaces.ExploreItemViewInterface;
import com.brararen.deeme.models.PagedItems;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.SimpleSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SuggestionsView extends BaseHorizontalUserList implements ExploreItemViewInterface {

    public SuggestionsView(Context context) {
        super(context);
    }

    public SuggestionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuggestionsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initButton() {
        button.setVisibility(View.GONE);
    }

    @Override
    public void initHeader() {
        header.setText(context.getString(R.string.text_people_you_might_know));
    }

    @Override
    public void refreshData() {
        populateList(1);
    }

    @Override
    public void populateList(long page) {
        if (page == 1) {
            showLoadingProgress();
        }
        controller.getSuggestedUsers(userId, page)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<PagedItems<User>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        SuggestionsView.this.onError();
                    }

                    @Override
                    public void onNext(PagedItems<User> users) {
                        onItemsLoaded(users);
                    }
                });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpList();
        populateList(1);
        initButton();
        initHeader();
    }

}
