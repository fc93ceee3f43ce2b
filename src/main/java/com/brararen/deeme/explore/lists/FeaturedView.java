/*
 * Fills the inherited horizontal user list with featured users, fetched page by page from
 * ExploreController.getFeaturedUsers. Each PagedItems result goes to onItemsLoaded, and a failure
 * goes to onError. After inflation the list is set up and page 1 is requested before the button is
 * hidden and the header set. refreshData requests page 1 again.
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

public class FeaturedView extends BaseHorizontalUserList implements ExploreItemViewInterface {


    public FeaturedView(Context context) {
        super(context);
    }

    public FeaturedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeaturedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initButton() {
        button.setVisibility(View.GONE);
    }

    @Override
    public void initHeader() {
        header.setText(context.getString(R.string.text_heading_might_know));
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
        controller.getFeaturedUsers(page)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<PagedItems<User>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        FeaturedView.this.onError();
                    }

                    @Override
                    public void onNext(PagedItems<User> users) {
                        FeaturedView.this.onItemsLoaded(users);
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
