/*
 * Gives the pager a new review card fragment for every request, ignoring both the adapter item and
 * the data source.
 */
package com.brararen.deeme.broadcasts.review;

import android.support.v4.app.Fragment;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.pager.PagerBinder;

public class ReviewCardFragmentBinder implements PagerBinder {

    @Override
    public Fragment getItem(AdapterItem item, String dataSource) {
        return ReviewCardFragment.newInstance();
    }
}
