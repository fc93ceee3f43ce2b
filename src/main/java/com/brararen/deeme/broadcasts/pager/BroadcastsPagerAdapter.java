/*
 * Supplies pager pages for a list of AdapterItem values, picking a binder by each item's type code
 * and passing the shared data-source key. Live page fragments are recorded by position as the
 * pager instantiates them and dropped when they are destroyed, so getFragment answers only for
 * pages currently held. getItemPosition always reports POSITION_NONE, so each notifyDataSetChanged
 * rebuilds every page, and setPrimaryItem calls that arrive during that rebuild are ignored. When
 * interceptors are on, setData hands each new list to the review-card interceptor.
 */
package com.brararen.deeme.broadcasts.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.review.ReviewCardFragmentBinder;
import com.brararen.deeme.broadcasts.review.ReviewCardsDataInterceptor;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class BroadcastsPagerAdapter extends FragmentStatePagerAdapter {
    private final ConcurrentMap<Integer, Fragment> fragmentsMap = new ConcurrentHashMap<>();

    private final String dataSource;

    private BroadcastFragmentBinder broadcastFragmentBinder;
    private ReviewCardFragmentBinder reviewCardFragmentBinder;

    private List<AdapterItem> list;
    private ReviewCardsDataInterceptor reviewCardDataInterceptor;

    private boolean isNotifying;
    private boolean useInterceptors;

    //region Public methods

    public BroadcastsPagerAdapter(FragmentManager fragmentManager, String dataSource, Context context) {
        super(fragmentManager);

        this.dataSource = dataSource;

        broadcastFragmentBinder = new BroadcastFragmentBinder();
        reviewCardFragmentBinder = new ReviewCardFragmentBinder();

        reviewCardDataInterceptor = new ReviewCardsDataInterceptor(context);
    }

    /**
     * This affects only later setData calls, so it must be set before data arrives.
     */
    public void setUseInterceptors(boolean useInterceptors) {
        this.useInterceptors = useInterceptors;
    }

    public List<AdapterItem> getList() {
        return list;
    }

    public void setData(List<AdapterItem> list) {
        this.list = list;

        if (useInterceptors) {
            // The interceptor receives the same list object the adapter pages over, before the
            // pager is notified.
            reviewCardDataInterceptor.onSetItems(list);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The list must be non-null here. getCount reports 0 while it is null, so the pager asks
        // for no pages then.
        AdapterItem adapterItem = list.get(position);
        Fragment fragment;

        switch (adapterItem.getType()) {
            case 1000:
                fragment = broadcastFragmentBinder.getItem(adapterItem, dataSource);
                break;

            case 1003:
                fragment = reviewCardFragmentBinder.getItem(adapterItem, dataSource);
                break;

            default:
                // Every item in the list must carry one of the two handled type codes, or building
                // its page throws.
                throw new RuntimeException("Unknown viewType");
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentsMap.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragmentsMap.remove(position);
    }

    /**
     * This returns null for any position whose page is not instantiated right now.
     */
    public Fragment getFragment(int position) {
        return fragmentsMap.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // The flag is set only for the duration of the rebuild. setPrimaryItem reads it to skip
        // calls made synchronously inside it.
        isNotifying = true;
        super.notifyDataSetChanged();
        isNotifying = false;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (!isNotifying) {
            super.setPrimaryItem(container, position, object);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // we need this in order to refresh fragment instance and its state
        return POSITION_NONE;
    }
}
